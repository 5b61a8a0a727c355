/*
 * Carries push data from a notification to the screen it opens. putNotifyExtras copies the
 * message's title and ext into the intent, and handleClick reads them back on click. handleClick
 * logs an analytics event and then routes on ext in two independent passes: a "type|url" pass that
 * opens a web page, a video or a live stream, and a prefix pass for match, deck and message
 * targets whose second part is JSON.
 */
package com.netease.hearthstoneapp.push;

import android.content.Context;
import android.content.Intent;

import com.netease.hearthstoneapp.deckload.DeckDownloader;
import com.netease.hearthstoneapp.match.database.MatchApi;
import com.netease.hearthstoneapp.personalcenter.activity.MessageActivity;
import com.netease.hearthstoneapp.video.VideoHelper;
import com.netease.push.utils.NotifyMessage;
import com.netease.ssapp.resource.activity.BaseWebViewActivity;

import app.util2.AnalyticsTracker;
import app.account.SessionState;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifyHandler {

    public void handleClick(Context context, Intent intent) {

        String title = intent.getStringExtra("title");
        String ext = intent.getStringExtra("ext");

        // Tracking runs before the null check, so a click without a title is logged with "null" in
        // the event name.
        AnalyticsTracker.trackEvent2("P0_click_推送_"+title);

        if (ext == null || title == null) {
            return;
        }
        String[] spArray = ext.split("\\|");

        if (spArray.length >=2 ) {
            String type = spArray[0];
            String url = spArray[1];
            if (url != null && type != null) {
                if (type.equals("1")) {
                    BaseWebViewActivity.start(context, title, url);
                } else if(type.equals("2")) {
                    VideoHelper.openVideo(context,url,null);
                } else if(type.equals("4")) {
                    VideoHelper.openLive(context,url);
                }
            }
        }

        // This pass runs even after the one above. "match_detail|..." also reaches that pass, but
        // "match_detail" matches no type there.
        if( ext.indexOf("match_detail") == 0 ){
            spArray = ext.split("\\|");
            // The whole split array is passed on, with the prefix still at index 0.
            MatchApi.handleMatchPush(context, spArray);
        } else if( ext.indexOf("match_prize") == 0 ){
            // When the user is not logged in, the click is dropped without notice.
            if(SessionState.loginInfo.isLoggedIn()) {
                MatchApi.openRewardRecord(context);
            }
        } else if ( ext.indexOf("deck_detail") == 0 ) {
            spArray = ext.split("\\|");
            if (spArray.length >=2 ) {
                String param = spArray[1];
                // Splitting on "|" cuts the JSON if the JSON itself contains "|". Parsing then
                // fails and the error is only printed.
                try {
                    JSONObject json = new JSONObject(param);
                    String deckId = json.optString("deck_ID");
                    DeckDownloader.downloadDeck(context,deckId,null);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else if ( ext.indexOf("my_message") == 0 ) {
            spArray = ext.split("\\|");
            if (spArray.length >=2 ) {
                String param = spArray[1];
                try {
                    JSONObject object = new JSONObject(param);
                    String type = object.optString("message_type");
                    // Only the "comment" message type opens anything, and only for a logged-in
                    // user.
                    if (type.equals("comment")) {
                        if( SessionState.loginInfo.isLoggedIn()) {
                            MessageActivity.start(context);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Intent putNotifyExtras(Intent intent, NotifyMessage notifyMessage) {

        String title = notifyMessage.getTitle();
        String ext = notifyMessage.getExt();

        // If either value is missing, neither is added, and handleClick then returns right after
        // tracking.
        if (title != null && ext != null) {
            intent.putExtra("title", title);
            intent.putExtra("ext", ext);
        }
        return intent;
    }
}
