/*
 * Logs the user out by loading a server logout page in a WebView and acting once that page
 * finishes. On each page finish the WebViewClient injects JavaScript that passes the body text to
 * LogoutJsHandler.show. show calls LoginManager's logout2 and posts message 1 to logoutHandler.
 * The handler then clears local state through LogoutHelper, broadcasts "AfterLogouthstgc", shows a
 * toast, hides the loading indicator and finishes the activity. The loading indicator is shown in
 * initView and hidden only on that success path.
 */
package netease.ssapp.frame.personalcenter.logout.model.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.config.ServerUrls;

import app.config.loading.LoadingIndicator;

import app.auth.login.LoginManager;
import com.netease.hearthstoneapp.R;

import app.logout.LogoutHelper;

import ne.sh.utils.commom.base.NeActivity;

public class BtlLogOutActivity extends NeActivity {
    private WebView webView;

    private LoadingIndicator loading;
    //退出登录成功

    private Handler logoutHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                onLogoutSuccess();
                finish();
            }
        }
    };

    private void onLogoutSuccess() {
        // The steps assume initView has already run, because loading is created there and hidden
        // at the end of this method.
        LogoutHelper.logout(getApplicationContext());

        // 通知其他页面
        Intent intent = new Intent();
        intent.setAction("AfterLogouthstgc");
        sendBroadcast(intent);

        Toast.makeText(getApplicationContext(), "登出成功", Toast.LENGTH_LONG).show();
        loading.hide();
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.btl_Logout_Page);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.add_loading);
        loading = new LoadingIndicator(layout);

        loading.show();

        //设置WebView属性，能够执行Javascript脚本
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes LogoutJsHandler to page scripts as window.handler; this name must match the
        // "window.handler.show" call injected in onPageFinished.
        webView.addJavascriptInterface(new LogoutJsHandler(),"handler");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load redirects itself, so the logout flow
                // stays inside this view.
                return false;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // Passes the page's body text to the bridge; show ignores its argument and uses
                // the call only as the signal that the page has loaded.
                view.loadUrl("javascript:window.handler.show(document.body.innerText);");
                super.onPageFinished(view, url);
            }
        });
        webView.loadUrl(ServerUrls.buildLogoutUrl(getApplicationContext()));
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, BtlLogOutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logout_bltwebview);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Destroying the WebView releases its resources before the activity goes away.
        if(webView!=null){
            webView.destroy();
        }
        super.onDestroy();
    }

    private class LogoutJsHandler {
        @JavascriptInterface
        public void show(String html) {
            LoginManager.getInstance().logout2();

            Message message = logoutHandler.obtainMessage();
            message.what = 1;
            logoutHandler.sendMessage(message);
        }
    }
}
