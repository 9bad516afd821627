// Stand-in for the AWS Mobile SDK for Android (com.amazonaws:aws-android-sdk-s3 and -core), which
// Maven Central does not serve, and nothing may leave this machine: uploads go to the S3 client's
// local folder (see AmazonS3Client), one at a time on a background thread.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.net.Uri;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final ExecutorService TRANSFERS = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "s3-transfer");
        thread.setDaemon(true);
        return thread;
    });

    private final AmazonS3Client s3;

    private TransferUtility(AmazonS3Client s3) {
        this.s3 = s3;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Throws IllegalArgumentException when the file is missing. */
    public TransferObserver upload(String bucket, String key, File file, CannedAccessControlList cannedAcl) {
        if (file == null || !file.isFile()) throw new IllegalArgumentException("Invalid file: " + file);
        TransferObserver observer = new TransferObserver(NEXT_ID.getAndIncrement());
        long total = file.length();
        TRANSFERS.execute(() -> {
            observer.changeState(TransferState.IN_PROGRESS);
            try {
                s3.putObject(bucket, key, file);
                observer.progress(total, total);
                observer.changeState(TransferState.COMPLETED);
            } catch (Exception e) {
                observer.error(e);
                observer.changeState(TransferState.FAILED);
            }
        });
        return observer;
    }

    public static class Builder {
        private Context context;
        private AmazonS3Client s3;

        public Builder context(Context context) {
            this.context = context.getApplicationContext();
            return this;
        }

        public Builder s3Client(AmazonS3Client s3) {
            this.s3 = s3;
            return this;
        }

        /** The client's buckets are kept in the "s3" folder of the app's files folder. */
        public TransferUtility build() {
            if (context == null) throw new IllegalArgumentException("Context is required please set using .context(applicationContext)");
            if (s3 == null) throw new IllegalArgumentException("AmazonS3 client is required please set using .s3Client(yourClient)");
            s3.setEndpoint(Uri.fromFile(new File(context.getFilesDir(), "s3")).toString());
            return new TransferUtility(s3);
        }
    }
}
