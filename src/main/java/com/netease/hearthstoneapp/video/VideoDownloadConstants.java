/*
 * Shared constants for video downloads: three integer download states, broadcast action names for
 * download begin, complete and failure, two further string keys, and two static maps keyed by
 * string that hold download tasks and progress bars for the whole process.
 */
package com.netease.hearthstoneapp.video;

import android.widget.ProgressBar;

import app.lib.core.helper.util.download.Releasable;

import java.util.HashMap;
import java.util.Map;

public class VideoDownloadConstants {

    public static final int STATE_IDLE = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_COMPLETE = 2;

    public static final String BROADCAST_DOWNLOAD_BEGIN = "video_download_begin_broadcast"; // 开始下载广播
    public static final String BROADCAST_DOWNLOAD_COMPLETE = "video_download_complete_broadcast"; // 下载完成广播
    public static final String BROADCAST_DOWNLOAD_FAILED = "video_download_failed_broadcast"; // 下载失败广播

    public static final String VIDEO_ID_FLAG = "video_id_flag";

    public static final String MOVIE_TAG = "videoMovie";

    /**
     * Static, so an entry stays reachable from any class by its key until it is removed.
     */
    public static Map<String, Releasable> downloadTasks = new HashMap<String, Releasable>();

    public static Map<String, ProgressBar> progressBars = new HashMap<String, ProgressBar>();

}
