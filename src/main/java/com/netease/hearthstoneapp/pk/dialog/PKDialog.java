/*
 * A two-page popup compares two players: page 0 shows ability data with a spider chart and a list,
 * and page 1 shows achievement data with a list. Each page has a clipped blue bar showing the left
 * player's share of the two players' summed score, plus a winner badge. onCreate wires the views,
 * builds both pages and their dots, and registers a receiver whose broadcasts turn on per-page
 * share flags. The share button captures the current page's scroll view after a short delay and
 * hands the saved image and a matching message to a share activity. The receiver is unregistered
 * in onStop.
 */
package com.netease.hearthstoneapp.pk.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.activity.BigDateShareActivity;
import com.netease.hearthstoneapp.bigdata.ui.SpiderChartView;
import com.netease.hearthstoneapp.pk.bean.IntentAction;
import com.netease.hearthstoneapp.pk.bean.PKAbility;
import com.netease.hearthstoneapp.pk.bean.PKAchievement;
import com.netease.hearthstoneapp.pk.bean.PKData;
import com.netease.hearthstoneapp.pk.bean.PKSpiderData;
import com.netease.hearthstoneapp.pk.pkDataHelper.PkAdpter;
import com.netease.hearthstoneapp.pk.pkDataHelper.AbilityAdapter;
import com.netease.hearthstoneapp.pk.pkDataHelper.AchievementAdapter;

import app.util2.AnalyticsTracker;
import app.util2.Toaster;
import app.util2.ViewUtils;
import app.head.loader.HeadImageLoader;
import share.util.ShareUtils;

import java.util.ArrayList;
import java.util.List;

