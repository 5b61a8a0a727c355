/*
 * Checks video downloads end to end. A download is started from VideoDetailActivity's download
 * button and low-quality choice, fetched into ArticleUrls.articleBaseUrl and recorded in
 * video_state; MyVideoDownLoadActivity then lists it and deletes it. setUp serves 50000 seeded
 * random bytes as d1.mp4 and clears video_state along with the static downloadTasks and
 * progressBars maps. It also sets mounted storage, free space, write permission and a connected
 * Wi-Fi network. stored reads a video's isDownload value; the tests expect 2 after a finished
 * download and 0 after a delete. The other tests cover a recycled list row, a size fetch that
 * fails, and a refused second download.
 */
package com.netease.hearthstoneapp.video.videomodel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.video.VideoDownloadConstants;
import com.netease.hearthstoneapp.video.bean.VideoMovieNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import app.config.ArticleUrls;
import app.database.VideoDatabaseHelper;
import app.start.AppRun;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J24: a download started on the video screen fetches the file in ranges to the video folder; the downloads screen lists and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class MyVideoDownLoadActivityTest {

    private StandInServer server;
    /**
     * Filled from Random(7) in setUp, so the bytes are the same on every run, and the downloaded
     * file must match them byte for byte.
     */
    private final byte[] content = new byte[50000];

    @Before
    public void setUp() {
        new Random(7).nextBytes(content);
        Store store = new Store();
        store.putFile("ssapp/video/d1.mp4", content);
        server = StandInServer.start(store.put("/article/query", "{\"totalPage\":0,\"curPage\":1,\"articles\":[]}"));
        // The database and these two maps are process-wide and outlive a test. Entries left by an
        // earlier test would make a video look already started or already downloaded.
        VideoDatabaseHelper.getDatabase(RuntimeEnvironment.getApplication()).delete("video_state", null, null);
        VideoDownloadConstants.downloadTasks.clear();
        VideoDownloadConstants.progressBars.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 total, free and available blocks on the external storage directory, so
        // the screen sees free space for the 50000-byte file.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The screen sees an active, connected Wi-Fi network when it starts the download.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadsListsAndDeletes() throws Exception {
        // Reuses the detail test's movie with id d1, so the downloads list later shows its title
        // "卡组构筑教学". Middle and high are emptied, leaving the served low URL as the only source.
        VideoMovieNew movie = VideoDetailActivityTest.movie();
        movie.setId("d1");
        movie.setVideoUrl(server.base() + "/nos/ssapp/video/d1.mp4");
        movie.setVideoUrl_middle("");
        movie.setVideoUrl_high("");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("videoMovie", movie);
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        AppRun.settle(200);
        detail.findViewById(R.id.btn_movie_download).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // If no chooser appeared, the latest toast text becomes the failure message, showing why.
        assertTrue(ShadowToast.getTextOfLatestToast(), chooser != null);
        chooser.getWindow().findViewById(R.id.choose_quality_alert_btn_quality_low).performClick();

        // The expected file name is the last segment of the low-quality URL, d1.mp4, placed under
        // articleBaseUrl.
        File file = new File(ArticleUrls.articleBaseUrl + "d1.mp4");
        // The non-short-circuit | runs stored on every round. The loop continues while the task is
        // still in downloadTasks or isDownload is not yet 2, for up to 50 settles of 100.
        for (int i = 0; i < 50 && VideoDownloadConstants.downloadTasks.containsKey("d1") | stored("d1") != 2; i++) {
            AppRun.settle(100);
        }
        assertEquals(2, stored("d1"));
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));

        MyVideoDownLoadActivity downloads = Robolectric.buildActivity(MyVideoDownLoadActivity.class).setup().get();
        assertTrue(AppRun.texts(downloads), AppRun.texts(downloads).contains("卡组构筑教学"));
        // The title bar's right view, then the row's check box, then the clean button: the clicks
        // a user makes to delete one download.
        downloads.findViewById(R.id.mian_title_bar_right_view).performClick();
        downloads.findViewById(R.id.clean_choose_im).performClick();
        downloads.findViewById(R.id.hero_clean_btn).performClick();
        // Deleting may finish after the click returns, so the loop waits up to 20 settles of 50
        // for the file to disappear.
        for (int i = 0; i < 20 && file.exists(); i++) {
            AppRun.settle(50);
        }
        assertFalse(file.exists());
        // stored returns 0, not -1, so the row remains with isDownload reset. The task entry is
        // gone and the list is empty.
        assertEquals(0, stored("d1"));
        assertNull(VideoDownloadConstants.downloadTasks.get("d1"));
        assertEquals(0, ((android.widget.ListView) downloads.findViewById(R.id.lv_my_video_download)).getAdapter().getCount());
    }

    @Test
    public void aRowReusedForAnUnfinishedDownloadDoesNotOpenTheFinishedOne() {
        // Two rows: d2 is finished (isDownload 2) and d3 is unfinished (isDownload 1). The test
        // takes position 0 as d2 and position 1 as d3.
        VideoDatabaseHelper.getDatabase(RuntimeEnvironment.getApplication())
                .execSQL("insert into video_state (video_id, type, isCollect, isDownload, video_quality, title, watch_date) values ('d2', '0', 0, 2, 0, '已下完的视频', '2')");
        VideoDatabaseHelper.getDatabase(RuntimeEnvironment.getApplication())
                .execSQL("insert into video_state (video_id, type, isCollect, isDownload, video_quality, title, watch_date) values ('d3', '0', 0, 1, 0, '下到一半的视频', '1')");
        MyVideoDownLoadActivity downloads = Robolectric.buildActivity(MyVideoDownLoadActivity.class).setup().get();
        ListView list = (ListView) downloads.findViewById(R.id.lv_my_video_download);
        // Row 0 is built first and handed back as the convertView for row 1, as a ListView does
        // when it recycles rows. The reused row must show the paused state for d3 and keep nothing
        // of d2's.
        View row = list.getAdapter().getView(0, null, list);
        row = list.getAdapter().getView(1, row, list);

        assertEquals("已暂停", ((TextView) row.findViewById(R.id.my_video_downlload_state)).getText().toString());
        row.findViewById(R.id.video_item_layout).performClick();
        // Clicking an unfinished download's row starts no activity, so the finished video from row
        // 0 does not open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aDownloadWhoseSizeCannotBeFetchedIsNotLeftDownloading() {
        VideoMovieNew movie = VideoDetailActivityTest.movie();
        movie.setId("d2");
        // The URL points at port 1 on the local host, not at the server, so fetching the size
        // fails.
        movie.setVideoUrl("http://127.0.0.1:1/ssapp/video/d2.mp4");
        movie.setVideoUrl_middle("");
        movie.setVideoUrl_high("");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("videoMovie", movie);
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        AppRun.settle(200);
        detail.findViewById(R.id.btn_movie_download).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.choose_quality_alert_btn_quality_low).performClick();
        // Waits up to 20 settles of 100 for the progress bar entry. The task must then exist, yet
        // not be downloading.
        for (int i = 0; i < 20 && !VideoDownloadConstants.progressBars.containsKey("d2"); i++) {
            AppRun.settle(100);
        }
        assertTrue(VideoDownloadConstants.progressBars.containsKey("d2"));
        assertFalse(VideoDownloadConstants.downloadTasks.get("d2").isDownloading());
    }

    @Test
    public void secondDownloadOfTheSameVideoIsRefused() {
        // A v7 row with isDownload 1 is already present, so the click is refused with the toast,
        // and no task is added.
        VideoDatabaseHelper.getDatabase(RuntimeEnvironment.getApplication())
                .execSQL("insert into video_state (video_id, type, isCollect, isDownload, video_quality, title) values ('v7', '0', 0, 1, 0, '卡组构筑教学')");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("videoMovie", VideoDetailActivityTest.movie());
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.btn_movie_download).performClick();
        assertEquals("正在下载或者已经下载成功", ShadowToast.getTextOfLatestToast());
        assertTrue(VideoDownloadConstants.downloadTasks.isEmpty());
    }

    /**
     * Returns isDownload from the first row for the id, or -1 when there is none. The cursor is
     * closed on both paths.
     */
    private static int stored(String id) {
        Cursor c = VideoDatabaseHelper.getDatabase(RuntimeEnvironment.getApplication())
                .query("video_state", new String[]{"isDownload"}, "video_id = ?", new String[]{id}, null, null, null);
        try {
            return c.moveToNext() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }
}
