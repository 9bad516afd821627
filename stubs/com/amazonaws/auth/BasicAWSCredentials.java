// Stand-in for the AWS Mobile SDK for Android (com.amazonaws:aws-android-sdk-s3 and -core), which
// Maven Central does not serve: an access key pair. Nothing is signed or sent.
package com.amazonaws.auth;

public class BasicAWSCredentials {
    private final String accessKey;
    private final String secretKey;

    public BasicAWSCredentials(String accessKey, String secretKey) {
        if (accessKey == null) throw new IllegalArgumentException("Access key cannot be null.");
        if (secretKey == null) throw new IllegalArgumentException("Secret key cannot be null.");
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }
}
