/*
 * Player deck detail screen built on DeckDetailBaseActivity. start passes a Decks in the intent
 * and waits for a result. onCreate reads it, sets sourceType "2" so collect requests send wids,
 * and runs the base setup in its required order. Page and share URLs both address the deck by
 * matchDeckId, and only the page URL carries the session id.
 */
package com.netease.hearthstoneapp.deck.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.config.ServerUrls;
import app.config.login.LoginStatus;
import app.database.RecentBrowseHelper;
import app.util2.Toaster;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.deck.bean.Decks;

public class DeckPlayerDetailActivity extends DeckDetailBaseActivity {

    /**
     * Does nothing if either argument is null; request code 0 lets the caller receive the changed
     * result set by the base class.
     */
    public static void start(Activity activity, Decks deck) {
        if (activity != null && deck != null) {
            Intent intent = new Intent(activity, DeckPlayerDetailActivity.class);
            intent.putExtra("deck", deck);
            activity.startActivityForResult(intent, 0);
        }
    }

    /**
     * 获取Web Url
     *
     * @return String
     */
    @Override
    protected String getWebUrl() {
        // Example: deckId 42 gives appWebUrl + "/touch/esports?matchDeckId=42", plus
        // "&sessionid=<session>" while logged in.
        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrls.appWebUrl).append("/touch/esports?matchDeckId=").append(deckId);
        if(LoginStatus.isLoggedIn() && LoginStatus.isLoggedIn()) {
            builder.append("&sessionid=").append(LoginStatus.getSessionId());
        }
        return builder.toString();
    }

    /**
     * 获取分享Url
     *
     * @return String
     */
    @Override
    protected String getShareUrl() {
        // Carries no session id; the base share handler appends "&share=y" to this URL.
        return ServerUrls.appWebUrl + "/touch/esports?matchDeckId=" + deckId;
    }

    /**
     * 活动创建
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deck_player_detail);
        setSwipeEnabled(false);
        // 获取数据
        deck = (Decks) getIntent().getExtras().get("deck");

        // Returning early leaves the views, WebView and receiver unset; onDestroy still works
        // because loginReceiver stays null.
        if (deck == null) {
            Toaster.showText(this, "");
            return;
        }

        sourceType = "2";
        deckId = deck.getId();
        deckCode = deck.getCode();
        author = deck.getAuthor();
        url = getWebUrl();

        // initViews comes first because the WebView callbacks and refreshPage use the views it
        // finds.
        initViews();
        initWebView(url);
        registerLoginReceiver();
        refreshPage();

        // Records the deck in the recent browsing history.
        RecentBrowseHelper.getInstance(this.getApplicationContext()).saveRecord("3", String.valueOf(deckId), deck.getName(), deckCode, author);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
