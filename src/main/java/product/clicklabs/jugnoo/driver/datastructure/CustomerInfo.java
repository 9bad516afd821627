package product.clicklabs.jugnoo.driver.datastructure;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/** A ride request (or an accepted ride) and the customer who made it. */
public class CustomerInfo {

	public int engagementId;
	public int rideType;
	public int userId;
	public int referenceId;
	public String name = "";
	public String image = "";
	public String phoneNo = "";
	public String userIdentifier = "";
	public String vehicleTypeName = "";
	public String pickupAddress = "";
	public String dropAddress = "";
	public int returnTrip;
	public String rentalInfo;
	public int multiDestCount;
	public String customerNotes;
	public String vendorMessage;
	public String startTime = "";
	/** When a request booked for later is to be picked up (UTC), else empty. */
	public String pickupTime = "";
	public double dryDistance;
	public LatLng requestlLatLng;
	public int isDelivery;
	public int totalDeliveries;
	public String cashOnDelivery = "0";
	public String currencyUnit = "";
	public String services;
	public String totalRides;
	public String rating;
	public String estimatedDriverFare = "";
	public double estimatedDist;
	public int preferredPaymentMode;
	public double fareFactor = 1.0;
	public ArrayList<String> deliveryAddress = new ArrayList<>();
	public int isPooled;
	public int isDeliveryPool;
	private boolean reverseBid;
	public boolean isBidPlaced;
	public double bidValue;
	public double initialBidValue;
	public double incrementPercent;
	public double stepSize;
	public double estimatedTripDistance;
	public int perfectRide;
	/** The status the request is in (0: waiting for the driver's answer). */
	public int status;
	private Object deliveryInfoInRideDetails;

	public boolean isReverseBid() {
		return reverseBid;
	}

	public void setReverseBid(boolean reverseBid) {
		this.reverseBid = reverseBid;
	}

	public int getUserId() {
		return userId;
	}

	public int getReferenceId() {
		return referenceId;
	}

	public void setDeliveryInfoInRideDetails(Object deliveryInfoInRideDetails) {
		this.deliveryInfoInRideDetails = deliveryInfoInRideDetails;
	}
}
