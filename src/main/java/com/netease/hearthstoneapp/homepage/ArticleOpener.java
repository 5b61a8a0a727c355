/*
 * Opens an article detail screen for an article id, either from a Context or from a Fragment. The
 * id is put into the article detail URL template and fetched, and the JSON response is parsed with
 * Gson into a VideoMovieNew. The result is wrapped in an ArticleBean and handed to
 * ArticleDetailActivity. Both methods follow the same request, parse and launch path and report to
 * the optional DeckDownloadCallback when the request finishes; the Fragment version also checks
 * that the fragment is still attached before using it.
 */
package com.netease.hearthstoneapp.homepage;

import android.content.Context;
import android.support.v4.app.Fragment;

import app.config.ArticleUrls;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.homepage.bean.ArticleBean;
import com.netease.hearthstoneapp.video.bean.VideoMovieNew;

import app.util2.NetUtils;
import app.util2.Toaster;

import lib.base.common.callback.DeckDownloadCallback;

import org.apache.http.Header;

public class ArticleOpener {
    public static void openArticleById(final Context context, String id, final DeckDownloadCallback callback) {
        // A null context or id returns at once, so no request is made and the callback is never
        // called.
        if (context == null || id == null) {
            return;
        }

        // String.replace swaps every "*" in the template for the id, so the template must mark the
        // id slot with "*".
        NetUtils.get(ArticleUrls.articleDetailUrl.replace("*", id), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The bytes are decoded with the platform default charset.
                String result = new String(responseBody);
                // onSuccess runs after any successful HTTP response, even if the body is invalid or
                // parses to null. onFailure runs only when the request itself fails.
                if (NetUtils.isValid(result)) {
                    VideoMovieNew movie = new Gson().fromJson(result, VideoMovieNew.class);
                    // A null parse result skips the launch and shows no toast, so the user sees
                    // nothing happen.
                    if (movie != null) {
                        ArticleBean aBean = new ArticleBean(movie);
                        ArticleDetailActivity.start(context, aBean);
                    }
                } else {
                    Toaster.showResource(context, R.string.net_error);
                }
                // The callback reports that the request finished, not that the article opened. It
                // fires after a launch, after the error toast, and after a null parse alike.
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    public static void openArticleByFragment(final Fragment fragment, String id, final DeckDownloadCallback callback) {
        if (fragment == null || id == null) {
            return;
        }

        NetUtils.get(ArticleUrls.articleDetailUrl.replace("*", id), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                // The attachment check must come first, because the other branches use the
                // fragment's activity and start an activity from the fragment. Even when the
                // fragment is detached, the callback below still fires.
                if (!fragment.isAdded()) {
                    // The fragment is no longer attached; there is nothing to open or show.
                } else if (NetUtils.isValid(result)) {
                    VideoMovieNew movie = new Gson().fromJson(result, VideoMovieNew.class);
                    if (movie != null) {
                        ArticleBean aBean = new ArticleBean(movie);
                        // Starting for result sends the detail screen's result back to this
                        // fragment rather than to its host activity.
                        ArticleDetailActivity.startForResult(fragment, aBean);
                    }
                } else {
                    Toaster.showResource(fragment.getActivity(), R.string.net_error);
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }
}
