package obvalin.sdk;

/**
 * The host's user the SDK acts for: name, contact and last known position.
 */
public class CaptureUserData {

    private final String fullName;
    private final String email;
    private final String phoneNumber;
    private final String countryCode;
    private final double latitude;
    private final double longitude;

    public CaptureUserData(String fullName, String email, String phoneNumber, String countryCode,
                           double latitude, double longitude) {
        this.fullName = fullName;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.countryCode = countryCode;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }

    /** With the country code in front, e.g. "+911234567890". */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
