/*
 * Downloads one video file over several threads, each fetching a byte range with an HTTP Range
 * request and writing it at the matching offset of a preallocated local file. getDownloadInfo must
 * run first, off the main thread: it sends a HEAD request for the size, sizes the file, splits it
 * into per-thread ranges and restores each range's saved byte count from SharedPreferences.
 * startDownload then starts one worker per unfinished range. Workers check the volatile state
 * after every chunk, so pause, stop, finish, delete and release end them by changing state; finish
 * and delete also clear the saved progress.
 */
package app.lib.core.helper.util.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import com.netease.hearthstoneapp.video.download.DownloadHandler;

/**
 * 视频的多线程分段下载任务。每个线程用 HTTP Range 取文件的一段写到本地文件的对应位置，
 * 已下载的字节数按线程存在 SharedPreferences 里，暂停后再开始会接着下载。
 * 进度通过 DownloadHandler 报告：what 1 = 进度 {url, 本次字节数, 类型, videoId, 清晰度}，
 * what 2 = 失败 {url, 类型, videoId}，what 3 = 开始。
 */
public class Releasable {
    private static final String PREFS = "video_download_progress";
    private static final int STATE_IDLE = 0;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_STOPPED = 3;

    private final String url;
    private final String localFile;
    private final int threadCount;
    private final String videoType;
    private final String videoId;
    private final int quality;
    private Context context;
    private Handler handler;
    private SharedPreferences prefs;
    /**
     * Read by worker threads without a lock, hence volatile; a worker stops at its next chunk once
     * this leaves STATE_DOWNLOADING.
     */
    private volatile int state = STATE_IDLE;
    /**
     * Stays -1 until a HEAD request returns a positive length; while it is negative, starts, ends,
     * done and workers stay null.
     */
    private int totalSize = -1;
    private int[] starts;
    private int[] ends;
    private int[] done;
    private Thread[] workers;

    public Releasable(String url, String localFile, int threadCount, Context context, DownloadHandler handler,
                      String videoType, String videoId, int quality) {
        this.url = url;
        this.localFile = localFile;
        this.threadCount = Math.max(1, threadCount);
        this.context = context;
        this.handler = handler;
        this.videoType = videoType;
        this.videoId = videoId;
        this.quality = quality;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * 取文件总大小（第一次调用时请求网络，须在后台线程调用），并准备本地文件和各线程的分段
     */
    public synchronized DownloadInfo getDownloadInfo() {
        // Only the first successful call touches the network; later calls just add up done.
        if (totalSize < 0) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("HEAD");
                totalSize = conn.getContentLength();
                // A missing or zero Content-Length resets the size so the next call tries again,
                // and startDownload reports failure while starts is still null.
                if (totalSize <= 0) {
                    totalSize = -1;
                    return new DownloadInfo(0, 0);
                }
                File file = new File(localFile);
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                RandomAccessFile raf = new RandomAccessFile(file, "rw");
                // Preallocating the full length lets every worker seek to its own offset and write
                // in any order.
                raf.setLength(totalSize);
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
                totalSize = -1;
                return new DownloadInfo(0, 0);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Example: 10 bytes over 3 threads gives block 3 and ranges 0-2, 3-5 and 6-9; the last
            // range takes the remainder.
            int block = totalSize / threadCount;
            starts = new int[threadCount];
            ends = new int[threadCount];
            done = new int[threadCount];
            workers = new Thread[threadCount];
            for (int i = 0; i < threadCount; i++) {
                starts[i] = i * block;
                ends[i] = i == threadCount - 1 ? totalSize - 1 : (i + 1) * block - 1;
                // Saved progress is capped at the range length, so a stored count larger than the
                // range cannot push the resume offset past its end.
                done[i] = Math.min(prefs.getInt(key(url, videoId, i), 0), ends[i] - starts[i] + 1);
            }
        }
        int complete = 0;
        for (int d : done) {
            complete += d;
        }
        return new DownloadInfo(totalSize, complete);
    }

