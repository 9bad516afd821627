package product.clicklabs.jugnoo.driver.ui.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The languages the app can be shown in, and the one the server picks by default. */
public class DriverLanguageResponse extends FeedCommonResponse {

	@SerializedName("locale_default_value")
	private String defaultLocale;
	@SerializedName("languages")
	private ArrayList<String> languageList = new ArrayList<>();

	public String getDefaultLocale() {
		return defaultLocale;
	}

	public ArrayList<String> getLanguageList() {
		return languageList;
	}
}
