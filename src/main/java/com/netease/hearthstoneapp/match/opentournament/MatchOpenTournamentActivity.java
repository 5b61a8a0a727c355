/*
 * Shows one open tournament as two swipeable pages, a schedule page and a "for me" page, with a
 * radio group of tabs kept in step with the pager in both directions. onCreate reads the match
 * bean and starting page from the launching intent, then initViews builds the title bar, both
 * fragments and the pager. The title bar's subscribe action opens a dialog with two options, apply
 * and live. Each option sends a GET request, and handleSubscribeResponse stores a per-user,
 * per-match success flag in PrefStore; the dialog reads that flag to choose which button to show.
 * A back press first walks back through the "for me" page's web view history.
 */
package com.netease.hearthstoneapp.match.opentournament;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.ApiUrls;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.friend.navigation.Navigator;
import com.netease.hearthstoneapp.match.bean.MatchList;

import app.account.SessionState;
import app.util2.AnalyticsTracker;
import app.util2.AppUtils;
import app.util2.NetUtils;
import app.util2.PrefStore;
import app.util2.Toaster;

import java.util.ArrayList;

import ne.sh.utils.commom.base.NeActivity;
import ne.sh.utils.commom.base.NeFragment;
import ne.sh.utils.commom.base.NeViewPagerAdapter;
import ne.sh.utils.view.StrokeRadioButton;

import org.apache.http.Header;
import org.json.JSONObject;

public class MatchOpenTournamentActivity extends NeActivity implements OnClickListener {
    /**
     * Sent as the bnetid query value on both subscribe requests; it starts empty and nothing in
     * this class assigns it.
     */
    public String bnetId = "";

    /**
     * Page index from the intent, 0 when absent; initViews applies it only after the pager and its
     * listener exist.
     */
    private int pagePosition;
    /**
     * Flag keys are prefix + uid + path + match id; for uid "42", match "7" and the apply path
     * this gives "Match_OpenTournament_Subscribe_Flag_42/apply/7".
     */
    private String subscribeFlagPrefix = "Match_OpenTournament_Subscribe_Flag_";

    /**
     * Each path is used twice: it replaces the "*" placeholder in the request URL and forms part
     * of the flag key. Reads and writes must use the same value.
     */
    private final String applyPath = "/apply/";
    private final String livePath = "/live/";

    public static final String PAGE_POSITION_EXTRA = "match_opentournament_page_position";

    public MatchList match;
    public ViewPager pager;
    public TextView titleView;
    public TextView subscribeButton;
    public TextView backButton;
    /**
     * List order fixes the pager indices, 0 for schedule and 1 for mine, which both listeners
     * below rely on.
     */
    private ArrayList<Fragment> fragments;
    private StrokeRadioButton scheduleTab, mineTab;

    public MatchOpenTournamentScheduleFragment scheduleFragment;
    public MatchOpenTournamentForMeFragment mineFragment;

    private String highlightColor = "#a74104";

    private void initViews() {
        // Title bar
        backButton = (TextView) this.findViewById(R.id.mian_title_bar_left_view);
        backButton.setOnClickListener(this);

        titleView = (TextView) this.findViewById(R.id.main_title_bar_title);
        // A launch without a bean leaves match null, so the layout's default title stays.
        if (match != null && match.getName() != null) {
            titleView.setText(match.getName());
        }

        subscribeButton = (TextView) this.findViewById(R.id.mian_title_bar_right_view);
        subscribeButton.setText("订阅");
        subscribeButton.setOnClickListener(this);

        // Hidden at start; onClick only reaches the subscribe dialog through this view.
        subscribeButton.setVisibility(View.GONE);

        // ViewPager
        fragments = new ArrayList<Fragment>();
        scheduleFragment = new MatchOpenTournamentScheduleFragment();
        mineFragment = new MatchOpenTournamentForMeFragment();
        fragments.add(scheduleFragment);
        fragments.add(mineFragment);
        // Starts on schedule to match pager item 0. The checked-change listener keeps it updated
        // afterwards.
        currentFragment = scheduleFragment;

        RadioGroup matchRadioGroup = (RadioGroup) this.findViewById(R.id.match_open_tournament_radiogroup);
        matchRadioGroup.setOnCheckedChangeListener(checkedChangeListener);

        pager = (ViewPager) this.findViewById(R.id.match_open_ViewPager);
        pager.setAdapter(new NeViewPagerAdapter(getSupportFragmentManager(), fragments));
        // A limit of 2 keeps both pages alive, so the mine page's web view survives tab switches.
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener(pageChangeListener);
        pager.setVerticalScrollBarEnabled(false);

        scheduleTab = (StrokeRadioButton) this.findViewById(R.id.match_open_schedule_tab);
        // Styles the schedule tab as selected by hand, because no checked-change event fires for
        // the initial state.
        scheduleTab.setShadowLayer(25, 0.0f, 2.0f, Color.parseColor(highlightColor));
        scheduleTab.setStrokeColor(Color.parseColor(highlightColor));
        scheduleTab.showStroke();
        mineTab = (StrokeRadioButton) this.findViewById(R.id.match_open_mine_tab);
        mineTab.setStrokeColor(Color.parseColor(highlightColor));

        // Runs after the page listener is attached. For position 1, onPageSelected(1) checks
        // mineTab, and that restyles the tabs and updates currentFragment. For 0 nothing changes,
        // and the styling above already applies.
        pager.setCurrentItem(pagePosition);
    }

