package obvalin.listener;

/**
 * Events of a hold-to-record gesture on a RecordButton, reported by its RecordView.
 */
public interface OnRecordListener {

    void onStart();

    void onCancel();

    void onFinish(long recordTime);

    void onLessThanSecond();
}
