/*
 * Fetches one deck's JSON from the server by id, parses it into a Decks object with Gson and opens
 * the deck detail screen for it. downloadDeck returns without doing anything, the callback
 * included, when context or id is null. Otherwise the optional callback hears success or failure
 * from the HTTP handler.
 */
package com.netease.hearthstoneapp.deckload;

import android.app.Activity;
import android.content.Context;

import app.config.login.SocialApi;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.deck.activity.DeckDetailActivity;
import com.netease.hearthstoneapp.deck.bean.Decks;

import lib.base.common.callback.DeckDownloadCallback;
import app.util2.NetUtils;

import org.apache.http.Header;

public class DeckDownloader {

    public static void downloadDeck(final Context context, String deckId, final DeckDownloadCallback callback) {
        if (context == null || deckId == null) {
            return;
        }
        String url = SocialApi.deckUrl + deckId + "/json";
        NetUtils.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headerArray, byte[] bytes) {
                String json = new String(bytes);
                Decks decks = new Gson().fromJson(json, Decks.class);
                if (decks != null) {
                    // context must be an Activity, since it is cast in order to start the screen
                    // for a result.
                    DeckDetailActivity.startForResult((Activity) context, decks);
                }
                // onSuccess is reported even when parsing yields null and no screen opens.
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headerArray, byte[] bytes, Throwable throwable) {
                if (callback != null) {
                    callback.onFailure();
                }
            }

        });
    }

}
