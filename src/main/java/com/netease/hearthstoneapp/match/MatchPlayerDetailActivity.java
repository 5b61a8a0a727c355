/*
 * Shows a player's profile page in a WebView, plus bottom buttons that lead to the player's
 * articles and decks; each button appears only when the server returns at least one matching item.
 * onCreate takes either a full page URL, reading player_id and player_name from its query, or an
 * id and a name, from which it builds the URL. It then runs initViews, initWebView and two
 * independent probes, checkArticles and checkDecks. The probes need playerId and playerName set
 * first, and their callbacks use views that initViews looks up. onClick passes the stored name or
 * id to the video and deck list screens, or reloads the page after an error.
 */
package com.netease.hearthstoneapp.match;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.config.ArticleUrls;
import app.config.ServerUrls;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;

import app.text.util.StringUtils2;
import app.util2.NetUtils;

import ne.sh.utils.commom.anim.ProgressAnimator;
import ne.sh.utils.commom.base.NeBaseWebActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选手详情
 */
public class MatchPlayerDetailActivity extends  NeBaseWebActivity implements View.OnClickListener {
    /**
     * Three extra keys; when URL_EXTRA is present it wins over the id and name extras.
     */
    public static String URL_EXTRA ="MATCH_PLAYER_DETAIL_URL_FLAG";
    public static String PLAYER_ID_EXTRA ="MATCH_PLAYER_DETAIL_PLAYER_ID_FLAG";
    public static String PLAYER_NAME_EXTRA ="MATCH_PLAYER_DETAIL_PLAYER_NAME_FLAG";

    private ProgressAnimator progressController;
    private ProgressBar progressBar;
    private LinearLayout errorLayout;
    private TextView retryButton;

    private LinearLayout bottomLayout;
    private TextView videoButton;
    private TextView deckButton;

    /**
     * These start empty, but they can become null when the URL has no such query parameter or the
     * bundle has no such extra.
     */
    private String url ="";
    private String playerId = "";
    private String playerName = "";

    /**
     * 根据url跳转到选手页面
     * @param context
     * @param url 选手页面url
     */
    public static void start(Context context, String url){
        if (context != null){
            Intent intent = new Intent(context, MatchPlayerDetailActivity.class);
            intent.putExtra(URL_EXTRA,url);
            context.startActivity(intent);
        }
    }

    /**
     * 根据选手ID和名称打开选手详情页面
     * @param context
     * @param playerId 选手ID
     * @param playerName 选手名字
     */
    public static void startWithPlayer(Context context, String playerId, String playerName){
        if (context != null){
            Intent intent = new Intent(context, MatchPlayerDetailActivity.class);
            intent.putExtra(PLAYER_ID_EXTRA,playerId);
            intent.putExtra(PLAYER_NAME_EXTRA,playerName);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match_player_detail_activity);

        Bundle bundle = getIntent().getExtras();
        // When there are no extras, all three fields keep their empty defaults.
        if (bundle != null){
            String aUrl = bundle.getString(URL_EXTRA);
            if (aUrl != null){
                url = aUrl;

                Uri uri = Uri.parse(url);
                // getQueryParameter returns the decoded value, or null when the parameter is
                // absent.
                playerId = uri.getQueryParameter("player_id");
                playerName = uri.getQueryParameter("player_name");
            }
            else {
                playerId = bundle.getString(PLAYER_ID_EXTRA);
                playerName = bundle.getString(PLAYER_NAME_EXTRA);
                // Builds the same query shape that the URL branch parses, so both paths leave url,
                // playerId and playerName matching one another.
                url = ServerUrls.goldWebUrl+"/touch/app/hs/players?player_id="+playerId+"&player_name="+playerName;
            }
        }

        initViews();
        initWebView(url);
        // Both probes run at once and either one can show bottomLayout; neither hides it, so a
        // failure just leaves its button hidden.
        checkArticles();
        checkDecks();
    }

