/*
 * Checks MyVideoListActivity's lists, which are built from the video_state table. With flag 0 it
 * lists videos opened on VideoDetailActivity; an item reopens that screen, and the title bar
 * action, after its confirm dialog, clears the list. With flag 2 it lists only rows with isCollect
 * set. watch records a video by running a detail screen through its whole lifecycle, and setUp
 * empties video_state first because the database outlives a test.
 */
package com.netease.hearthstoneapp.video.videomodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.video.bean.VideoMovieNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.database.VideoDatabaseHelper;
import app.start.AppRun;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J23: videos watched on the video screen are listed as recently watched, open again, and are cleared; collected ones list apart. */
@RunWith(RobolectricTestRunner.class)
public class MyVideoListActivityTest {

    private StandInServer server;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        server = StandInServer.start(new Store().put("/article/query", "{\"totalPage\":0,\"curPage\":1,\"articles\":[]}"));
        db = VideoDatabaseHelper.getDatabase(RuntimeEnvironment.getApplication());
        db.delete("video_state", null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void watch(String id, String title) {
        VideoMovieNew movie = VideoDetailActivityTest.movie();
        movie.setId(id);
        movie.setTitle(title);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("videoMovie", movie);
        // Runs setup, pause, stop and destroy in one chain, so what remains is the row the screen
        // wrote, with the watch_date that the clear check reads.
        Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().pause().stop().destroy();
    }

    private static MyVideoListActivity open(int flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyVideoListActivity.class).putExtra("flag", flag);
        return Robolectric.buildActivity(MyVideoListActivity.class, intent).setup().get();
    }

    @Test
    public void watchedVideosListOpenAndClear() {
        watch("w1", "第一课");
        watch("w2", "第二课");
        MyVideoListActivity list = open(0);
        String texts = AppRun.texts(list);
        assertTrue(texts, texts.contains("第一课") && texts.contains("第二课"));

        ListView listView = (ListView) list.findViewById(R.id.lv_my_video);
        // Clicks the first row; the started intent is read from the list activity's own shadow.
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), started.getComponent().getClassName());

        list.findViewById(R.id.mian_title_bar_right_view).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getWindow().findViewById(R.id.mytalent_delete_dialog_confirm).performClick();
        // Clearing empties the adapter. The count below looks only at rows with a non-empty
        // watch_date, so it holds whether clearing deletes rows or just blanks the date.
        assertEquals(0, listView.getAdapter().getCount());
        Cursor c = db.rawQuery("select count(*) from video_state where watch_date != ''", null);
        c.moveToNext();
        assertEquals(0, c.getInt(0));
        c.close();
    }

    @Test
    public void collectedListShowsOnlyCollected() {
        watch("c1", "收藏的视频");
        watch("c2", "没收藏的视频");
        // Both videos were watched, so both rows exist; only c1 gets isCollect 1, set directly in
        // the table.
        db.execSQL("update video_state set isCollect = 1 where video_id = ?", new Object[]{"c1"});
        String texts = AppRun.texts(open(2));
        // The titles overlap: "收藏的视频" is the tail of "没收藏的视频", so the first check alone would pass
        // on c2's row. The second check rules c2 out, leaving c1 as the only match.
        assertTrue(texts, texts.contains("收藏的视频") && !texts.contains("没收藏的视频"));
    }
}
