package product.clicklabs.jugnoo.driver.datastructure;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.retrofit.model.PollData;
import product.clicklabs.jugnoo.driver.retrofit.model.VehicleServices;
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Routes;
import product.clicklabs.jugnoo.driver.utils.Prefs;

/** The logged-in driver, as the server's "user_data" describes him. */
public class UserData {

	@SerializedName("access_token")
	public String accessToken = "";
	@SerializedName("user_name")
	public String userName = "";
	@SerializedName("user_identifier")
	public String userIdentifier = "";
	@SerializedName("user_image")
	public String userImage = "";
	@SerializedName("phone_no")
	public String phoneNo = "";
	@SerializedName("country_code")
	public String countryCode = "";
	@SerializedName("currency")
	public String currency = "";
	@SerializedName("only_cash_rides")
	public int onlyCashRides;
	@SerializedName("only_long_rides")
	public int onlyLongRides;
	@SerializedName("subscription_enabled")
	public int subscriptionEnabled;
	@SerializedName("autos_available")
	public int autosAvailable;
	@SerializedName("meals_available")
	public int mealsAvailable;
	@SerializedName("fatafat_available")
	public int fatafatAvailable;
	@SerializedName("sharing_available")
	public int sharingAvailable;
	@SerializedName("delivery_available")
	private int deliveryAvailable;
	@SerializedName("delivery_enabled")
	private int deliveryEnabled;
	@SerializedName("autos_enabled")
	private int autosEnabled;
	@SerializedName("car_rental_enabled")
	private int carRentalEnabled;
	@SerializedName("resend_email_invoice_enabled")
	private int resendEmailInvoiceEnabled;
	@SerializedName("vehicle_services")
	public ArrayList<VehicleServices> vehicleServices = new ArrayList<>();
	@SerializedName("is_captive")
	public int isCaptive;
	@SerializedName("driver_upi")
	public String driverUpi = "";
	@SerializedName("badges")
	public ArrayList<Badges> badges = new ArrayList<>();
	@SerializedName("feedbacks")
	public ArrayList<FeedBacks> feedBacks = new ArrayList<>();
	/** A poll the server puts to the driver, else null. */
	@SerializedName("poll_data")
	public PollData pollData;
	/** The safety checklist shown on the home. */
	@SerializedName("safety_points")
	public ArrayList<SafetyPoint> safetyPoints = new ArrayList<>();
	@SerializedName("referral_code")
	public String referralCode = "";
	/** The driver's features (1 on) and settings, by the names the screens read them under. */
	@SerializedName("settings")
	public JsonObject settings;
	@SerializedName("super_driver_link")
	public String superDriverLink;
	/** The shuttle route the driver is on (a started journey), else null. */
	@SerializedName("routes")
	public ArrayList<Routes> routes;

	public void setRoutes(ArrayList<Routes> routes) {
		this.routes = routes;
	}

	public int getDeliveryAvailable() {
		return deliveryAvailable;
	}

	public int getDeliveryEnabled() {
		return deliveryEnabled;
	}

	public int getResendEmailInvoiceEnabled() {
		return resendEmailInvoiceEnabled;
	}

	public boolean isAnyAutoServiceEnabled() {
		return autosEnabled == 1;
	}

	public boolean isCarRentalEnabled() {
		return carRentalEnabled == 1;
	}

	/** The unit distances are shown in, as the server set it at login ("km" unless told otherwise). */
	public static String getDistanceUnit(Context context) {
		return Prefs.with(context).getString("distance_unit", "km");
	}

	/** What a distance is multiplied by to read in the driver's unit: one in km when {@code inKm}, else one in metres. */
	public static double getDistanceUnitFactor(Context context, boolean inKm) {
		double metres = "mi".equalsIgnoreCase(getDistanceUnit(context)) ? 1609.344 : 1000.0;
		return inKm ? 1000.0 / metres : 1.0 / metres;
	}

	/** A badge customers gave the driver, and how many times. */
	public static class Badges {
		@SerializedName("badge_name")
		private String badgeName;
		@SerializedName("badge_address")
		private String badgeAddress;
		@SerializedName("count")
		private int count;

		public String getBadgeName() {
			return badgeName;
		}

		public String getBadgeAddress() {
			return badgeAddress;
		}

		public int getCount() {
			return count;
		}
	}

	/** A customer's review, with the images of the badges he gave (created_at in UTC). */
	public static class FeedBacks {
		@SerializedName("review")
		private String review;
		@SerializedName("created_at")
		private String createdAt;
		@SerializedName("image_add")
		private ArrayList<String> imageAdd = new ArrayList<>();

		public String getReview() {
			return review;
		}

		public String getCreatedAt() {
			return createdAt;
		}

		public ArrayList<String> getImageAdd() {
			return imageAdd;
		}
	}
}
