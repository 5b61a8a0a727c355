/*
 * Shows one article, passed as an ArticleBean in the launching Intent, inside a JavaScript-enabled
 * WebView. The title bar has share and collect buttons, and a bottom bar opens the comment screen.
 * onCreate reads the bean, registers a login broadcast receiver, builds the views, loads the page
 * and starts a collection-status query, in that order. Collecting needs both an account session
 * and a second login checked through LoginStatus. When only the first is present, an access token
 * is fetched on a worker thread, and collectArticle then runs on the UI thread. The click handler
 * and the collection callbacks share the collected and collectChanged flags, and collectChanged
 * decides whether RESULT_CHANGED is returned on leaving.
 */
package com.netease.hearthstoneapp.homepage;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.loader.BigDataManager;
import com.netease.hearthstoneapp.common.activity.ImageViewPagerActivity;
import com.netease.hearthstoneapp.homepage.bean.ArticleBean;
import com.netease.hearthstoneapp.message.interaction.MessageActions;
import com.netease.hearthstoneapp.personalcenter.message.CommentDetailActivity;
import com.netease.hearthstoneapp.video.VideoHelper;

import app.util2.AnalyticsTracker;
import app.util2.NetUtils;
import app.util2.Toaster;
import app.account.SessionState;
import app.head.loader.HeadImageLoader;
import app.net.api.UserApi;
import app.share.model.ShareInfo;
import share.sdk.base.ui.dialog.ShareDialog;
import share.util.ShareUtils;
import app.collection.CollectionManager;
import app.database.RecentBrowseHelper;
import app.config.login.LoginRequester;
import app.config.login.LoginStatus;

import ne.sh.utils.commom.anim.ProgressAnimator;
import ne.sh.utils.commom.base.NeBaseWebActivity;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

/**
 * 文章详情界面适用于显示网络单个HTML网页
 */
public class ArticleDetailActivity extends NeBaseWebActivity implements View.OnClickListener {

    /**
     * Result code set by notifyResultIfChanged when the last successful collection action in this
     * screen removed the article, so a caller using startForResult can refresh its list.
     */
    public static final int RESULT_CHANGED = 18;
    private ProgressBar progressBar;
    private String title = "";
    private TextView collectView;
    private ProgressAnimator progressAnimator;
    private ArticleBean article;
    private String articleId = "";
    private String url = "";
    private CollectionManager commentManager;
    private boolean collected;  // 收藏状态
    private TextView shareView;
    private LoginReceiver loginReceiver;
    private LinearLayout errorLayout;//断网情况下调用
    private TextView retryView;//请重试
    private ImageView headerImage;//头像
    /**
     * Set to true by a successful un-collect and back to false by a successful collect. So after
     * collecting and then un-collecting it is true, and after un-collecting and then collecting
     * again it is false.
     */
    private boolean collectChanged;

