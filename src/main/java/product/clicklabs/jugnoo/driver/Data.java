package product.clicklabs.jugnoo.driver;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.datastructure.CancelOption;
import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo;
import product.clicklabs.jugnoo.driver.datastructure.UserData;
import product.clicklabs.jugnoo.driver.p2prental.model.CRPickupDeliveryRequest;
import product.clicklabs.jugnoo.driver.p2prental.model.CRPickupDeliveryRide;
import product.clicklabs.jugnoo.driver.scheduleride.model.ScheduleRideRequest;

/** The app's shared state. */
public class Data {

	/** The driver server when no other link is saved (Prefs "customServer"): the backend stand-in. */
	public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080";
	public static String SERVER_URL = DEFAULT_SERVER_URL;

	public static UserData userData;
	public static double latitude, longitude;
	public static boolean lockOpened;
	/** The car-rental pickup/delivery being tracked, else null. */
	private static CRPickupDeliveryRide crPickupDeliveryRideCurrent;

	public static void setCrPickupDeliveryRideCurrent(CRPickupDeliveryRide ride) {
		crPickupDeliveryRideCurrent = ride;
	}

	/** The reasons the server offers for cancelling a ride; null until it sent them. */
	public static ArrayList<CancelOption> cancelOptionsList;
	/** The ride requests and accepted rides the driver has now. */
	public static ArrayList<CustomerInfo> assignedCustomerInfos = new ArrayList<>();
	private static String currentEngagementId = "";
	/** The scheduled-ride and car-rental pickup/delivery requests waiting for the driver's answer. */
	public static ArrayList<ScheduleRideRequest> scheduleRideRequests = new ArrayList<>();
	public static ArrayList<CRPickupDeliveryRequest> crPickupDeliveryRequests = new ArrayList<>();

	public static String getCurrentEngagementId() {
		return currentEngagementId;
	}

	public static void setCurrentEngagementId(String engagementId) {
		currentEngagementId = engagementId == null ? "" : engagementId;
	}

	/** The request or ride of that engagement, or null. */
	public static CustomerInfo getCustomerInfo(String engagementId) {
		for (CustomerInfo customerInfo : assignedCustomerInfos) {
			if (String.valueOf(customerInfo.engagementId).equals(engagementId)) {
				return customerInfo;
			}
		}
		return null;
	}

	/** The ride the driver is on now, or null. */
	public static CustomerInfo getCurrentCustomerInfo() {
		return getCustomerInfo(currentEngagementId);
	}

	/** The requests and rides in that status (0: waiting for the driver's answer). */
	public static ArrayList<CustomerInfo> getAssignedCustomerInfosListForStatus(int status) {
		ArrayList<CustomerInfo> list = new ArrayList<>();
		for (CustomerInfo customerInfo : assignedCustomerInfos) {
			if (customerInfo.status == status) {
				list.add(customerInfo);
			}
		}
		return list;
	}

	/** The currency given, else the driver's own. */
	public static String getCurrencyNullSafety(String currency) {
		if (currency != null && !currency.isEmpty()) {
			return currency;
		}
		return userData != null && userData.currency != null ? userData.currency : "";
	}

	/** A captive (fleet-employed) driver is not shown his own income. */
	public static boolean isCaptive() {
		return userData != null && userData.isCaptive == 1;
	}
}
