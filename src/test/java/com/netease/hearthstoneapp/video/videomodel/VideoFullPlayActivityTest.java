/*
 * Starts the full-screen player through its static start helpers and takes the launched activity
 * from AppRun.next, after MediaPlayer has been given each URL's length. Idling the main looper
 * past the end of a 2000 ms video must finish the activity. A live URL registered with length 0
 * must play with the seek bar disabled.
 */
package com.netease.hearthstoneapp.video.videomodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.start.AppRun;
import io.vov.vitamio.MediaPlayer;

/** J20: the full-screen player plays a video to its end and closes; a live stream plays without seeking. */
@RunWith(RobolectricTestRunner.class)
public class VideoFullPlayActivityTest {

    @Test
    public void playsVideoToTheEndAndCloses() {
        // The video lasts 2000 ms, and the 2500 ms idle below runs past that point, so the
        // end-of-video path runs.
        MediaPlayer.addMedia("http://127.0.0.1/v/match.mp4", 2000L);
        VideoFullPlayActivity.startPlay(RuntimeEnvironment.getApplication(), "http://127.0.0.1/v/match.mp4");
        VideoFullPlayActivity player = (VideoFullPlayActivity) AppRun.next();
        // Draining the main looper's posted work lets the player prepare and start before
        // isPlaying is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1/v/match.mp4", player.videoPath);
        assertTrue(player.videoView.isPlaying());
        assertTrue(player.seekBar.isEnabled());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(player.isFinishing());
    }

    @Test
    public void livePlaysWithoutSeeking() {
        MediaPlayer.addMedia("http://127.0.0.1/live/l1_720", 0L);
        // The last argument is true in this call, and the result is a disabled seek bar.
        VideoFullPlayActivity.startLivePlay(RuntimeEnvironment.getApplication(), "http://127.0.0.1/live/l1_720", "l1", true);
        Activity activity = AppRun.next();
        VideoFullPlayActivity player = (VideoFullPlayActivity) activity;
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.videoView.isPlaying());
        assertFalse(player.seekBar.isEnabled());
    }
}
