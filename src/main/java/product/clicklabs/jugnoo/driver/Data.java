package product.clicklabs.jugnoo.driver;

import product.clicklabs.jugnoo.driver.datastructure.UserData;

/** The app's shared state. */
public class Data {

	/** The driver server when no other link is saved (Prefs "customServer"): the backend stand-in. */
	public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080";
	public static String SERVER_URL = DEFAULT_SERVER_URL;

	public static UserData userData;
	public static double latitude, longitude;
	public static boolean lockOpened;

	/** The currency given, else the driver's own. */
	public static String getCurrencyNullSafety(String currency) {
		if (currency != null && !currency.isEmpty()) {
			return currency;
		}
		return userData != null && userData.currency != null ? userData.currency : "";
	}

	/** The engagement the driver is on ("" when none). */
	private static String currentEngagementId = "";

	public static String getCurrentEngagementId() {
		return currentEngagementId;
	}

	public static void setCurrentEngagementId(String engagementId) {
		currentEngagementId = engagementId;
	}
}