public class PKDialog extends Dialog implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    private ViewPager viewPager;
    private LinearLayout dotContainer;
    private ImageView[] sliderDots;
    private TextView shareButton;
    private TextView titleText;
    private View rootView;
    private LinearLayout dialogLayout;

    private List<View> pageViews = null;
    private PkAdpter pagerAdapter;

    private AbilityAdapter abilityAdapter;
    private AchievementAdapter achievementAdapter;


    /**
     * Lists taken straight from the data object in the constructor; the adapters and spider chart
     * read them later in initPages.
     */
    private ArrayList<PKAbility> abilities;
    private ArrayList<PKAchievement> achievements;
    private ArrayList<PKSpiderData> scores;

    private ShareReceiver shareReceiver;
    /**
     * The ability page may share at once, while the achievement page waits for its broadcast
     * before share() will capture it.
     */
    private boolean canShareAchievement = false;
    private boolean canShareAbility = true;
    private int abilityProgress;
    private int achievementProgress;
    /**
     * Full scale for both bars, matching the level range of a ClipDrawable, where 0 hides the
     * image and 10000 shows it whole; half of it, 5000, means a draw.
     */
    private int maxProgress = 10000;

    /**
     * Defaults to 0 and is updated only in onPageSelected, so share() treats the dialog as being
     * on the ability page until the user swipes.
     */
    private int currentPage;

    private ScrollView achievementScrollView;
    private ScrollView abilityScrollView;

    private ImageView achievementWatermark;
    private ImageView abilityWatermark;

    private LinearLayout achievementContent;
    private LinearLayout abilityContent;

    private ImageView leftArrow;
    private ImageView rightArrow;
    private PKData data;

    /**
     * Only stores data and the inflater; views are built later in onCreate, so nothing here
     * touches the layout.
     */
    public PKDialog(Context context, PKData data) {
        super(context, R.style.popDialogTheme);
        this.context = context;
        abilities = data.getGamewin();
        achievements = data.getAchievement();
        scores = data.getScore();
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    //初始化滚动点的背景图片
    private void initSliderDots() {
        //根据页数来创建ImageView数组,小点数目与页数相同
        sliderDots = new ImageView[pageViews.size()];
        // Needs pageViews from initPages, so it must run after it; with two pages this makes two
        // dots and selects the first.
        for (int i = 0; i < pageViews.size(); i++) {
            sliderDots[i] = createSliderDot();
            if (i == 0) {
                //第0页的点初始为选中样式
                sliderDots[i].setBackgroundResource(R.drawable.icon_popup_challenge_slider);
            } else {
                sliderDots[i].setBackgroundResource(R.drawable.icon_popup_challenge_slider_bg);
            }
            //每张图片依次放入容器中
            dotContainer.addView(sliderDots[i]);
        }
    }

    /**
     * Uses viewPager from initViews, so initViews must run first. Each page's score fields must be
     * decimal integer strings, or parseInt throws NumberFormatException.
     */
    private void initPages() {
        LayoutInflater li = getLayoutInflater();
        pageViews = new ArrayList<View>();

        View v = li.inflate(R.layout.pk_ability, null);
        View v2 = li.inflate(R.layout.pk_achievement, null);

        pageViews.add(v);
        pageViews.add(v2);

        ListView abilityListView = (ListView) v.findViewById(R.id.pk_ab_listview);
        abilityScrollView = (ScrollView) v.findViewById(R.id.sc_ab);

        abilityContent = (LinearLayout) v.findViewById(R.id.pk_ab_content);
        abilityWatermark = (ImageView) v.findViewById(R.id.watermark_ab);

        SpiderChartView spider = (SpiderChartView) v.findViewById(R.id.pk_spider);
        spider.setValueColors(Color.rgb(0, 12, 255), Color.parseColor("#A9FFA9"));
        spider.setAdapter(scores);
        // For example, ability values 30 and 10 sum to 40, so the progress is 10000 * 30 / 40 =
        // 7500. That fills three quarters of the bar and shows the left winner badge.
        int value1a = Integer.parseInt(data.getAbility1());
        int value2a = Integer.parseInt(data.getAbility2());
        int sum = value1a + value2a;
        // A zero sum would divide by zero, so both players at 0 are treated as a draw at 5000.
        if (sum != 0) {
            abilityProgress = maxProgress * value1a / sum;
        } else {
            //平局
            abilityProgress = maxProgress / 2;
        }
        bindPlayerPanel(v, data, abilityProgress);

        ListView achievementListView = (ListView) v2.findViewById(R.id.pk_ac_listview);
        achievementScrollView = (ScrollView) v2.findViewById(R.id.sc_ac);
        achievementContent = (LinearLayout) v2.findViewById(R.id.pk_ac_content);
        achievementWatermark = (ImageView) v2.findViewById(R.id.watermark_ac);

        // Same split as the ability page but from the achievement scores, so the two pages can
        // show different winners.
        int value1ac = Integer.parseInt(data.getAchieve1());
        int value2ac = Integer.parseInt(data.getAchieve2());
        int sumAc = value1ac + value2ac;
        if (sumAc != 0) {
            achievementProgress = maxProgress * value1ac / sumAc;
        } else {
            //平局
            achievementProgress = maxProgress / 2;
        }
        bindPlayerPanel(v2, data, achievementProgress);

        // Both page views go to the pager adapter, in order, so pager position 0 is ability and 1
        // is achievement; onClick, onPageSelected and share() rely on this order.
        pagerAdapter = new PkAdpter(getContext(), pageViews);

        abilityAdapter = new AbilityAdapter(abilities, getContext());
        achievementAdapter = new AchievementAdapter(achievements, getContext());

        viewPager.setAdapter(pagerAdapter);
        achievementListView.setAdapter(achievementAdapter);
        abilityListView.setAdapter(abilityAdapter);

    }

    //构造一个单独的滚动点
    private ImageView createSliderDot() {
        ImageView image = new ImageView(context);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewUtils.dpToPx(12.0f), ViewUtils.dpToPx(12.0f));
        layoutParams.setMargins(ViewUtils.dpToPx(2.5f), 0, ViewUtils.dpToPx(2.5f), ViewUtils.dpToPx(0.0f));
        image.setLayoutParams(layoutParams);
        return image;
    }

    //注册广播
    private void registerShareReceiver() {
        shareReceiver = new ShareReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // These two actions are the only ones handled; each one enables sharing for one page in
        // ShareReceiver.
        intentFilter.addAction(IntentAction.abliCanShare);
        intentFilter.addAction(IntentAction.acheCanShare);
        context.registerReceiver(shareReceiver, intentFilter);
    }

    //初始化View
    private void initViews() {
        // All lookups are on rootView, so this needs the content view inflated in onCreate first.
        dialogLayout = (LinearLayout) rootView.findViewById(R.id.pk_dialog_layout);
        dotContainer = (LinearLayout) rootView.findViewById(R.id.pkviewGroup);
        viewPager = (ViewPager) rootView.findViewById(R.id.pkpages);
        viewPager.addOnPageChangeListener(this);
        shareButton = (TextView) rootView.findViewById(R.id.pk_share);
        shareButton.setOnClickListener(this);
        titleText = (TextView) rootView.findViewById(R.id.pk_title);
        leftArrow = (ImageView) rootView.findViewById(R.id.pk_title_arrow_left);
        leftArrow.setOnClickListener(this);
        rightArrow = (ImageView) rootView.findViewById(R.id.pk_title_arrow_right);
        rightArrow.setOnClickListener(this);
    }

    //绑定数据
    private void bindPlayerPanel(View pkView, PKData data, int blueProgress) {
        //绑定头像
        ImageView leftHeader = (ImageView) pkView.findViewById(R.id.pk_left_player_header_image);

        // Icon fields are parsed with Integer.valueOf, so a non-numeric icon string throws
        // NumberFormatException here.
        HeadImageLoader.getInstance().displayHead(context, leftHeader,
                Integer.valueOf(data.getIcon1()),
                data.getUid1(), false, null);
        ImageView rightHeader = (ImageView) pkView.findViewById(R.id.pk_right_player_header_image);
        HeadImageLoader.getInstance().displayHead(context, rightHeader,
                Integer.valueOf(data.getIcon2()),
                data.getUid2(), false, null);
        //绑定昵称
        TextView leftName = (TextView) pkView.findViewById(R.id.pk_left_player_name);
        // Only the text before the first '#' is shown; a tag without '#' is shown whole.
        leftName.setText(data.getBtg1().split("#")[0]);
        TextView rightName = (TextView) pkView.findViewById(R.id.pk_right_player_name);
        rightName.setText(data.getBtg2().split("#")[0]);

        //绑定进度条并显示胜者标识
        ImageView blueProgressView = (ImageView) pkView.findViewById(R.id.pk_progress_blue);
        // The layout's drawable must be a ClipDrawable or this cast throws ClassCastException.
        ClipDrawable drawable = (ClipDrawable) blueProgressView.getDrawable();
        drawable.setLevel(blueProgress);
        ImageView leftWin = (ImageView) pkView.findViewById(R.id.pk_left_player_winner);
        ImageView rightWin = (ImageView) pkView.findViewById(R.id.pk_right_player_winner);
        // At exactly 5000 neither branch runs, so a draw leaves both badges as the layout sets
        // them.
        if (blueProgress > maxProgress / 2) {
            leftWin.setVisibility(View.VISIBLE);
        } else if (blueProgress < maxProgress / 2) {
            rightWin.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Picks the page by currentPage and builds the message from that page's progress: above 5000
     * the left player won, at 5000 it is even, below it lost.
     */
    private void share() {
        AnalyticsTracker.trackEvent2("P5_click_比一比分享数");

        // Blocks repeat taps while a capture is pending; every branch for pages 0 and 1 then
        // dismisses the dialog.
        shareButton.setClickable(false);

        String leftName = data.getBtg1().split("#")[0];
        String rightName = data.getBtg2().split("#")[0];

        switch (currentPage) {
            case 0:
                if (canShareAbility) {
                    Toaster.showText(getContext(), "正在生成图片，请耐心等候");

                    AnalyticsTracker.trackEvent2("比一比能力分享数");

                    final String shareMessage;
                    if (abilityProgress > maxProgress / 2) {
                        shareMessage = leftName + "在炉石大数据pk中击败了"+rightName+"，6666！快来【随身炉石传说】挑战我吧～";
                    } else if (abilityProgress == maxProgress / 2) {
                        shareMessage = leftName + "在炉石大数据pk中和"+rightName+"旗鼓相当，这波不亏！快来【随身炉石传说】挑战我吧～";
                    } else {
                        shareMessage = leftName + "的炉石大数据在和"+rightName+"pk中战败了，我选择死亡！快来【随身炉石传说】挑战我吧～";

                    }
                    // The share background, watermark shown and dots hidden are set only for the
                    // capture and are undone inside the delayed task.
                    abilityContent.setBackgroundResource(R.drawable.bg_popup_general_challenge_share);

                    abilityWatermark.setVisibility(View.VISIBLE);
                    dotContainer.setVisibility(View.GONE);

                    // The Handler posts to the thread that calls share(), the UI thread via
                    // onClick. The 500 ms delay lets the view redraw with its share styling before
                    // captureView takes the bitmap.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap viewBitmap = ShareUtils.captureView(abilityScrollView, false);
                            abilityWatermark.setVisibility(View.GONE);
                            dotContainer.setVisibility(View.VISIBLE);
                            abilityContent.setBackgroundDrawable(null);
                            // Styling is restored before the file is saved, because the bitmap has
                            // already been taken.
                            String path = ShareUtils.saveTempImage(context, viewBitmap);

                            Intent intent = new Intent(getContext(),
                                    BigDateShareActivity.class);
                            intent.putExtra("path", path);
                            intent.putExtra("shareContent", shareMessage);
                            // The message is passed under both keys; no separate link is sent.
                            intent.putExtra("shareUrl", shareMessage);
                            intent.putExtra("name", "比一比");
                            context.startActivity(intent);
                            dismiss();
                        }
                    }, 500);

                } else {
                    // Sharing is not yet allowed for this page, so the user is told to retry and
                    // the dialog closes without capturing.
                    Toast.makeText(getContext(), "图片加载中，请稍后再试", Toast.LENGTH_LONG).show();
                    dismiss();
                }
                break;
            case 1:
                if (canShareAchievement) {
                    Toaster.showText(getContext(), "正在生成图片，请耐心等候");

                    AnalyticsTracker.trackEvent2("比一比成就分享数");

                    final String shareMessage;
                    if (achievementProgress > maxProgress / 2) {
                        shareMessage = leftName + "在炉石大数据pk中击败了"+rightName+"，6666！快来【随身炉石传说】挑战我吧～";
                    } else if (achievementProgress == maxProgress / 2) {
                        shareMessage = leftName + "在炉石大数据pk中和"+rightName+"旗鼓相当，这波不亏！快来【随身炉石传说】挑战我吧～";
                    } else {
                        shareMessage = leftName + "的炉石大数据在和"+rightName+"pk中战败了，我选择死亡！快来【随身炉石传说】挑战我吧～";

                    }

                    // Same capture steps as the ability page, but on the achievement scroll view
                    // and its own watermark and content.
                    achievementWatermark.setVisibility(View.VISIBLE);
                    dotContainer.setVisibility(View.GONE);
                    achievementContent.setBackgroundResource(R.drawable.bg_popup_general_challenge_share);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap viewBitmap = ShareUtils.captureView(achievementScrollView, false);
                            achievementWatermark.setVisibility(View.GONE);
                            dotContainer.setVisibility(View.VISIBLE);
                            achievementContent.setBackgroundDrawable(null);
                            String path = ShareUtils.saveTempImage(context, viewBitmap);

                            Intent intent = new Intent(getContext(),
                                    BigDateShareActivity.class);
                            intent.putExtra("path", path);
                            intent.putExtra("shareContent", shareMessage);
                            intent.putExtra("shareUrl", shareMessage);
                            intent.putExtra("name", "比一比");
                            context.startActivity(intent);
                            dismiss();
                        }
                    }, 500);

                } else {
                    Toast.makeText(getContext(), "图片加载中，请稍后再试", Toast.LENGTH_LONG).show();
                    dismiss();
                }
                break;
        }
    }

    /**
     * The null check covers a stop before registerShareReceiver ran, when there is nothing to
     * unregister.
     */
    private void unregisterShareReceiver() {
        if (shareReceiver != null) {
            context.unregisterReceiver(shareReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pk_share:
                share();
                break;
            case R.id.pk_title_arrow_left:
                // The arrows jump straight to a fixed page; the title, dots and arrow visibility
                // then change in onPageSelected.
                viewPager.setCurrentItem(0);
                break;
            case R.id.pk_title_arrow_right:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.pk_main, null);
        setContentView(rootView);
        // Transparent window background, so only the inflated layout's own drawables show around
        // the dialog.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // The order matters: views first, then pages that use viewPager, then dots that count
        // pageViews, and the receiver last.
        initViews();
        initPages();
        initSliderDots();
        registerShareReceiver();

        AnalyticsTracker.trackOnce(getContext(), "P5_view_比一比");

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Recorded so share() knows which page to capture.
        currentPage = position;
        // Exactly one dot, the selected one, gets the highlighted image; all others get the plain
        // background.
        for (int i = 0; i < sliderDots.length; i++) {
            if (position != i) {
                sliderDots[i].setBackgroundResource(R.drawable.icon_popup_challenge_slider_bg);
            } else {
                sliderDots[position].setBackgroundResource(R.drawable.icon_popup_challenge_slider);
            }
        }
        switch (position) {
            case 0:
                //能力
                titleText.setText("能力");
                // On the first page only the right arrow shows, and on the second only the left.
                // This is not called for the initial page, so its first state comes from the
                // layout.
                leftArrow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.VISIBLE);
                break;
            case 1:
                //成就
                titleText.setText("成就");
                rightArrow.setVisibility(View.GONE);
                leftArrow.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A dialog's onStop runs when it is dismissed, so this detaches the receiver whether the
        // dialog closes through share() or otherwise.
        unregisterShareReceiver();
    }


    /**
     * Called on the main thread, as registerReceiver was used without a handler. The flags it
     * writes are read in share() on the same thread, and it only ever sets them to true.
     */
    private class ShareReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(IntentAction.abliCanShare)) {
                canShareAbility = true;
            } else if (action.equals(IntentAction.acheCanShare)) {
                canShareAchievement = true;
            }
        }
    }

}
