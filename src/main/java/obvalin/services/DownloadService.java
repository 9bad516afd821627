/*
 * Deletes any earlier PDF at the target path, then queues the file URL with the system
 * DownloadManager so it is saved in a public external directory under the job's name, with a
 * notification on completion. Callers build the start intent with getDownloadService, and
 * onHandleIntent reads the same three extras back and passes them to startDownload. If anything
 * throws while the request is being set up, the URL goes to Utils.redirectUserToUrl instead.
 */
package obvalin.services;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.utility.FileUtils;
import obvalin.utility.Utils;

public class DownloadService extends IntentService {

    public DownloadService() {
        super(DownloadService.class.getSimpleName());
    }

    /**
     * Puts the three values under the keys onHandleIntent reads; jobId becomes the file name stem,
     * so job "42" is saved as "42.pdf".
     */
    public static Intent getDownloadService(Context context, String downloadPath, String destinationPath, String jobId) {
        return new Intent(context, DownloadService.class)
                .putExtra("download_path", downloadPath)
                .putExtra("destination_path", destinationPath)
                .putExtra("file_name", jobId)
                ;
    }

    protected void onHandleIntent(Intent intent) {
        String downloadPath = intent.getStringExtra("download_path");
        String destinationPath = intent.getStringExtra("destination_path");
        String fileName = intent.getStringExtra("file_name");
        startDownload(downloadPath, destinationPath, fileName);
    }

    private void startDownload(String downloadPath, String destinationPath, String fileName) {
        try {
            // Removes a file already at the same public path, so the download queued below targets
            // a path with no earlier copy.
            FileUtils.getInstance().deleteFile(new File(Environment.getExternalStoragePublicDirectory(destinationPath), fileName + ".pdf"));
            DownloadManager downloadManager;
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadPath));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setTitle(getString(R.string.export_task)+" : " + fileName);
            request.setVisibleInDownloadsUi(true);
            request.setDestinationInExternalPublicDir(destinationPath, fileName + ".pdf");
            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            // If the system service is unavailable, nothing is queued and the fallback in the
            // catch block does not run.
            if (downloadManager != null)
                downloadManager.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building or queuing the request passes the URL to
            // redirectUserToUrl, with the activity AppManager currently holds.
            Utils.redirectUserToUrl(AppManager.getInstance().getActivity(), downloadPath);
        }
    }
}
