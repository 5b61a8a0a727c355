/*
 * Turns download event Messages into UI changes, a database write, broadcasts and toasts. Type 1
 * carries a progress increment, type 2 a failure and type 3 the start of a download. Progress bars
 * and running tasks live in the shared maps of VideoDownloadConstants, keyed by video id. The
 * handler reads those maps, walks up the view tree from each bar to reach its labels, and removes
 * the entries once a download completes.
 */
package com.netease.hearthstoneapp.video.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.database.VideoDatabaseHelper;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.video.VideoDownloadConstants;

import app.core.common.AppContextProvider;
import app.util2.ResourceUtils;

import java.text.DecimalFormat;

public class DownloadHandler extends Handler {
    private Context context;
    private DecimalFormat decimalFormat;
    private SQLiteDatabase database;

    /**
     * The no-argument Handler constructor binds messages to the Looper of the thread that builds
     * this object. The database is opened once here and reused for every completion update.
     */
    public DownloadHandler(Context context) {
        this.context = context;
        decimalFormat = new DecimalFormat("#0.0");
        database = VideoDatabaseHelper.getDatabase(context);
    }

    /**
     * The id is attached as the extra "video_id_flag" only when it is non-null, so the begin
     * broadcast, which passes null, carries only its action.
     */
    private void sendVideoBroadcast(String action, String video_id) {
        if (context != null) {
            Intent intent = new Intent();
            if (video_id != null) {
                intent.putExtra("video_id_flag", video_id);
            }
            intent.setAction(action);
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (context != null) {
            TextView textView;
            LinearLayout linearLayout;
            int filesize;
            double percentProgress;
            String path;
            String local_url;
            switch (msg.what) {
                case 1: // progress update
                    // The payload is an Object array in a fixed order: path, bytes added since the
                    // last message, local_url, video id and quality. A wrong type in any slot
                    // throws before anything is updated.
                    Object[] obj = (Object[]) msg.obj;
                    path = (String) obj[0];
                    filesize = (Integer) obj[1];
                    local_url = (String) obj[2];
                    String video_id = (String) obj[3];
                    int video_quality = (Integer) obj[4];
                    ProgressBar localProgressBar = VideoDownloadConstants.progressBars.get(video_id);
                    if (localProgressBar != null) {
                        // filesize is an increment, not a total, and the bar's max is the full
                        // size. For example, three messages of 1024 on a 4096 bar leave it at
                        // 3072.
                        localProgressBar.incrementProgressBy(filesize);
                        TextView state_text = null;
                        TextView percentProgressText = null;
                        linearLayout = (LinearLayout) localProgressBar.getParent();
                        if (linearLayout != null) {
                            // The labels are found by position. Two parents above the bar's layout
                            // is a LinearLayout; its child 1 is a RelativeLayout with the state
                            // text at index 0 and the percent text at index 1. Changing the row
                            // layout breaks these casts.
                            state_text = (TextView) ((RelativeLayout) ((LinearLayout) linearLayout.getParent().getParent())
                                    .getChildAt(1)).getChildAt(0);
                            percentProgressText = (TextView) ((RelativeLayout) ((LinearLayout) linearLayout.getParent().getParent())
                                    .getChildAt(1)).getChildAt(1);
                            // The percent is shown only while a task for this id exists and is
                            // downloading. The max check keeps a zero denominator out of the
                            // division.
                            if (!(VideoDownloadConstants.downloadTasks.get(video_id) == null
                                    || !VideoDownloadConstants.downloadTasks.get(video_id).isDownloading()
                                    || localProgressBar.getMax() == 0)) {
                                // Example: 3072 of 4096 gives 75.0, which the "#0.0" format shows
                                // as "75.0%"; 1 of 3 shows as "33.3%".
                                percentProgress = localProgressBar.getProgress() * 100.0d / localProgressBar.getMax();
                                if (state_text != null) {
                                    state_text.setText(R.string.download_state_percent);
                                    percentProgressText.setVisibility(View.VISIBLE);
                                    percentProgressText.setText(decimalFormat.format(percentProgress) + "%");
                                }
                            }
                        }
                        // Completion needs exact equality, so the increments must add up precisely
                        // to the max that was set from the total size.
                        if (localProgressBar.getProgress() == localProgressBar.getMax()) {
                            ContentValues values = new ContentValues();
                            // isDownload is set to 2; the row is matched on video_id and on a type
                            // column equal to local_url.
                            values.put("isDownload", 2);
                            values.put("video_quality", video_quality);
                            database.update("video_state", values, " video_id = ? and type = ? ", new String[]{video_id, local_url});
                            if (linearLayout != null) {
                                linearLayout.removeView(localProgressBar);
                                if (state_text != null) {
                                    state_text.setText(R.string.download_state_finsh);
                                    percentProgressText.setVisibility(View.GONE);
                                }
                                // Four levels above the bar's layout is the row container; its
                                // child 1 is hidden and its child 2 is shown.
                                LinearLayout progress_bg_layout = (LinearLayout) linearLayout
                                        .getParent().getParent().getParent().getParent();
                                if (progress_bg_layout != null) {
                                    if (progress_bg_layout.getChildAt(1) != null) {
                                        progress_bg_layout.getChildAt(1).setVisibility(View.GONE);
                                    }
                                    if (progress_bg_layout.getChildAt(2) != null) {
                                        progress_bg_layout.getChildAt(2).setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            // The bar entry is dropped first, so later messages for this id find
                            // no bar and do nothing. The task must still be in the map while
                            // finish and release run, so it is removed only after them.
                            VideoDownloadConstants.progressBars.remove(video_id);
                            VideoDownloadConstants.downloadTasks
                                    .get(video_id).finish(path, video_id);
                            VideoDownloadConstants.downloadTasks
                                    .get(video_id).release();
                            VideoDownloadConstants.downloadTasks.remove(video_id);
                            sendVideoBroadcast("video_download_complete_broadcast", video_id);
                            Toast.makeText(AppContextProvider.getContext(), "下载完成！", 0).show();
                            Log.v("tags", "下载完成！");
                            return;
                        }
                        return;
                    }
                    return;
                case 2: // download failed
                    // In failure messages the id is at index 2 of the payload, not at index 3 as
                    // in progress messages.
                    String play_id = (String) ((Object[]) msg.obj)[2];
                    ProgressBar bar = VideoDownloadConstants.progressBars.get(play_id);
                    if (bar != null) {
                        linearLayout = (LinearLayout) bar.getParent();
                        if (linearLayout != null) {
                            textView = (TextView) ((RelativeLayout) ((LinearLayout) linearLayout.getParent()
                                    .getParent()).getChildAt(1)).getChildAt(0);
                            TextView percentProgressText = (TextView) ((RelativeLayout) ((LinearLayout) linearLayout.getParent()
                                    .getParent()).getChildAt(1)).getChildAt(1);
                            if (textView != null) {
                                textView.setText(ResourceUtils.getString(AppContextProvider.getContext(), R.string.download_state_download_error));
                                percentProgressText.setVisibility(View.GONE);
                            }
                        }
                    }
                    // The failure broadcast and toast go out even when no bar is registered for
                    // the id.
                    sendVideoBroadcast("video_download_failed_broadcast", play_id);
                    Toast.makeText(AppContextProvider.getContext(), "下载异常", 0).show();
                    Log.v("tags", "下载异常");
                    return;
                case 3: // download started
                    sendVideoBroadcast("video_download_begin_broadcast", null);
                    return;
                default:
                    return;
            }
        }
    }
}
