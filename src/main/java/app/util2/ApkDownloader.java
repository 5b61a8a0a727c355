/*
 * Downloads an APK through the system DownloadManager and, when the download completes, passes the
 * downloaded file's URI to AppUtils.installApk. The constructor only stores its inputs.
 * startDownload enqueues the request, keeps the returned id, and then registers a completion
 * receiver that compares each broadcast's download id with the stored one. If building or
 * enqueueing the request throws, the URL is opened with a view intent instead.
 */
package app.util2;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.io.File;

public class ApkDownloader {
    private Context context;
    /**
     * Id returned by enqueue. The receiver uses it to recognise this download among completion
     * broadcasts from every download, and to ask the manager for the file URI.
     */
    private long downloadId;
    private String fileName;
    private String description;
    private String url;

    public ApkDownloader(Context context, String description, String url, String fileName) {
        this.context = context;
        this.description = description;
        this.url = url;
        this.fileName = fileName;
    }


    /**
     * Unregisters itself after the first ACTION_DOWNLOAD_COMPLETE it handles, whether or not the
     * id matched, so it acts on at most one completion broadcast.
     */
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null) {
                String action = intent.getAction();
                if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                    try {
                        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        // Falls back to -1 when the broadcast carries no download id extra.
                        long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                        if (downloadId == completeDownloadId) {
                            // Start the installation of the latest version.
                            AppUtils.installApk(context, manager.getUriForDownloadedFile(downloadId));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    context.unregisterReceiver(this);
                }
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(downloadCompleteReceiver, filter);
    }

    public void startDownload() {
        // Nothing happens when url is null or empty, or when fileName is null; description may be
        // null.
        if (url != null && !url.equals("") && fileName != null) {
            try {
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                // The file is written to FileUtils.STORAGE_ROOT under the given fileName.
                request.setDestinationUri(Uri.fromFile(new File(FileUtils.STORAGE_ROOT, fileName)));
                request.setDescription(description);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setMimeType("application/vnd.android.package-archive");
                request.allowScanningByMediaScanner();
                request.setVisibleInDownloadsUi(true);
                downloadId = dm.enqueue(request);

                // Registered only after enqueue has returned, so downloadId already holds the new
                // id when a broadcast is compared against it.
                registerReceiver();

            } catch (Exception e) {
                // Any exception while preparing or enqueueing the download falls back to an
                // ACTION_VIEW intent on the same URL, so the user can still fetch it elsewhere.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(browserIntent);

                e.printStackTrace();
            }
        }
    }
}
