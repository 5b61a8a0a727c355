/*
 * Signs the user in through a login page in a WebView and turns the result into an app session.
 * Once a page under nebnLoginUrl has loaded, the WebView is hidden and the indicator shown. That
 * page's cookies are copied into PrefStore, and injected JavaScript passes the page text to
 * LoginJsHandler.show, which starts a LoginTask with this activity's handler. Message 1 reports
 * stats, broadcasts and finishes; 2 or 3 toast an error, then finish.
 */
package netease.ssapp.frame.personalcenter.login.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.account.SessionState;
import app.login.LoginTask;
import app.statistics.StatisticsPrefs;
import app.util2.AppUtils;
import app.util2.NetUtils;
import app.util2.PrefStore;
import com.netease.hearthstoneapp.R;
import app.config.ServerUrls;
import app.config.loading.LoadingIndicator;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import ne.sh.utils.commom.base.NeActivity;

import org.apache.http.Header;

/**
 * 战网登录
 * 使用WebView方式登录获取cookie
 */
public class BtlLoginActivity extends NeActivity{
    private WebView webView;
    private RelativeLayout loadingLayout;
    private LoadingIndicator loadingDialog;
    private Map<String, Object> params = new HashMap<>(6);
    private String deviceNo = "";
    private static final int PERMISSIONS_REQUEST_PHONE_STATE = 18;

    /**
     * JS接口
     */
    private class LoginJsHandler{
        /**
         * show is called from page script on a WebView background thread, not the main thread.
         * Results therefore return through handler and do not touch views here. The page text is
         * passed to LoginTask as is.
         */
        @JavascriptInterface
        public void show(String data){
            new LoginTask(getApplicationContext(), data, handler, true);
        }

    }

    /**
     * 初始化视图
     */
    private void initViews() {
        TextView leftTv = (TextView) findViewById(R.id.mian_title_bar_left_view);
        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BtlLoginActivity.this.onBackPressed();
            }
        });

        TextView titleTv = (TextView) findViewById(R.id.main_title_bar_title);
        titleTv.setText(R.string.login);

        loadingLayout = (RelativeLayout)findViewById(R.id.add_loading);
        loadingDialog = new LoadingIndicator(loadingLayout);


        webView = (WebView) findViewById(R.id.friend_battle_login_webView);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        // The name "handler" must match window.handler in the script injected by onPageFinished.
        webView.addJavascriptInterface(new LoginJsHandler(), "handler");

        webView.loadUrl(ServerUrls.buildNebnLoginUrl(getApplicationContext()));


        //设置Web视图
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm){
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
            
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
                // 证书无效时不继续加载
                handler.cancel();
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // Returning false lets the WebView follow every link and redirect itself, so the
                // whole flow stays here and onPageFinished sees each page.
                return false;
            }
            
            @Override
            public void onPageFinished(WebView view, String url){
                // indexOf == 0 is a prefix test. Only pages under nebnLoginUrl are handled; other
                // pages of the flow stay visible.
                if (url.indexOf(ServerUrls.nebnLoginUrl) == 0) {
                    view.setVisibility(View.INVISIBLE);
                    if (null != loadingDialog) {
                        loadingDialog.show();
                    }

                    //同步Cookie
                    syncCookies(url);
                    // Runs after syncCookies, so PrefStore already holds this page's cookies when
                    // LoginTask starts.
                    view.loadUrl("javascript:window.handler.show(document.body.innerText);");
                }
                super.onPageFinished(view, url);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    private boolean isPermissionDenied(String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(getApplicationContext(), permission) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * 显示错误信息并结束
     * @param error 错误信息
     */
    private void showErrorAndFinish(String error) {
        loadingDialog.hide();
        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * 登陆成功处理
     */
    private void onLoginSuccess() {
        loadingDialog.hide();
        Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
        StatisticsPrefs.getInstance(getActivity()).clearAll();
        reportLoginStats();

        // Listeners of this action are notified; the handler finishes the activity right after
        // this returns.
        Intent intent=new Intent();
        intent.setAction("afterLoginGetAllInfo_hstgc");
        sendBroadcast(intent);
    }

    /**
     * 上报用户登陆数据
     */
    private void reportLoginStats() {
        // Both callbacks are empty, so a failed report is ignored. deviceNo stays empty unless a
        // phone-state grant arrived, and bnac is read from SessionState.account.
        String url = ServerUrls.hosappBaseUrl + "stats/login";
        RequestParams params = new RequestParams();
        params.put("app", "hs");
        params.put("bnac", SessionState.account.getBnac());
        params.put("devno", deviceNo);
        params.put("devtype", AppUtils.getDeviceModel());
        params.put("devsys", "android");
        params.put("devversion", AppUtils.getOsVersion());

        NetUtils.postParams(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
    }

    /**
     * 同步Cookie
     */
    private void syncCookies(String cookieUrl) {

        // Flushes WebView cookies so CookieManager returns the current set; getCookie may return
        // null when the URL has none.
        CookieSyncManager.createInstance(getApplicationContext()).sync();
       
        String cookieStr = CookieManager.getInstance().getCookie(cookieUrl);

        PrefStore.putString("CookieStr", cookieStr);

        // Pages under hosappBaseUrl also get a copy keyed by that base URL, besides the generic
        // CookieStr entry.
        if (cookieUrl.indexOf(ServerUrls.hosappBaseUrl) == 0) {
            PrefStore.putString(ServerUrls.hosappBaseUrl, cookieStr);
        }
    }

    /**
     * Created with no explicit Looper during construction on the main thread, so messages run
     * there. For codes 2 and 3, msg.obj must be non-null.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    onLoginSuccess();
                    finish();
                    break;
                case 2:
                case 3:
                    showErrorAndFinish(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * A null context starts nothing.
     */
    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, BtlLoginActivity.class);
            context.startActivity(intent);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_bltwebview);
        // Cookies are cleared before initViews loads the page, so syncCookies later saves only
        // cookies from this login.
        AppUtils.clearCookies();



        initViews();
    }

    @Override
    protected void onDestroy() {
        if (null != webView) {
            webView.destroy();
        }
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_PHONE_STATE:
                // deviceNo is read only when the first permission in the result was granted;
                // otherwise it keeps its empty value.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    deviceNo = AppUtils.getDeviceIds(getApplicationContext());
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
