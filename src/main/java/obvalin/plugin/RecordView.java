package obvalin.plugin;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import obvalin.listener.OnRecordListener;

/**
 * Shows the state of a hold-to-record gesture started on a RecordButton and reports it:
 * press starts, release finishes (or is too short under one second), a cancelled touch cancels.
 */
public class RecordView extends AppCompatTextView {

    private OnRecordListener onRecordListener;
    private long startTime;

    public RecordView(Context context) {
        super(context);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRecordListener(OnRecordListener onRecordListener) {
        this.onRecordListener = onRecordListener;
    }

    void onActionDown() {
        startTime = SystemClock.elapsedRealtime();
        setText("\u25CF");
        if (onRecordListener != null) onRecordListener.onStart();
    }

    void onActionUp() {
        long recordTime = SystemClock.elapsedRealtime() - startTime;
        setText("");
        if (onRecordListener == null) return;
        if (recordTime < 1000) onRecordListener.onLessThanSecond();
        else onRecordListener.onFinish(recordTime);
    }

    void onActionCancel() {
        setText("");
        if (onRecordListener != null) onRecordListener.onCancel();
    }
}