    /**
     * Parses the body's "msg". Only "success" writes the flag and runs the callback. "invalid",
     * "end" and any other value show a toast. Unparseable JSON, or any exception in the success
     * branch, falls to the generic failure toast.
     */
    private void handleSubscribeResponse(String resultString, String subscribeStatus, String matchId, SubscribeCallback callback) {
        // The request completes asynchronously, so this checks the context before showing any
        // toast.
        if (getApplicationContext() == null) {
            return;
        }
        try {
            JSONObject jObjectP = new JSONObject(resultString);
            String msg = jObjectP.optString("msg");
            switch (msg) {
                case "success":
                    // Writes the key that showSubscribeDialog reads, so the next dialog opens with
                    // the subscribed button showing.
                    PrefStore.putString(subscribeFlagPrefix + SessionState.userProfile.getInformation().getUid() + subscribeStatus + matchId, "success");
                    if (callback != null) {
                        callback.onSubscribed();
                    }
                    Toaster.showText(getApplicationContext(), "" + "订阅成功");
                    break;
                case "invalid":
                    Toaster.showText(getApplicationContext(), "" + "订阅失败，请重新登录后再次尝试");
                    break;
                case "end":
                    Toaster.showText(getApplicationContext(), "订阅已截止");
                    break;
                default:
                    Toaster.showText(getApplicationContext(), "" + "订阅失败，稍后再试");
                    break;
            }
        } catch (Exception e) {
            Toaster.showText(getApplicationContext(), "" + "订阅失败，稍后再试");
            e.printStackTrace();
        }
    }

    /**
     * Each option has a button pair: an action button and an already-done button. The stored flag
     * decides which one becomes visible.
     */
    private void showSubscribeDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // The custom layout is set on the window after show(), so it replaces the dialog's default
        // content.
        dialog.show();
        Window windowDown = dialog.getWindow();
        windowDown.setContentView(R.layout.match_subscribe_alertdialog);
        windowDown.setBackgroundDrawableResource(R.color.transparent);

        final TextView applyButton = (TextView) windowDown.findViewById(R.id.match_subscribe_apply_btn);
        final TextView appliedButton = (TextView) windowDown.findViewById(R.id.match_subscribe_applyed_btn);
        // Reads match, uid and id, so it needs a loaded match and a logged-in profile. onClick
        // only opens the dialog after the login check.
        if (PrefStore.getString(subscribeFlagPrefix + SessionState.userProfile.getInformation().getUid() + applyPath + match.getId()).equals("success")) {
            appliedButton.setVisibility(View.VISIBLE);
        } else {
            applyButton.setVisibility(View.VISIBLE);
        }

        applyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String id = match.getId();
                // For id "7" this is SUBSCRIBE_MATCH_URL + "*7?bnetid=" + bnetId. The call below
                // replaces every "*" in that string with "/apply/".
                String parameter = ApiUrls.SUBSCRIBE_MATCH_URL + "*" + id + "?bnetid=" + bnetId;
                // Disabled until the response arrives, so repeat taps cannot send duplicate
                // requests.
                applyButton.setEnabled(false);
                NetUtils.get(parameter.replace("*", applyPath), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        // Decodes the body with the platform default charset.
                        String resultString = new String(arg2);
                        AnalyticsTracker.trackEvent2("报名订阅数");
                        // The callback runs only on "success". It swaps the visible buttons
                        // without reopening the dialog.
                        handleSubscribeResponse(resultString, applyPath, id, new SubscribeCallback() {
                            @Override
                            public void onSubscribed() {
                                if (applyButton != null) {
                                    applyButton.setVisibility(View.GONE);
                                }
                                if (appliedButton != null) {
                                    appliedButton.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        // Re-enabled whatever the outcome, so the user can retry after an
                        // "invalid" or "end" reply.
                        if (applyButton != null) {
                            applyButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                        // Covers transport or HTTP failures; no flag is written.
                        Toaster.showText(getApplicationContext(), "订阅失败，请检查网络后再试");
                        if (applyButton != null) {
                            applyButton.setEnabled(true);
                        }
                    }
                });
            }
        });

