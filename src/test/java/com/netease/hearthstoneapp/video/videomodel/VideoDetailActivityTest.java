/*
 * Checks VideoDetailActivity on the v7 movie built by movie(), which the other video tests reuse.
 * setUp serves two related articles and two hot comments for topic v7, empties video_state, and
 * registers the three quality URLs as 20-minute media. open starts the screen with movie() and
 * settles. Tests cover the default quality and a switch to high, the stored-position offer, a
 * finished download playing from its file, and the hot comment list with its link to
 * CommentDetailActivity.
 */
package com.netease.hearthstoneapp.video.videomodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.personalcenter.message.CommentDetailActivity;
import com.netease.hearthstoneapp.video.bean.VideoMovieNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import java.io.File;
import java.io.FileOutputStream;

import app.config.ArticleUrls;
import app.database.VideoDatabaseHelper;
import app.start.AppRun;
import app.util2.PrefStore;
import io.vov.vitamio.MediaPlayer;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J18: the video screen plays the chosen quality, offers the stored position, plays a finished download from its file and lists its hot comments. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

    /**
     * These URLs only need to be known to MediaPlayer.addMedia in setUp, which gives them a
     * length; they are not under the server's base.
     */
    static final String LOW = "http://127.0.0.1/v/v7.mp4";
    static final String MIDDLE = "http://127.0.0.1/v/v7_middle.mp4";
    static final String HIGH = "http://127.0.0.1/v/v7_high.mp4";

    private StandInServer server;

    /**
     * Returns a new object on every call, so the other tests can change its id, title or URLs
     * without affecting each other.
     */
    static VideoMovieNew movie() {
        VideoMovieNew m = new VideoMovieNew();
        m.setId("v7");
        m.setTitle("卡组构筑教学");
        m.setType("3");
        m.setVideoType("0");
        m.setVideoUrl(LOW);
        m.setVideoUrl_middle(MIDDLE);
        m.setVideoUrl_high(HIGH);
        m.setKeywords("教学");
        m.setPublishTime("12-01");
        m.setShareUrl("");
        m.setThumbnailUrl("");
        return m;
    }

    static VideoDetailActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class);
        intent.putExtra("videoMovie", movie());
        VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        AppRun.settle(400);
        return activity;
    }

    @Before
    public void setUp() {
        server = StandInServer.start(new Store()
                .put("/article/query", "{\"totalPage\":1,\"curPage\":1,\"articles\":["
                        + VideoSearchActivityTest.video("v8", "进阶构筑") + "," + VideoSearchActivityTest.video("v9", "天梯心得") + "]}")
                .put("/hstgcep/comment/top?topicid=v7", "{\"sc\":\"200\",\"data\":[{\"id\":\"c1\",\"type\":\"0\",\"cont\":\"讲得很清楚\",\"ding\":5,"
                        + "\"user\":{\"uid\":\"10002\"}},{\"id\":\"c2\",\"type\":\"0\",\"cont\":\"学到了\",\"ding\":2,\"user\":{\"uid\":\"10003\"}}]}"));
        // the video store outlives a test (one open database per process)
        VideoDatabaseHelper.getDatabase(RuntimeEnvironment.getApplication()).delete("video_state", null, null);
        for (String url : new String[]{LOW, MIDDLE, HIGH}) {
            // 20 * 60 * 1000 = 1,200,000, a 20-minute length in milliseconds, longer than the
            // stored position of 700000 used below.
            MediaPlayer.addMedia(url, 20 * 60 * 1000L);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void playsChosenQualityAndOffersStoredPosition() {
        // The position is stored under the flag key plus the video id, here 700000, which lies
        // inside the 1,200,000 length.
        PrefStore.putString("video_current_position_flag" + "v7", "700000");
        VideoDetailActivity activity = open();
        // With no choice made, the screen starts on MIDDLE, not LOW.
        assertEquals(MIDDLE, activity.videoPath);
        // Opening the screen writes a video_state row for v7 with the movie's title.
        Cursor row = VideoDatabaseHelper.getDatabase(activity).query("video_state", null, "video_id = ?", new String[]{"v7"}, null, null, null);
        assertTrue(row.moveToNext());
        assertEquals("卡组构筑教学", row.getString(row.getColumnIndex("title")));
        row.close();

        // Opening the quality menu and checking the high button switches the path to HIGH and sets
        // extraState to 2.
        activity.qualityButton.performClick();
        activity.qualityRadioGroup.check(R.id.videoView_quality_high);
        assertEquals(HIGH, activity.videoPath);
        assertEquals(2, activity.extraState);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_play_previous_position_layout).getVisibility());
        activity.findViewById(R.id.video_play_previous_position_tv).performClick();
        AppRun.settle(200);
        // Resuming should land near 700000. The bound of 695000 allows up to 5000 of slack, and
        // the message prints the actual position.
        assertTrue(String.valueOf(activity.videoView.getCurrentPosition()), activity.videoView.getCurrentPosition() >= 695000);
    }

    @Test
    public void finishedDownloadPlaysFromItsFile() throws Exception {
        // Named after the middle URL's last segment under articleBaseUrl. The file is empty; its
        // 60000 length comes from addMedia.
        File file = new File(ArticleUrls.articleBaseUrl + "v7_middle.mp4");
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        MediaPlayer.addMedia(file.getPath(), 60000L);
        SQLiteDatabase db = VideoDatabaseHelper.getDatabase(RuntimeEnvironment.getApplication());
        // isDownload 2 with video_quality 1 marks a finished middle-quality download. The screen
        // then plays the local file instead of MIDDLE and labels the quality button "本地".
        db.execSQL("insert into video_state (video_id, type, isCollect, isDownload, video_quality, title) values ('v7', '0', 0, 2, 1, '卡组构筑教学')");

        VideoDetailActivity activity = open();
        assertEquals(file.getPath(), activity.videoPath);
        assertEquals("本地", activity.qualityButton.getText().toString());
    }

    @Test
    public void listsHotCommentsAndOpensTheComments() {
        VideoDetailActivity activity = open();
        ListView hot = (ListView) activity.findViewById(R.id.video_hot_comment_listView);
        // The adapter counts header and footer views as well, so they are subtracted, leaving the
        // two comments served for v7.
        assertEquals(2, hot.getAdapter().getCount() - hot.getHeaderViewsCount() - hot.getFooterViewsCount());

        activity.findViewById(R.id.comment_detail_edit_text).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), comments.getComponent().getClassName());
    }
}
