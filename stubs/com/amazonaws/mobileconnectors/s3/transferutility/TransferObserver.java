// Stand-in for the AWS Mobile SDK for Android (com.amazonaws:aws-android-sdk-s3 and -core), which
// Maven Central does not serve: follows one transfer. Its changes reach the listener on the main
// looper, so a listener set right after the upload call hears all of them.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

public class TransferObserver {
    private final int id;
    private final Handler main = new Handler(Looper.getMainLooper());
    private TransferListener listener;

    TransferObserver(int id) {
        this.id = id;
    }

    public void setTransferListener(TransferListener listener) {
        this.listener = listener;
    }

    void changeState(TransferState newState) {
        main.post(() -> {
            if (listener != null) listener.onStateChanged(id, newState);
        });
    }

    void progress(long bytesCurrent, long bytesTotal) {
        main.post(() -> {
            if (listener != null) listener.onProgressChanged(id, bytesCurrent, bytesTotal);
        });
    }

    void error(Exception e) {
        main.post(() -> {
            if (listener != null) listener.onError(id, e);
        });
    }
}
