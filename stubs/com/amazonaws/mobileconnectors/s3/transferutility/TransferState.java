// Stand-in for the AWS Mobile SDK for Android (com.amazonaws:aws-android-sdk-s3 and -core), which
// Maven Central does not serve: the states of a transfer.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    WAITING,
    IN_PROGRESS,
    COMPLETED,
    CANCELED,
    FAILED
}
