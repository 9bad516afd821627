package obvalin.model.kycdetails;

/**
 * One field of the payout (KYC) form: its key, its label, whether it is required and the value it
 * starts with; the view that renders it registers as its listener.
 */
public class StripeCustomField {

    public interface StripeCustomFieldListener {
        Object getView();
    }

    private final String key;
    private final int labelRes;
    private final boolean required;
    private String defaultValue;
    private StripeCustomFieldListener listener;

    public StripeCustomField(String key, int labelRes, boolean required, String defaultValue) {
        this.key = key;
        this.labelRes = labelRes;
        this.required = required;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public int getLabelRes() {
        return labelRes;
    }

    public boolean isRequired() {
        return required;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setListener(StripeCustomFieldListener listener) {
        this.listener = listener;
    }

    public StripeCustomFieldListener getListener() {
        return listener;
    }
}