    /**
     * Intent extra key under which start and startForResult store the ArticleBean that onCreate
     * reads back.
     */
    public static final String EXTRA_ARTICLE_BEAN = "ARTICLE_BEAN_FLAG";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_title_bar_left_view:
                // The result must be set before finish so the caller receives it. The system back
                // key takes the same path through onBackPressed.
                notifyResultIfChanged();
                finish();
                break;
            case R.id.error_layout_try_again:
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // Restores the default cache mode before reloading, so a retry after the offline
                // error layout fetches from the network when the cache is stale.
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                webView.reload();
                break;
            case R.id.main_title_bar_share: {
                String title = this.title;//分享标题为指定标题
                String url = this.url;
                // The share thumbnail is always the bundled app icon, compressed by ShareUtils,
                // and not an image taken from the article. The share title and link are the bean's
                // title and URL, not the page's.
                Bitmap bitmap = ShareUtils.compressBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.aosicon), 15.0);
                String message = "" + title + "，快来看看吧。";
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.bitmap = bitmap;
                shareInfo.description = message;
                shareInfo.title = title;
                shareInfo.webUrl = url;
                AnalyticsTracker.trackEvent2("");
                ShareDialog.show(this, shareInfo, null, null);
                break;
            }
            case R.id.main_title_bar_collect:
                // Three cases. With no account session the login screen opens and nothing is
                // collected. With an account but without the second login, a token is fetched
                // first. With both, collectArticle runs at once.
                if (!SessionState.loginInfo.isLoggedIn()) {
                    UserApi.startLoginActivity();
                } else if (!LoginStatus.isLoggedIn()) {//这个是账号登录了，但未登录(bigdata)
                    if (!collected) {
                        AnalyticsTracker.trackEvent2("");
                    }
                    // Disabled so repeated taps cannot start several token requests. Only the
                    // failure path below re-enables it here. On success, collectView is handed to
                    // CollectionManager.
                    collectView.setEnabled(false);
                    // withAccessToken runs off the UI thread. Both callbacks check
                    // isDestroyedCompatible and post back with runOnUiThread before touching
                    // views.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            BigDataManager.withAccessToken(new LoginRequester.LoginCallback() {
                                @Override
                                public void onLoginSuccess() {
                                    if (!isDestroyedCompatible()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                collectArticle();
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFailed() {
                                    if (!isDestroyedCompatible()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                collectView.setEnabled(true);
                                                Toaster.showText(getApplicationContext(), "");
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    collectArticle();
                }
                break;
            // Both comment entries open CommentDetailActivity for this article. The count icon
            // passes "more" and the read-only edit text passes "mine".
            case R.id.comment_detail_comment_count_img:
                CommentDetailActivity.start(getActivity(), "1", articleId, title, "more", "", "");
                break;
            case R.id.comment_detail_edit_text:
                CommentDetailActivity.start(getActivity(), "1", articleId, title, "mine", "", "");
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_detail);
        setSwipeEnabled(true);
        commentManager = new CollectionManager(getActivity());
        // The bean extra is required. Without the extras or the key, article is null and getId
        // throws, so callers must go through start or startForResult.
        this.article = (ArticleBean) getIntent().getExtras().get(EXTRA_ARTICLE_BEAN);
        articleId = article.getId();
        title = article.getTitle();
        url = article.getUrl();
        // Order matters: initViews must create progressBar, collectView and the error views before
        // initWebView's clients and checkCollectStatus use them.
        registerLoginReceiver();
        initViews();
        initWebView(url);
        checkCollectStatus();
        // Records the article in recent-browse history on each creation of this screen, and
        // increments the play count through VideoHelper with the same id.
        RecentBrowseHelper.getInstance(getApplicationContext()).saveRecord("1", String.valueOf(articleId), title, null, null);
        VideoHelper.incrementPlayCount(getApplicationContext(), String.valueOf(articleId));
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        progressAnimator = new ProgressAnimator();
        ((TextView) findViewById(R.id.main_title_bar_title)).setText(title);
        ((TextView) findViewById(R.id.main_title_bar_left_view)).setOnClickListener(this);
        shareView = (TextView) findViewById(R.id.main_title_bar_share);
        shareView.setOnClickListener(this);
        collectView = ((TextView) findViewById(R.id.main_title_bar_collect));
        collectView.setOnClickListener(this);
        errorLayout = (LinearLayout) findViewById(R.id.error_net_layout);
        retryView = (TextView) findViewById(R.id.error_layout_try_again);
        retryView.setOnClickListener(this);
        // Share and collect start hidden. onReceivedTitle later sets their visibility from the
        // page title.
        shareView.setVisibility(View.GONE);
        collectView.setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.comment_detail_comment_layout)).setVisibility(View.VISIBLE);
        EditText editText = (EditText) findViewById(R.id.comment_detail_edit_text);
        editText.setClickable(true);
        // A null key listener stops text entry, so the field works only as a tap target that opens
        // the comment screen through onClick.
        editText.setKeyListener(null);
        editText.setOnClickListener(this);
        ((TextView) findViewById(R.id.comment_detail_comment_count_img)).setOnClickListener(this);
        TextView commentCount = (TextView) findViewById(R.id.comment_detail_comment_count);
        headerImage = (ImageView) findViewById(R.id.comment_detail_headerImage);
        MessageActions.loadUserIcon(getActivity(), headerImage);
        MessageActions.loadCommentCount(articleId, "1", commentCount);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(String url) {
        webView = (WebView) findViewById(R.id.myWebView);
        // Wide viewport with overview mode fits the page width to the screen. Text zoom 100 keeps
        // the page text from following the system font scale.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextZoom(100);
        // Exposes JsBridge's annotated methods to page scripts as the global object "control".
        webView.addJavascriptInterface(new JsBridge(), "control");
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        String appCachePath = getApplicationContext().getDir("cache", 0).getPath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setDatabasePath(getApplicationContext().getDir("", 0).getPath());
        webSettings.setAllowFileAccess(true);
        // Mixed-content mode exists only from Lollipop. On older versions the WebView's own
        // default applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link navigation inside this WebView instead of
                // handing it to another app.
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();// 证书校验失败时不再继续加载
            }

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
                // Each new page load restarts the progress bar animation before onProgressChanged
                // drives it upward.
                progressAnimator.resetProgress(progressBar);
                super.onPageStarted(view, url, favicon);
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // 无法连接时显示断网提示
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // This callback is used from Android M. Only a failed host lookup for the main
                    // page swaps in the error layout, so broken sub-resources such as images leave
                    // the page visible.
                    if (request.isForMainFrame() && error.getErrorCode() == ERROR_HOST_LOOKUP) {
                        errorLayout.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                    }
                } else {
                    boolean connected = NetUtils.isNetworkConnected(getActivity());
                    if (!connected) {
                        errorLayout.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                    }
                }
                super.onReceivedError(view, request, error);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Before M only this deprecated overload is called. Since it carries no error
                // type, the error layout is shown only when the device reports no network
                // connection.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !NetUtils.isNetworkConnected(getActivity())) {
                    errorLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressAnimator.updateProgress(progressBar, newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Sets share and collect visibility from the received page title. Both views are
                // null-checked because this callback may run before or after the fields are
                // assigned.
                if (title.contains("")) {
                    if (shareView != null) {
                        shareView.setVisibility(View.GONE);
                    }
                    if (collectView != null) {
                        collectView.setVisibility(View.GONE);
                    }
                } else {
                    if (shareView != null) {
                        shareView.setVisibility(View.VISIBLE);
                    }
                    if (collectView != null) {
                        collectView.setVisibility(View.VISIBLE);
                    }
                }
                super.onReceivedTitle(view, title);
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    // Downloads are handed to whatever app handles a browsable VIEW intent for the
                    // URL. If no app can handle it, the exception is caught and only printed.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        webView.loadUrl(url);
    }

    private void checkCollectStatus() {
        // Nothing happens without an account session. The collect button stays enabled, and
        // tapping it leads to login. LoginReceiver calls this again after login.
        if (SessionState.loginInfo.isLoggedIn()) {
            // Kept disabled until the status is known. On token failure it is re-enabled here.
            // Otherwise collectView is passed to CollectionManager with the query.
            collectView.setEnabled(false);
            if (!LoginStatus.isLoggedIn()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BigDataManager.withAccessToken(new LoginRequester.LoginCallback() {
                            @Override
                            public void onLoginSuccess() {
                                if (!isDestroyedCompatible()) {
                                    syncCollectState();
                                }
                            }

                            @Override
                            public void onFailed() {
                                if (!isDestroyedCompatible()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            collectView.setEnabled(true);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }).start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Here the second login already exists, so the query starts directly,
                        // still off the UI thread.
                        syncCollectState();
                    }
                }).start();
            }
        }
    }

    /**
     * 查询当前文章的收藏状态并刷新收藏按钮
     */
    private void syncCollectState() {
        // Success means the article is in the collection and sets collected. Any failure is
        // treated as not collected, so a failed query leaves the button unselected.
        commentManager.queryCollectStatus("1", String.valueOf(articleId), new CollectionManager.CollectionCallback() {
            @Override
            public void onSuccess() {
                collectView.setSelected(true);
                collected = true;
            }

            @Override
            public void onFailure() {
                collectView.setSelected(false);
                collected = false;
            }
        }, collectView);
    }

    private void collectArticle() {
        // The current collected value selects the action. The first callback handles a successful
        // removal and the second a successful add. Both failure callbacks leave state unchanged.
        commentManager.updateCollection(collected, "1", String.valueOf(articleId), title, new CollectionManager.CollectionCallback() {//取消收藏成功
            @Override
            public void onSuccess() {
                collectView.setSelected(false);
                collected = false;
                collectChanged = true;
            }

            @Override
            public void onFailure() {

            }
        }, new CollectionManager.CollectionCallback() {//收藏成功
            @Override
            public void onSuccess() {
                // collected is still the old value here, so the event is tracked only when the
                // article was not collected before.
                if (!collected) {
                    AnalyticsTracker.trackEvent2("");
                }
                collectView.setSelected(true);
                collected = true;
                collectChanged = false;
            }

            @Override
            public void onFailure() {
            }
        }, collectView);
    }

    @Override
    protected void onResume() {
        // Tracked on every resume, including returns from the comment or image screens, not just
        // the first display.
        AnalyticsTracker.trackEvent2("P1_page_文章");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate so it is not leaked with the destroyed
        // activity.
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
        }
        super.onDestroy();
    }

    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        // Only this action is handled. LoginReceiver checks it again before acting.
        filter.addAction("afterLoginGetAllInfo_hstgc");
        loginReceiver = new LoginReceiver();
        registerReceiver(loginReceiver, filter);
    }

    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("afterLoginGetAllInfo_hstgc")) {
                // After a login broadcast, the collection status is queried again and the
                // bottom-bar avatar is redrawn with the new profile.
                checkCollectStatus();//已登录
                UserInformation information = SessionState.userProfile.getInformation();
                if (information != null && headerImage != null) {
                    // Integer.valueOf requires the icon to be a decimal integer string. Any other
                    // value throws from inside onReceive.
                    HeadImageLoader.getInstance().displayHead(getApplicationContext(), headerImage, Integer.valueOf(information.getIcon()), information.getUid(), false, null);
                }
            }
        }
    }

    private class JsBridge {

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void onClickImage(String imgUrl) {
            // The viewer gets a one-element array starting at index 0, so only the tapped image is
            // shown, with no paging through other page images.
            String[] arr = {imgUrl};
            ImageViewPagerActivity.start(getActivity(), arr, 0);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void showCommentDetail(String commentId) {
            // Forwards the tapped comment id together with this article's id and title.
            MessageActions.handleTapAction(getActivity(), commentId, "", articleId, title);
        }
    }

    /**
     * 跳转到详情界面
     */
    public static void start(Context context, ArticleBean articleBean) {
        // A null context is ignored and nothing is launched.
        if (context != null) {
            Intent intent = new Intent(context, ArticleDetailActivity.class);
            intent.putExtra(EXTRA_ARTICLE_BEAN, articleBean);
            context.startActivity(intent);
        }
    }

    /**
     * 跳转到详情界面，并将跳转结果调整回去
     */
    public static void startForResult(Fragment fragment, ArticleBean articleBean) {
        if (fragment != null) {
            Intent intent = new Intent(fragment.getActivity(), ArticleDetailActivity.class);
            intent.putExtra(EXTRA_ARTICLE_BEAN, articleBean);
            // Request code 0. On return the fragment sees RESULT_CHANGED only if collectChanged
            // was true, and otherwise the default result.
            fragment.startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the result before super finishes the activity, so the caller receives it.
        notifyResultIfChanged();
        super.onBackPressed();
    }

    private void notifyResultIfChanged() {
        // Leaves the default result untouched when the last collection action was an add or when
        // no action succeeded.
        if (collectChanged) {
            setResult(RESULT_CHANGED);
        }
    }
}
