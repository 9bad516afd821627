package obvalin.model.verifybarcode;

/**
 * A barcode that a barcode-verification field expects: the code, the name shown for it, and
 * whether the agent has scanned it (isVerified 1) and what was read.
 */
public class Datum {

    private String data;
    private String display_name;
    private int isVerified;
    private String fleet_data;

    public String getData() {
        return data;
    }

    public String getDisplayName() {
        return display_name;
    }

    public int getIsVerified() {
        return isVerified;
    }

    public void setIsVerified(int isVerified) {
        this.isVerified = isVerified;
    }

    public void setFleetData(String fleetData) {
        this.fleet_data = fleetData;
    }
}
