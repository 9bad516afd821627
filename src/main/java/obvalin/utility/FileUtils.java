package obvalin.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import obvalin.agent.sdk.R;

/**
 * Files the SDK saved: open one in another app, or delete it.
 */
public final class FileUtils {

    private static FileUtils instance;

    private FileUtils() {
    }

    public static FileUtils getInstance() {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    /** A content URI other apps may read (the manifest's FileProvider). */
    static Uri uriOf(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".obvalin.provider", file);
    }

    public void openFile(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriOf(activity, file), Utils.getMimeType(file.getName()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Utils.snackBar(activity, R.string.no_app_found_to_open_the_link);
        }
    }

    public boolean deleteFile(File file) {
        return Utils.deleteFile(file);
    }
}
