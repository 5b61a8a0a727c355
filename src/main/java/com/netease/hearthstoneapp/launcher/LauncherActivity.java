/*
 * Shows the splash screen for a fixed delay, then opens the guide pages after a version change or
 * the main screen otherwise, forwarding any push notification found in the launch intent. During
 * the delay it asks the server for an ad image config and checks whether the user must accept a
 * newer user agreement. Network results reach a main-thread handler, which swaps the splash image
 * for the ad. The agreement check can clear canProceed, in which case the timer's navigation only
 * finishes this activity. The timer, the ad click and onNewIntent all lead to navigateNext.
 */
package com.netease.hearthstoneapp.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import app.config.ServerUrls;
import app.util2.AppUtils;
import app.util2.NetUtils;
import app.util2.PrefStore;
import app.util2.TextHelper;
import app.statistics.StatisticsPrefs;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.MatchConstants;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.activity.MainActivity;
import com.netease.hearthstoneapp.common.activity.ServiceContractActivity;
import com.netease.hearthstoneapp.flyscreen.GuidePaperActivity;
import com.netease.hearthstoneapp.push.PushNotifyHandler;
import com.netease.push.utils.NotifyMessage;
import com.netease.ssapp.resource.activity.BaseWebViewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

import ne.sh.utils.commom.base.NeActivity;

import org.apache.http.Header;
import org.json.JSONObject;

public class LauncherActivity extends NeActivity {
    
    /**
     * Handler message codes: either the config was parsed into an AdConfig, or the screen falls
     * back to the last cached ad image.
     */
    public static final int  MSG_CONFIG_LOADED = 1000;
    public static final int  MSG_DEFAULT_AD = 1001;
    
    /**
     * Milliseconds before the timer calls navigateNext.
     */
    private int     splashDelay = 3000;         // 闪屏页停留时长
    private Timer timer;
    
    private ImageView splashImage;              // 启动页的背景
    /**
     * Once this is false, navigateNext only finishes this activity, leaving the agreement screen
     * in front.
     */
    private boolean   canProceed = true;        // 是否可以进入下一个页面，如果需要同意协议，则为false
    
    private DisplayImageOptions displayOptions; // 图片显示选项
    private Animation fadeAnimation;            // 图片切入切出时的渐变动画
    
    /**
     * Holds the three fields read from the splash config JSON; available is compared with "y" to
     * decide whether the ad is shown.
     */
    private class AdConfig {
        String available;
        String previewUrl;
        String redirectUrl;
        
        public AdConfig(String available, String previewUrl, String redirectUrl) {
            super();
            this.available = available;
            this.previewUrl = previewUrl;
            this.redirectUrl = redirectUrl;
        }
    }
    
