/*
 * Starts or resumes one video download. onPreExecute runs on the UI thread, shows a toast and
 * creates the DownloadHandler. doInBackground then finds or creates the Releasable in the shared
 * task map, and onPostExecute builds the progress bar and starts the transfer. setThreadCount only
 * affects a Releasable created after it is called.
 */
package com.netease.hearthstoneapp.video.download;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.video.VideoDownloadConstants;

import app.util2.Toaster;
import app.lib.core.helper.util.download.DownloadInfo;
import app.lib.core.helper.util.download.Releasable;

public class DownloadTask extends AsyncTask<String, Integer, DownloadInfo> {
    private Context context;
    private DownloadHandler handler;
    private int threadCount = 2;
    private Releasable task;
    private String taskId;

    public DownloadTask(Context context) {
        this.context = context;
    }

    private void createProgressBar(Context context, DownloadInfo info, String video_id) {
        // A bar already registered for the id is kept with its current progress; a new bar starts
        // at the completed size out of the total size.
        if ((ProgressBar) VideoDownloadConstants.progressBars.get(video_id) == null) {
            ProgressBar progressBar = new ProgressBar(context, null,
                    android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(info.getTotalSize());
            progressBar.setProgress(info.getCompleteSize());
            progressBar.setPadding(0, 0, 0, 0);
            progressBar.setProgressDrawable(context.getResources().getDrawable(
                    R.drawable.video_download_progress));
            VideoDownloadConstants.progressBars.put(video_id, progressBar);
        }
    }

    @Override
    protected DownloadInfo doInBackground(String... params) {
        // params must hold, in order, path, local_url, video id, task id and a quality string; a
        // non-numeric quality makes parseInt throw NumberFormatException.
        String path = params[0];
        String local_url = params[1];
        String video_id = params[2];
        taskId = params[3];
        int video_quality = Integer.parseInt(params[4]);
        task = VideoDownloadConstants.downloadTasks.get(taskId);
        if (task == null) {
            task = new Releasable(path, local_url, threadCount, context, handler,
                    video_id, taskId, video_quality);
            VideoDownloadConstants.downloadTasks.put(taskId, task);
        } else {
            // an existing task keeps reporting to its own handler
            handler = null;
        }
        // Returning null for a task that is already downloading makes onPostExecute skip both the
        // bar and a second startDownload.
        if (task.isDownloading()) {
            return null;
        }
        return task.getDownloadInfo();
    }

    @Override
    protected void onPostExecute(DownloadInfo info) {
        if (info != null) {
            createProgressBar(context, info, taskId);
            task.startDownload();
        }
    }

    /**
     * Does nothing if doInBackground has not yet assigned the task.
     */
    public void stopTask() {
        if (task != null) {
            task.pause();
        }
    }
    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    @Override
    protected void onPreExecute() {
        Toaster.showText(context, "开始下载!");
        handler = new DownloadHandler(context);
    }
}