    public boolean isDownloading() {
        return state == STATE_DOWNLOADING;
    }

    /**
     * 开始（或继续）下载未完成的各段
     */
    public synchronized void startDownload() {
        // A second call while running returns at once, so no range gets a second worker.
        if (state == STATE_DOWNLOADING) {
            return;
        }
        if (starts == null) {
            send(2, new Object[]{url, videoType, videoId});
            return;
        }
        state = STATE_DOWNLOADING;
        send(3, null);
        for (int i = 0; i < threadCount; i++) {
            // Only ranges with bytes left get a thread.
            if (starts[i] + done[i] <= ends[i]) {
                final int index = i;
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadPart(index);
                    }
                });
                workers[i] = t;
                t.start();
            }
        }
    }

    private void downloadPart(int i) {
        HttpURLConnection conn = null;
        RandomAccessFile raf = null;
        try {
            // Resumes from the saved count, so the Range header asks only for the missing tail of
            // this range.
            int from = starts[i] + done[i];
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setRequestProperty("Range", "bytes=" + from + "-" + ends[i]);
            InputStream in = conn.getInputStream();
            // Mode rwd writes each chunk's content to storage synchronously before the count for
            // that chunk is saved.
            raf = new RandomAccessFile(localFile, "rwd");
            raf.seek(from);
            byte[] buffer = new byte[8192];
            int len;
            while (state == STATE_DOWNLOADING && (len = in.read(buffer)) != -1) {
                raf.write(buffer, 0, len);
                synchronized (this) {
                    // A worker that is no longer the one recorded for its range quits without
                    // counting the chunk, so only one thread adds to done for each range.
                    if (workers[i] != Thread.currentThread()) {
                        break;
                    }
                    done[i] += len;
                    // Saved after every chunk under url#videoId#index, so a pause or crash resumes
                    // from the last counted chunk.
                    prefs.edit().putInt(key(url, videoId, i), done[i]).apply();
                }
                // Reports only this chunk's length; the receiver adds these up for overall
                // progress.
                send(1, new Object[]{url, len, videoType, videoId, quality});
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Only a failure while downloading switches state to STOPPED and sends what 2, which
            // also ends the other workers; a failure after pause or stop is silent.
            if (state == STATE_DOWNLOADING) {
                state = STATE_STOPPED;
                send(2, new Object[]{url, videoType, videoId});
            }
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void send(int what, Object obj) {
        // Copied to a local so release clearing the field between the check and the use cannot
        // cause a null dereference.
        Handler h = handler;
        if (h != null) {
            Message msg = h.obtainMessage(what, obj);
            h.sendMessage(msg);
        }
    }

    private static String key(String url, String videoId, int index) {
        return url + "#" + videoId + "#" + index;
    }

    /**
     * Removes the saved count of every range; used by finish and delete.
     */
    private void clearProgress(String url, String videoId) {
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < threadCount; i++) {
            editor.remove(key(url, videoId, i));
        }
        editor.apply();
    }

    /**
     * 暂停：各线程停下，已下载的进度保留
     */
    public void pause() {
        // Only a running download becomes paused, so pause never overwrites STOPPED.
        if (state == STATE_DOWNLOADING) {
            state = STATE_PAUSED;
        }
    }

    public void stop() {
        state = STATE_STOPPED;
    }

    /**
     * 下载完成：清掉保存的进度
     */
    public void finish(String url, String videoId) {
        state = STATE_STOPPED;
        clearProgress(url, videoId);
    }

    /**
     * 删除任务：停下并删掉本地文件和保存的进度
     */
    public void delete(String url, String videoId) {
        state = STATE_STOPPED;
        clearProgress(url, videoId);
        new File(localFile).delete();
    }

    /**
     * 停下并不再向 handler 报告
     */
    public void release() {
        state = STATE_STOPPED;
        // With the handler gone, send does nothing for workers still finishing their current
        // chunk.
        handler = null;
        context = null;
    }
}
