/*
 * Detail screen for one deck, built on DeckDetailBaseActivity: it supplies the page and share URLs
 * and adds a comment bar. onCreate reads the Decks object from the intent and copies its id, code
 * and author into base-class fields. It then calls the base setup, the comment views and the first
 * page load in that order, because getWebUrl and the comment calls read deckId. Each opened deck
 * is also saved to recent browsing history.
 */
package com.netease.hearthstoneapp.deck.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.ServerUrls;
import app.config.login.LoginStatus;
import app.database.RecentBrowseHelper;
import app.util2.AnalyticsTracker;
import app.util2.Toaster;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.deck.bean.Decks;
import com.netease.hearthstoneapp.message.interaction.MessageActions;
import com.netease.hearthstoneapp.personalcenter.message.CommentDetailActivity;

public class DeckDetailActivity extends DeckDetailBaseActivity {

    @Override
    protected String getShareUrl() {
        // Unlike getWebUrl, the shared link never carries a session id; for id 42 it is appWebUrl
        // + "/touch/app-deck?id=42".
        String shareUrl = ServerUrls.appWebUrl + "/touch/app-deck?id=" + deckId;
        return shareUrl;
    }

    @Override
    protected String getWebUrl() {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(ServerUrls.appWebUrl);
        urlBuilder.append("/touch/app-deck?id=");
        urlBuilder.append(deckId);

        // The session id is appended only when logged in, so the page URL differs for signed-out
        // users.
        if (LoginStatus.isLoggedIn()) {
            if (LoginStatus.isLoggedIn()) {
                urlBuilder.append("&sessionid=").append(LoginStatus.getSessionId());
            }
        }

        return urlBuilder.toString();
    }

    private void initCommentViews() {
        ((LinearLayout) findViewById(R.id.comment_detail_comment_layout)).setVisibility(View.VISIBLE);

        EditText editText = (EditText) findViewById(R.id.comment_detail_edit_text);
        editText.setClickable(true);
        // With no key listener the box can't be typed into; a tap opens the comment screen
        // instead.
        editText.setKeyListener(null);
        editText.setOnClickListener(this);

        ((TextView) findViewById(R.id.comment_detail_comment_count_img)).setOnClickListener(this);
        TextView commentCountTextView = (TextView) findViewById(R.id.comment_detail_comment_count);
        avatarView = (ImageView) findViewById(R.id.comment_detail_headerImage);

        MessageActions.loadUserIcon(getActivity(), avatarView);
        // The same "2" is passed with the deck id to CommentDetailActivity and RecentBrowseHelper.
        MessageActions.loadCommentCount(String.valueOf(deckId), "2", commentCountTextView);
    }

    public static void startForResult(Activity activity, Decks deck) {
        if (activity != null && deck != null) {
            Intent intent = new Intent(activity, DeckDetailActivity.class);
            intent.putExtra("deck", deck);
            // Launched with request code 0; DeckCollectionActivity checks only the result code,
            // reacting to 0x10.
            activity.startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own view ids first; only the comment views are handled here.
        super.onClick(v);
        int id = v.getId();

        switch (id) {

            case R.id.comment_detail_edit_text:
            case R.id.comment_detail_comment_count_img:
                // The edit box opens the comment screen as "mine", while the count icon opens it
                // as "more".
                String type = "more";
                if(id == R.id.comment_detail_edit_text)
                    type = "mine";
                CommentDetailActivity.start(getActivity(), "2", String.valueOf(deckId), deck.getName(), type, "", "");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deck_detail);
        setSwipeEnabled(true);

        Decks deck = (Decks) getIntent().getExtras().get("deck");
        this.deck = deck;
        if(this.deck == null){
            Toaster.showText(this, "页面出错");
            // Without a deck the screen keeps its layout but skips all setup and loading.
            return;
        }

        this.sourceType = "1";
        this.deckId = this.deck.getId();
        this.deckCode = this.deck.getCode();
        this.author = this.deck.getAuthor();
        // The URL is computed only after deckId is set, because getWebUrl reads it.
        this.url = getWebUrl();

        initViews();
        initCommentViews();
        initWebView(url);
        registerLoginReceiver();
        refreshPage();

        RecentBrowseHelper.getInstance(getApplicationContext()).saveRecord("2", String.valueOf(deckId), deck.getName(), deckCode, author);
    }

    @Override
    public void onResume() {
        // The page event is tracked on every resume, not just on first display.
        AnalyticsTracker.trackEvent2("P3_page_套牌详情");
        super.onResume();
    }
}
