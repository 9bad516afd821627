package obvalin.model;

/**
 * A reason offered when a task is cancelled, and whether it is the one picked.
 */
public class CancelReason {

    private String reason;
    private boolean checked;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