    /**
     * 解析服务器返回的json
     * 
     * @param jsonString
     */
    private void parseAdConfig(String jsonString){
        try {
            JSONObject config = new JSONObject(jsonString);
            // getString throws when "available" or "preview-url" is absent, so the catch below
            // drops the message and the splash stays as it is. optString gives an empty redirect
            // instead of throwing.
            final AdConfig adConfig = new AdConfig(config.getString("available"), 
                                                                   config.getString("preview-url"), 
                                                                   config.optString("preview_redirect"));
            
            Message msgConfigLoaded = Message.obtain();
            msgConfigLoaded.obj = adConfig;
            msgConfigLoaded.what = MSG_CONFIG_LOADED;
            handler.sendMessage(msgConfigLoaded);
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }
    /**
     * 检测eula协议
     * @param activity
     */
    private void checkEula(final Activity activity) {
        // Runs two checks. First, a stored FIRST_USE_APP value of "-1" sends the user straight to
        // the agreement screen. Then the server's agreement version is compared with the stored
        // one.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (PrefStore.getString("FIRST_USE_APP").equals("-1")) {
                        canProceed = false;
                        ServiceContractActivity.startForResult(activity, null);
                        finish();
                    }
                    // The current time in the _t parameter makes every request URL distinct, so
                    // caches keyed on the URL cannot serve an older answer.
                    NetUtils.get(ServerUrls.eulaUpgradeUrl + "?_t=" + System.currentTimeMillis(), new AsyncHttpResponseHandler() {
                        
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            String response = new String(responseBody);
                            try {
                                JSONObject object = new JSONObject(response);
                                String eula_version = object.getString("eula");
                                MatchConstants.EULA_URL = object.getString("user_agreement" ) + "?_t=" + System.currentTimeMillis();
                                MatchConstants.LEGAL_URL = object.getString("privacy_policy") + "?_t=" + System.currentTimeMillis();
                                String versionString = PrefStore.getString("EULA_VERSION");
                                // With no stored version ("-1"), the server version is recorded
                                // without prompting. Later runs prompt only when the version
                                // grows, for example server "3" over stored "2". A non-numeric
                                // value makes Integer.valueOf throw, which is caught and skips the
                                // prompt.
                                if (versionString.equals("-1")) {
                                    PrefStore.putString("EULA_VERSION", String.valueOf(eula_version));
                                } else {
                                    if (Integer.valueOf(eula_version) > Integer.valueOf(versionString)) {
                                        canProceed = false;
                                        ServiceContractActivity.startForResult(activity, eula_version);
                                        finish();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            
                        }
                    });
                }
            });
        }
    }

    /** 从服务器请求闪屏页配置文件 */
    private void requestAdConfig() {
        NetUtils.get(ServerUrls.previewJsonUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                handler.sendEmptyMessage(MSG_DEFAULT_AD);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                // A body containing "hostname" is treated like a failure, so the cached ad is
                // shown instead of parsing it.
                if (response.contains("hostname")) {
                    handler.sendEmptyMessage(MSG_DEFAULT_AD);
                } else {
                    parseAdConfig(response);
                }
            }
        });
    }
    
    /**
     * The config request and the timer start together, so navigation happens after splashDelay
     * whether or not the ad has arrived. The TimerTask runs on the timer's own thread.
     */
    private void startSplashTimer(){
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
        requestAdConfig();
        
        timer = new Timer();
        TimerTask task =new TimerTask(){
            @Override  
            public void run() {
                navigateNext(getIntent());
            }  
        };
        timer.schedule(task, splashDelay);
    }
    
    /**
     * The handler is created on the main thread during construction, so handleMessage runs there
     * and may touch splashImage. It only runs after onCreate returns, by which time bindViews has
     * set splashImage.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                
                case MSG_CONFIG_LOADED:
                    final AdConfig adConfig = (AdConfig) msg.obj;
                    // The ad replaces the splash only when available is "y" and an image URL is
                    // given. The URL is then cached as ADimageURL for the fallback path.
                    if(adConfig.available.equals("y") && !TextHelper.isBlank(adConfig.previewUrl)){
                        // 更新启动页面，将原来的启动页面换为广告图或服务器配置的图
                        showAdAnimation();
                        ImageLoader.getInstance().displayImage(adConfig.previewUrl, splashImage,displayOptions);
                        PrefStore.putString("ADimageURL", adConfig.previewUrl);
                        if(!TextHelper.isBlank(adConfig.redirectUrl)){
                            setAdClickListener(adConfig.redirectUrl);
                        }
                    }
                    break;
                    
                case MSG_DEFAULT_AD:
                    // The fallback shows the last cached ad image, or keeps the default splash
                    // when none was ever stored.
                    if(!TextHelper.isBlank(PrefStore.getString("ADimageURL"))){
                        showAdAnimation();
                        ImageLoader.getInstance().displayImage(PrefStore.getString("ADimageURL"), splashImage,displayOptions);
                    }
                    break;
            }
        }
    };


    private void bindViews() {
        splashImage                 = (ImageView) findViewById(R.id.openapp_img);
    }
    
    private void navigateNext(Intent intent) {
        // Without canProceed nothing is started, but finish still runs, since the agreement screen
        // is already in front.
        if(canProceed)
        {
            String currentVersion = AppUtils.getVersionName(getApplicationContext());
            // A version name that differs from the stored MomeryVersion shows the guide pages and
            // records the new version, so the guide appears once per version. Push extras are
            // forwarded only on the path to MainActivity.
            if (currentVersion.compareTo(PrefStore.getString("MomeryVersion")) != 0) {
                /*当前版本与记录的版本不同*/
                Intent guideIntent = new Intent(LauncherActivity.this, GuidePaperActivity.class);
                /*显示引导页*/
                startActivity(guideIntent);
                PrefStore.putString("MomeryVersion", currentVersion);
            } else {
                Intent originalIntent = new Intent(this, MainActivity.class);
                NotifyMessage notifyMessage = NotifyMessage.getFrom(intent);
                Intent launchIntent = notifyMessage != null ? new PushNotifyHandler().putNotifyExtras(originalIntent, notifyMessage)
                        : originalIntent;
                startActivity(launchIntent);
            }
        }
        finish();

    }
    
    /**
     * 设置广告的点击响应动作
     */
    private void setAdClickListener(final String url){
        splashImage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // Cancelling the timer first stops its task from calling navigateNext a second
                // time. The ad page is started after the next screen, so it opens on top of it.
                timer.cancel();
                navigateNext(getIntent());
                
                BaseWebViewActivity.start(getActivity(),"", url);
            }
        });
    }
    
   private void showAdAnimation(){
	    // The fade animation is loaded once and reused by both the config path and the fallback
	    // path.
	    if (null == fadeAnimation) {
            fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.transparent_launch);
        }
       splashImage.startAnimation(fadeAnimation);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_launcher);
        
        // Statistics preferences are cleared on every launch.
        StatisticsPrefs.getInstance(this.getActivity()).clearAll();
        
        startSplashTimer();
        bindViews();
        checkEula(this.getActivity());
    }

    @Override
    protected void onDestroy() {
    	// Cancelling stops a pending timer from navigating after the activity is gone, for example
    	// after the agreement check has finished it.
    	timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent lets a later getIntent, as in the ad click, see the new intent. Navigation
        // then happens at once instead of waiting for the timer.
        setIntent(intent);
        navigateNext(intent);
    }
}
