/*
 * Settings screen. It shows the logout row only when logged in, along with the image-cache size,
 * the app version, four switches, and rows that open other apps, web pages or sub-screens. The
 * chat-message switch takes effect immediately: it stores the flag in NotificationSettings and
 * toggles NIMClient notifications. The system-message switch instead calls togglePush, which asks
 * the push service on a background thread and posts codes 1 to 4 to the handler. The handler then
 * sets the switch's final state and stores "true" or "false" under sysMsgNotificationKey, but only
 * when the call succeeded. Logout opens its own screen with startActivityForResult, and this
 * screen closes when that request returns.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.netease.hearthstoneapp.MatchConstants;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.loader.BigDataManager;
import com.netease.hearthstoneapp.settings.NotificationSettings;
import com.netease.hearthstoneapp.settings.SettingsKeys;
import com.netease.hearthstoneapp.push.PushBandHelper;
import com.netease.hearthstoneapp.versioncheck.CheckVersionHelper;
import com.netease.hearthstoneapp.versioncheck.bean.VersionBean;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.pushclient.PushManager;
import com.netease.ssapp.resource.activity.BaseWebViewActivity;
import com.netease.ssapp.resource.switchbutton.SwitchView;

import app.account.SessionState;
import app.net.api.UserApi;
import app.config.login.LoginRequester;
import app.config.login.LoginStatus;
import app.util2.AnalyticsTracker;
import app.util2.AppUtils;
import app.util2.FileUtils;
import app.util2.PrefStore;
import app.util2.Toaster;

import java.io.File;
import java.text.DecimalFormat;

import ne.sh.utils.commom.base.SwipeActivity;

import netease.ssapp.frame.personalcenter.logout.model.activity.BtlLogOutActivity;

public class SettingActivity extends SwipeActivity implements
        View.OnClickListener {

    private TextView backView, cacheSizeView;
    private RelativeLayout suggestLayout;
    private TextView cleanButton, checkVersionButton, versionView;
    private SwitchView systemMsgSwitch, chatMsgSwitch,personalExploitSwitch,hsSwitch;
    /**
     * Package names passed to AppUtils.openAppOrMarket by the three promotion rows in onClick.
     */
    private String scadjPackage = "ne.sc.scadj";
    private String hsappPackage = "ne.hs.hsapp";
    private String meetingstonePackage = "com.netease.meetingstoneapp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pc_setting_hs);
        this.setSwipeEnabled(true);
        initViews();
    }

    private void initViews() {
        LinearLayout logout_layout = (LinearLayout) findViewById(R.id.exitBattleNet_layout);
        // The logout row follows the login state at creation time only. Nothing here refreshes it
        // later, for example on resume.
        if (!SessionState.loginInfo.isLoggedIn()) {
            logout_layout.setVisibility(View.GONE);
        } else
            logout_layout.setVisibility(View.VISIBLE);
        backView = (TextView) findViewById(R.id.mian_title_bar_left_view);
        TextView titleView = (TextView) findViewById(R.id.main_title_bar_title);
        titleView.setText("设置");
        personalExploitSwitch = (SwitchView) findViewById(R.id.sv_openPersonlExploit);
        hsSwitch = (SwitchView) findViewById(R.id.sv_openHs);
        systemMsgSwitch = (SwitchView) findViewById(R.id.sv_systemMsg);
        chatMsgSwitch = (SwitchView) findViewById(R.id.sv_chatMsg);

        // Only the system-message and chat-message switches are restored from stored settings, and
        // this happens before any listeners are attached in bindSwitchListeners. The two
        // visibility switches keep whatever state the layout gives them.
        syncSwitchStates();

        checkVersionButton = (TextView) findViewById(R.id.tv_check);
        cleanButton = (TextView) findViewById(R.id.tv_clean);


        versionView = (TextView) findViewById(R.id.current_version);
        // The version text is read from the installed package through AppUtils.getVersionName.
        versionView.setText("当前版本:" + AppUtils.getVersionName(this));
        suggestLayout = (RelativeLayout) findViewById(R.id.rela_suggest);
        cacheSizeView = (TextView) findViewById(R.id.count_crash);

        // Reports the disk cache directory of the image loader in megabytes with one decimal,
        // using the "#0.0" pattern: 12.34 MB shows "12.3M" and 0.04 MB shows "0.0M".
        File file = ImageLoader.getInstance().getDiskCache().getDirectory();
        DecimalFormat df = new DecimalFormat("#0.0");
        cacheSizeView
                .setText(df.format(FileUtils.getFileSizeMb(file)) + "M");

        cleanButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        checkVersionButton.setOnClickListener(this);
        suggestLayout.setOnClickListener(this);

        // These rows, the logout button and the views registered above are all handled by the
        // onClick switch below.
        findViewById(R.id.pc_setting_message).setOnClickListener(this);
        findViewById(R.id.pc_setting_scadj).setOnClickListener(this);
        findViewById(R.id.pc_setting_hsapp).setOnClickListener(this);
        findViewById(R.id.pc_setting_meetingstone).setOnClickListener(this);
        findViewById(R.id.btnExitBattleNet).setOnClickListener(this);

        bindSwitchListeners();

        RelativeLayout RelativeLayout2 = (RelativeLayout) findViewById(R.id.eula);
        // Opens the user agreement in the shared web-view activity, started with the application
        // context.
        RelativeLayout2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BaseWebViewActivity.start(getApplicationContext(), "用户协议", MatchConstants.EULA_URL);
            }
        });

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.legal);
        // Opens the privacy policy the same way, with its own title and URL constant.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseWebViewActivity.start(getApplicationContext(), "隐私政策", MatchConstants.LEGAL_URL);
            }
        });
    }

    /**
     * Makes the chat switch match the stored instant-message notification flag.
     */
    private void syncChatMsgSwitch() {
        if (NotificationSettings.isInstantMsgNotificationOn()) {
            chatMsgSwitch.setState(true);
        } else {
            chatMsgSwitch.setState(false);
        }
    }

    /**
     * 同步系统消息开关状态
     */
    private void syncSystemMsgSwitch() {
        if (NotificationSettings.isSysMsgNotificationOn()) {
            systemMsgSwitch.setState(true);
        } else {
            systemMsgSwitch.setState(false);
        }
    }

    private void syncSwitchStates() {
        syncSystemMsgSwitch();
        syncChatMsgSwitch();
    }

    private void bindSwitchListeners() {
        // The chat switch changes state, the stored flag and the NIM SDK notification setting
        // together, with no network round trip. Only turning it off is tracked as an analytics
        // event.
        chatMsgSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn() {
                chatMsgSwitch.setState(true);
                NotificationSettings.setInstantMsgNotificationOn(true);
                NIMClient.toggleNotification(true);
            }

            @Override
            public void toggleToOff() {
                AnalyticsTracker.trackEvent2("P5_click_关闭消息提醒");
                chatMsgSwitch.setState(false);
                NotificationSettings.setInstantMsgNotificationOn(false);
                NIMClient.toggleNotification(false);
            }
        });

        // This visibility switch and hsSwitch only change the switch and show a toast. Nothing is
        // stored or sent, so the screen returns to the layout default the next time it is created.
        personalExploitSwitch
                .setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

                    @Override
                    public void toggleToOn() {
                        personalExploitSwitch.setState(true);
                        Toast.makeText(SettingActivity.this, "公开",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void toggleToOff() {
                        personalExploitSwitch.setState(false);
                        Toast.makeText(SettingActivity.this, "不公开",
                                Toast.LENGTH_SHORT).show();
                    }
                });
        hsSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn() {
                hsSwitch.setState(true);
                Toast.makeText(SettingActivity.this, "公开",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void toggleToOff() {
                hsSwitch.setState(false);
                Toast.makeText(SettingActivity.this, "不公开", Toast.LENGTH_SHORT)
                        .show();
            }
        });

        // The system switch is not moved here. A toast reports progress, and the handler sets the
        // final state once the push call answers.
        systemMsgSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn() {
                Toaster.showText(getApplicationContext(), "正在开启，请稍后。。。");
                togglePush("1", 1, 2);
            }

            @Override
            public void toggleToOff() {
                Toaster.showText(getApplicationContext(), "正在关闭，请稍后。。。");
                togglePush("0", 3, 4);
            }
        });
    }


    /**
     * a is the value sent to PushBandHelper.shouldNotify together with the push device id; b is
     * the code posted when the call returns true, c when it returns false. For example, switching
     * on runs togglePush("1", 1, 2), so success posts 1 and failure posts 2.
     */
    private void togglePush(final String a, final int b, final int c) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (new PushBandHelper().shouldNotify(getApplicationContext(), a, PushManager.getDevId())) {
                    SettingActivity.this.handler.sendEmptyMessage(b);
                } else {
                    SettingActivity.this.handler.sendEmptyMessage(c);
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for the logout request closes this screen, whatever resultCode the logout
        // screen returns.
        if (requestCode == logoutRequestCode) finish();
    }

    /**
     * An instance field, so it already holds 1 before onClick or onActivityResult can run, even
     * though it is declared below them.
     */
    public final int logoutRequestCode = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 退出
            case R.id.btnExitBattleNet:
                startActivityForResult(
                        new Intent(v.getContext(), BtlLogOutActivity.class),
                        logoutRequestCode);
                break;

            // 返回按钮
            case R.id.mian_title_bar_left_view:
                finish();
                break;
            case R.id.tv_check:
                // A successful version check hands the result to a new CheckVersionHelper with
                // false as its last argument. A failed check does nothing visible.
                CheckVersionHelper.CheckVersion(this, new CheckVersionHelper.CheckVersionListener() {
                    @Override
                    public void onCheckVersionSuccess(VersionBean version) {
                        CheckVersionHelper help = new CheckVersionHelper(SettingActivity.this);
                        help.checkAppVersion(getActivity(), version, false);
                    }

                    @Override
                    public void onCheckVersionFailed() {

                    }
                });
                break;
            case R.id.tv_clean:
                // Clears the image disk cache and sets the label to "0M" directly, without
                // measuring the directory again.
                ImageLoader.getInstance().clearDiskCache();
                cacheSizeView.setText("0M");
                Toast.makeText(this, "清理完成", Toast.LENGTH_SHORT).show();
                break;

            case R.id.rela_suggest:
                // Feedback requires login; a logged-out user is sent to the login screen instead.
                if (!SessionState.loginInfo.isLoggedIn()) {
                    UserApi.startLoginActivity();
                } else {
                    Intent intent = new Intent(getApplicationContext(),
                            FeedbackActivity.class);
                    startActivity(intent);
                    AnalyticsTracker.trackEvent2("P5_click_意见反馈");
                }
                break;
            case R.id.pc_setting_message:
                // Message settings need two logins. Without the app login, the login screen opens.
                // Without the LoginStatus login, BigDataManager fetches a token on a background
                // thread and opens MessageSettingActivity only from its success callback; a
                // failure does nothing.
                if (!SessionState.loginInfo.isLoggedIn()) {
                    UserApi.startLoginActivity();
                } else {
                    if (!LoginStatus.isLoggedIn()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                BigDataManager.withAccessToken(new LoginRequester.LoginCallback() {
                                    @Override
                                    public void onLoginSuccess() {
                                        MessageSettingActivity.start(getActivity());
                                    }

                                    @Override
                                    public void onFailed() {

                                    }
                                });
                            }
                        }).start();
                    } else {
                        MessageSettingActivity.start(getActivity());
                    }
                }
                break;
            case R.id.pc_setting_scadj:
                AnalyticsTracker.trackEvent2("P5_click_随身星际副官");
                AppUtils.openAppOrMarket(v.getContext(), scadjPackage);
                break;
            case R.id.pc_setting_hsapp:
                AnalyticsTracker.trackEvent2("P5_click_随身风暴英雄");
                AppUtils.openAppOrMarket(v.getContext(), hsappPackage);
                break;
            case R.id.pc_setting_meetingstone:
                AnalyticsTracker.trackEvent2("P5_click_随身集合石");
                AppUtils.openAppOrMarket(v.getContext(), meetingstonePackage);
                break;

            default:
                break;
        }
    }

    /**
     * Result codes from togglePush. 1 means enabling succeeded: the preference is stored as "true"
     * and the switch turns on. 2 means enabling failed and the switch goes back to off. 3 means
     * disabling succeeded: "false" is stored and the switch turns off. 4 means disabling failed
     * and the switch goes back to on. The stored value changes only on success.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final String SCKEY = SettingsKeys.sysMsgNotificationKey;
            switch (msg.what) {
                case 1:
                    PrefStore.putString(SCKEY, "true");
                    systemMsgSwitch.setState(true);
                    Toaster.showText(getApplicationContext(), "开启成功");
                    break;
                case 2:
                    systemMsgSwitch.setState(false);
                    Toaster.showText(getApplicationContext(), "开启失败,请检查网络是否开启");
                    break;
                case 3:
                    systemMsgSwitch.setState(false);
                    PrefStore.putString(SCKEY, "false");
                    Toaster.showText(getApplicationContext(), "关闭成功");
                    break;
                case 4:
                    systemMsgSwitch.setState(true);
                    Toaster.showText(getApplicationContext(), "关闭失败,请检查网络是否开启");
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Records a page view each time the screen comes to the foreground, not only on first
        // creation.
        AnalyticsTracker.trackEvent2("P5_page_设置");
    }
}
