/*
 * Opens an article by id the way the app's other screens do, then checks its title, web page and
 * comment count. It also checks the comment and image-gallery links, and collecting as a guest and
 * as a signed-in user. setUp clears any login and serves the article detail, the comment count and
 * the collect add, delete and status answers. Each test opens its article through openById, and
 * tearDown stops the server. The guest test expects nothing stored under "/hstgcep/content". The
 * signed-in test expects one entry there after collecting and none after uncollecting.
 */
package com.netease.hearthstoneapp.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.activity.ImageViewPagerActivity;
import com.netease.hearthstoneapp.personalcenter.message.CommentDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import netease.ssapp.frame.personalcenter.login.activity.BtlLoginActivity;
import java.lang.reflect.Method;

import app.start.AppRun;
import app.start.TestLogin;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J14: an article opened by id shows its page and comment count, opens its comments and tapped images, and is collected and uncollected by a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailActivityTest {

    private StandInServer server;

    @Before
    public void setUp() {
        // Clears login state first, so every test starts as a guest. The signed-in test logs in on
        // its own.
        TestLogin.reset();
        server = StandInServer.start(new Store()
                .put("/article/detail?id=a5", "{\"id\":\"a5\",\"title\":\"酒馆战棋入门\",\"type\":\"1\",\"shareUrl\":\"http://127.0.0.1/web/article/a5\"}")
                .put("/hstgcep/comment/count?topicid=a5", "{\"sc\":\"200\",\"count\":3}")
                .put("/hstgcep/content/add", "{\"sc\":\"200\",\"msg\":\"收藏成功\"}")
                .put("/hstgcep/content/del", "{\"sc\":\"$sc\",\"msg\":\"已取消收藏\"}")
                .put("/hstgcep/content/status", "{\"sc\":\"200\",\"status\":\"$status\"}")
                .deny("/hstgcep/content/", "{\"sc\":\"403\",\"msg\":\"登录已过期，请重新登录\"}"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * ArticleOpener launches from a plain host activity. AppRun.next then picks up the
     * ArticleDetailActivity it started. The first settle lets the opener's work finish, and the
     * second lets the article's own loads finish.
     */
    private static ArticleDetailActivity openById(String id) {
        // opened from a screen (recent browse, collections, messages), as the app does
        ArticleOpener.openArticleById(Robolectric.buildActivity(Activity.class).setup().get(), id, null);
        AppRun.settle(300);
        ArticleDetailActivity activity = (ArticleDetailActivity) AppRun.next();
        AppRun.settle(300);
        return activity;
    }

    @Test
    public void opensPageWithCommentsAndAsksGuestsToLogIn() throws Exception {
        ArticleDetailActivity article = openById("a5");
        assertEquals("酒馆战棋入门", ((TextView) article.findViewById(R.id.main_title_bar_title)).getText().toString());
        // The WebView loads the shareUrl from the detail answer.
        assertEquals("http://127.0.0.1/web/article/a5", shadowOf((WebView) article.findViewById(R.id.myWebView)).getLastLoadedUrl());
        assertEquals("3", ((TextView) article.findViewById(R.id.comment_detail_comment_count)).getText().toString());

        article.findViewById(R.id.comment_detail_comment_count_img).performClick();
        // The comment icon starts CommentDetailActivity from the article itself, so it is read
        // from the article's shadow.
        assertEquals(CommentDetailActivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());

        // the page's script reports a tapped image through the "control" bridge: the gallery opens on it
        Object bridge = shadowOf((WebView) article.findViewById(R.id.myWebView)).getJavascriptInterface("control");
        Method onClickImage = bridge.getClass().getMethod("onClickImage", String.class);
        // setAccessible lets invoke go through even when the bridge's class is not public, which
        // getMethod alone does not allow.
        onClickImage.setAccessible(true);
        onClickImage.invoke(bridge, "http://127.0.0.1/nos/ssapp/article/p1.png");
        // The gallery is started through the application, so it is read from the application's
        // shadow rather than the article's.
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImageViewPagerActivity.class.getName(), gallery.getComponent().getClassName());

        article.findViewById(R.id.main_title_bar_collect).performClick();
        assertEquals(BtlLoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // A guest's tap starts the login screen and stores no collect entry.
        assertEquals(0, server.store().list("/hstgcep/content").size());
    }

    @Test
    public void signedInUserCollectsAndUncollects() {
        // Logging in before the article opens means the collect state on open is that of user
        // "10001". It starts out unselected.
        TestLogin.login(server.store(), "10001", "甲#1");
        ArticleDetailActivity article = openById("a5");
        TextView collect = (TextView) article.findViewById(R.id.main_title_bar_collect);
        assertFalse(collect.isSelected());

        collect.performClick();
        // Polls up to 20 times at 100 ms, about 2 seconds, and stops as soon as the server's reply
        // flips the selection.
        for (int i = 0; i < 20 && !collect.isSelected(); i++) {
            AppRun.settle(100);
        }
        assertTrue(collect.isSelected());
        // One entry stored after collecting. The same path must be empty again after uncollecting.
        assertEquals(1, server.store().list("/hstgcep/content").size());

        collect.performClick();
        for (int i = 0; i < 20 && collect.isSelected(); i++) {
            AppRun.settle(100);
        }
        assertFalse(collect.isSelected());
        assertEquals(0, server.store().list("/hstgcep/content").size());
    }
}