    /**
     * 检查相关文章
     */
    private void checkArticles(){
        NetUtils.get(buildVideoListUrl(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject object = new JSONObject(response);
                    // If "articles" is missing, getJSONArray throws, the exception is caught, and
                    // the video button stays hidden, just as with an empty array.
                    if (object.getJSONArray("articles").length()>=1){
                        bottomLayout.setVisibility(View.VISIBLE);
                        videoButton.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

    }

    /**
     * 生成关联文章URL
     * @return
     */
    private String buildVideoListUrl(){
        // Asks for one item (p=1, pageSize=1) because only whether any article exists matters; the
        // player name is URL-encoded as the label.
        return ArticleUrls.articleQueryUrl
                +"columnAlias=app&p=1&pageSize=1&type=3"
                +"&label="+ StringUtils2.urlEncode(playerName);
    }

    /**
     * 检查选手卡组
     */
    private void checkDecks(){
        NetUtils.get(buildDeckListUrl(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    // Unlike the article response, the deck list is nested under "data", the same
                    // layout MatchPlayerDeckListActivity parses.
                    JSONObject object = new JSONObject(response)
                            .getJSONObject("data");
                    if (object.getJSONArray("decks").length()>=1){
                        bottomLayout.setVisibility(View.VISIBLE);
                        deckButton.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

    }

    /**
     * 生成选手卡组URL
     * @return
     */
    private String buildDeckListUrl(){
        // Same endpoint as the deck list screen, but limited to page 1 with one item, which is
        // enough to test whether any deck exists.
        return ServerUrls.hstgcepUrl+"/proxy/action/hsapp/playerDisplay/deck/list"
                +"?playerId="+playerId
                +"&page="+1
                +"&pageSize="+1;
    }

    private void initViews(){
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        progressController = new ProgressAnimator();
        TextView titleView = (TextView) findViewById(R.id.main_title_bar_title);
        titleView.setText("选手详情");
        TextView leftButton = (TextView)findViewById(R.id.mian_title_bar_left_view);
        leftButton.setOnClickListener(this);
        errorLayout = (LinearLayout)findViewById(R.id.error_net_layout);
        retryButton = (TextView)findViewById(R.id.error_layout_try_again);
        retryButton.setOnClickListener(this);

        //视频文章入口
        bottomLayout = (LinearLayout)findViewById(R.id.player_detail_bottom_layout);
        videoButton = (TextView)findViewById(R.id.tv_player_detail_video);
        videoButton.setOnClickListener(this);
        deckButton = (TextView)findViewById(R.id.tv_player_detail_deck);
        deckButton.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")// 启用js
    private void initWebView(String aUrl) {
        webView = (WebView) findViewById(R.id.myWebView);
        // A wide viewport with overview mode fits the page to the screen width, and text zoom is
        // fixed at 100 percent.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setTextZoom(100);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        // Cache and database files go into app-private directories named "cache" and "db".
        settings.setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        settings.setDatabasePath(getApplicationContext().getDir("db", Context.MODE_PRIVATE).getPath());
        settings.setAllowFileAccess(true);
        // setMixedContentMode exists only from Lollipop on; with NEVER_ALLOW, http subresources
        // are blocked on an https page.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Resets the bar at each page start, so a reload or navigation shows progress from
                // zero again.
                progressController.resetProgress(progressBar);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the main document swaps in the error layout; failed
                // subresources leave the page shown.
                if (request.isForMainFrame()) {
                    errorLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }

                super.onReceivedError(view, request, error);
            }
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The legacy callback acts only below M, because from M on the request-based
                // overload above reports the error, so the error is not handled twice.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    errorLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load rather than proceeding past the certificate error.
                handler.cancel();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load each navigation itself, inside this view.
                return false;
            }

        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Forwards the 0 to 100 progress value to the animator, which drives the progress
                // bar.
                progressController.updateProgress(progressBar,newProgress);
                super.onProgressChanged(view, newProgress);
            }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        webView.loadUrl(aUrl);
    }

    @Override
    public void onClick(View v) {
         switch (v.getId()){
             case R.id.mian_title_bar_left_view:
                  finish();
             break;
             // Retry undoes the error state and reloads; onPageStarted then restarts the progress
             // bar.
             case R.id.error_layout_try_again:
                 errorLayout.setVisibility(View.GONE);
                 webView.setVisibility(View.VISIBLE);
                 webView.reload();
             break;
             case R.id.tv_player_detail_video:
                  // The video list gets the player's name, while the deck list below gets the
                  // player's id.
                  MatchPlayerVideoListActivity.start(getActivity(),playerName);
             break;
             case R.id.tv_player_detail_deck:
                 MatchPlayerDeckListActivity.start(getActivity(),playerId);
                 break;
         }
    }
}