        // The live pair repeats the apply flow with livePath in both the URL and the flag key.
        final TextView liveButton = (TextView) windowDown.findViewById(R.id.match_subscribe_live_btn);
        final TextView livedButton = (TextView) windowDown.findViewById(R.id.match_subscribe_lived_btn);
        if (PrefStore.getString(subscribeFlagPrefix + SessionState.userProfile.getInformation().getUid() + livePath + match.getId()).equals("success")) {
            livedButton.setVisibility(View.VISIBLE);
        } else {
            liveButton.setVisibility(View.VISIBLE);
        }

        liveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String id = match.getId();
                String parameter = ApiUrls.SUBSCRIBE_MATCH_URL + "*" + id + "?bnetid=" + bnetId;
                liveButton.setEnabled(false);
                // Logs the final live subscription URL.
                AppUtils.logDebug(parameter.replace("*", livePath));
                NetUtils.get(parameter.replace("*", livePath), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        String resultString = new String(arg2);
                        AnalyticsTracker.trackEvent2("直播订阅数");
                        handleSubscribeResponse(resultString, livePath, id, new SubscribeCallback() {
                            @Override
                            public void onSubscribed() {
                                if (liveButton != null) {
                                    liveButton.setVisibility(View.GONE);
                                }
                                if (livedButton != null) {
                                    livedButton.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        if (liveButton != null) {
                            liveButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                        Toaster.showText(getApplicationContext(), "订阅失败，请检查网络后再试");
                        if (liveButton != null) {
                            liveButton.setEnabled(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Lets handleSubscribeResponse update the dialog's buttons only after a confirmed success.
     */
    public interface SubscribeCallback {
        void onSubscribed();
    }

    /**
     * Syncs the tabs when the user swipes. Checking a tab triggers checkedChangeListener, whose
     * setCurrentItem targets the page already shown.
     */
    private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            switch (arg0) {
                case 0:
                    scheduleTab.setChecked(true);
                    break;
                case 1:
                    mineTab.setChecked(true);
                    break;
            }
        }
    };

    /**
     * Restyles both tabs, moves the pager and records currentFragment. Ids other than the two tabs
     * are ignored.
     */
    private OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.match_open_schedule_tab:
                    scheduleTab.setShadowLayer(25, 0.0f, 2.0f, Color.parseColor(highlightColor));
                    mineTab.setShadowLayer(25, 0.0f, 2.0f, Color.TRANSPARENT);
                    scheduleTab.showStroke();
                    mineTab.hideStroke();
                    pager.setCurrentItem(0);
                    currentFragment = scheduleFragment;
                    break;
                case R.id.match_open_mine_tab:
                    mineTab.setShadowLayer(25, 0.0f, 2.0f, Color.parseColor(highlightColor));
                    scheduleTab.setShadowLayer(25, 0.0f, 2.0f, Color.TRANSPARENT);
                    mineTab.showStroke();
                    scheduleTab.hideStroke();
                    pager.setCurrentItem(1);
                    currentFragment = mineFragment;
                    break;
            }
        }
    };

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context. A null content leaves
     * out the extra, so match is null in onCreate.
     */
    public static void launch(Context context, MatchList content) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MatchOpenTournamentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (content != null) {
            intent.putExtra("MatchListBean", content);
        }
        context.startActivity(intent);
    }

    /**
     * Same as launch but also passes the starting page. Values other than 0 and 1 are passed on
     * unchecked.
     */
    public static void launchAtPage(Context context, MatchList content, int pagePosition) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MatchOpenTournamentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (content != null) {
            intent.putExtra("MatchListBean", content);
        }
        intent.putExtra(PAGE_POSITION_EXTRA, pagePosition);
        context.startActivity(intent);
    }

    /**
     * Any request code with RESULT_OK reloads the mine page's web view, for example when returning
     * from a screen it opened.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && mineFragment != null) {
            mineFragment.reloadWebView();
        }
    }

    @Override
    public void onBackPressed() {
        // Only when the mine page is current and its web view has history does back step within
        // the web view. Otherwise the activity handles it normally.
        if (getCurrentFragment() == mineFragment && mineFragment != null && mineFragment.webView != null && mineFragment.webView.canGoBack()) {
            mineFragment.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mian_title_bar_left_view:
                finish();
                break;
            case R.id.mian_title_bar_right_view:
                // A logged-out user goes to the login screen instead, because the flag keys and
                // requests need a user profile.
                if (!SessionState.loginInfo.isLoggedIn()) {
                    Navigator.openLogin(getActivity());
                } else {
                    showSubscribeDialog();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match_open_tournament_activity);
        // Both extras must be read before initViews, which uses match for the title and
        // pagePosition for the first page.
        match = (MatchList) getIntent().getSerializableExtra("MatchListBean");
        pagePosition = getIntent().getIntExtra(PAGE_POSITION_EXTRA, 0);
        initViews();
    }

    @Override
    public void onResume() {
        // Counts a page view on every resume, including returns from other screens.
        AnalyticsTracker.trackEvent2("P4_page_公开赛详情");
        super.onResume();
    }

}
