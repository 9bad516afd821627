// Stand-in for the AWS Mobile SDK for Android (com.amazonaws:aws-android-sdk-s3 and -core), which
// Maven Central does not serve: who may read an uploaded object.
package com.amazonaws.services.s3.model;

public enum CannedAccessControlList {
    PublicRead
}
