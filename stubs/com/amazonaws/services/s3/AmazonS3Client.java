// Stand-in for the AWS Mobile SDK for Android (com.amazonaws:aws-android-sdk-s3 and -core), which
// Maven Central does not serve, and nothing may leave this machine: buckets are folders under a
// local endpoint folder (TransferUtility's builder sets it to "s3" in the app's files folder), an
// object is a file in its bucket's folder, and its URL is that file's file: URL.
package com.amazonaws.services.s3;

import android.net.Uri;

import com.amazonaws.auth.BasicAWSCredentials;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class AmazonS3Client {
    private File endpoint;

    /** Nothing is signed, so the credentials are not kept. */
    public AmazonS3Client(BasicAWSCredentials credentials) {
    }

    /** The folder that holds the buckets, as a path or file: URL. */
    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint.startsWith("file:") ? new File(Uri.parse(endpoint).getPath()) : new File(endpoint);
    }

    /** Copies the file into the bucket under the key. */
    public void putObject(String bucketName, String key, File file) throws IOException {
        File object = object(bucketName, key);
        File parent = object.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) throw new IOException("cannot make " + parent);
        Files.copy(file.toPath(), object.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public String getResourceUrl(String bucketName, String key) {
        return Uri.fromFile(object(bucketName, key)).toString();
    }

    private File object(String bucketName, String key) {
        if (endpoint == null) throw new IllegalStateException("no endpoint set");
        return new File(new File(endpoint, bucketName), key);
    }
}
