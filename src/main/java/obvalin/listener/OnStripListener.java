package obvalin.listener;

/**
 * The payout-account screen: a field's new value, or a document to upload.
 */
public interface OnStripListener {
    void onCustomFieldUpdated(String key, String value);

    void updateDocument(String path);
}
