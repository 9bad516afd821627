package obvalin.listener;

/**
 * The end of a file upload: its public URL, or why it failed.
 */
public interface AWSUploadListener {
    void onUploaded(String url);

    void onError(String message);
}
