// Stand-in for the AWS Mobile SDK for Android (com.amazonaws:aws-android-sdk-s3 and -core), which
// Maven Central does not serve: hears of a transfer's progress on the main looper.
package com.amazonaws.mobileconnectors.s3.transferutility;

public interface TransferListener {
    void onStateChanged(int id, TransferState state);

    void onProgressChanged(int id, long bytesCurrent, long bytesTotal);

    void onError(int id, Exception ex);
}
