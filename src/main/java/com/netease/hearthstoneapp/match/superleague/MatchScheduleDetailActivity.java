/*
 * Shows the full detail page for one match handed over as a serialized extra: team header,
 * subscribe toggle, intro text, each team's picks and bans, a per-game result list, and either a
 * live entry or a row of recorded videos. onCreate reads the match and its flag type, then runs
 * initViews, addSequenceList and setupScrollListener in that order, and each of them reads the
 * fields set before it. Clicks on a video thumbnail or the live area go through playVideo, which
 * splits the address and opens the full-screen player. Analytics event names are chosen by
 * matchFlagType, and only the values "0" and "1" send anything.
 */
package com.netease.hearthstoneapp.match.superleague;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.match.database.MatchApi;
import com.netease.hearthstoneapp.match.bean.MatchGameVideo;
import com.netease.hearthstoneapp.match.bean.MatchScheduleChild;
import com.netease.hearthstoneapp.match.bean.MatchSequence;
import com.netease.hearthstoneapp.video.videomodel.VideoFullPlayActivity;

import app.util2.AnalyticsTracker;
import app.util2.TextHelper;
import app.util2.ViewUtils;

import java.util.ArrayList;

import ne.sh.utils.commom.base.NeActivity;
import ne.sh.utils.view.StrokeTextView;

public class MatchScheduleDetailActivity extends NeActivity implements View.OnClickListener {

    /**
     * Assigned once in onCreate from the "match_detail_flag" extra; every other method reads it,
     * so none of them may run before that assignment.
     */
    private MatchScheduleChild matchSchedule;
    /**
     * Copied from the match in initViews and read again by the live click handler; it may be null
     * or empty, which playVideo passes straight through.
     */
    private String liveUrl;

    private TextView subscribeButton;
    /**
     * Starts as an empty string so the equals checks have a non-null receiver; onCreate replaces
     * it with the match's flag type before any listener is attached.
     */
    private String matchFlagType = "";
    /**
     * Kept as a field, like liveLayout, because the scroll listener checks whether these sections
     * are on screen long after initViews returns.
     */
    private LinearLayout watchVideoLayout;
    private LinearLayout liveLayout;
    /**
     * Both option sets are built in onCreate before initViews runs, because addBanImages,
     * addSequenceList and addVideoList pass them to the image loader.
     */
    private DisplayImageOptions classIconOptions;
    private DisplayImageOptions videoCoverOptions;

    private void initViews() {
        TextView titleTV = (TextView) findViewById(R.id.main_title_bar_title);
        titleTV.setText("比赛详情");

        TextView backTV = (TextView) findViewById(R.id.mian_title_bar_left_view);
        backTV.setOnClickListener(this);

        // The button starts hidden, and its label reflects the current subscription so that
        // onClick can flip the state and the text together.
        subscribeButton = (TextView) findViewById(R.id.mian_title_bar_right_view);
        subscribeButton.setVisibility(View.GONE);
        subscribeButton.setOnClickListener(this);
        if (MatchApi.isSubscribed(getApplicationContext(), matchSchedule)) {
            subscribeButton.setText(R.string.match_subscribing);
        } else {
            subscribeButton.setText(R.string.match_subscribe);
        }

        // The intro block is made visible only when there is intro text; otherwise it keeps the
        // visibility it has in the layout file.
        LinearLayout settedLayout = (LinearLayout) findViewById(R.id.match_schedule_detail_info_layout);
        String matchSeted = matchSchedule.getMatch_intro();
        if (!TextUtils.isEmpty(matchSeted)) {
            settedLayout.setVisibility(View.VISIBLE);
            TextView matchSetedView = (TextView) findViewById(R.id.match_schedule_detail_info);
            matchSetedView.setText(matchSeted);
        }

        // Kept as a string here and parsed below as epoch milliseconds, to compare it with the
        // system clock.
        String matchKickOff = matchSchedule.getMatch_kickoff();

        //头部内容
        ImageView headLeftAvatar = (ImageView) findViewById(R.id.match_left_team_avatar);
        ImageView headLeftCountry = (ImageView) findViewById(R.id.match_left_team_country);
        TextView headLeftTeamName = (TextView) findViewById(R.id.match_left_team_name);

        ImageView headRightAvatar = (ImageView) findViewById(R.id.match_right_team_avatar);
        ImageView headRightCountry = (ImageView) findViewById(R.id.match_right_team_country);
        TextView headRightTeamName = (TextView) findViewById(R.id.match_right_team_name);

        StrokeTextView headScore = (StrokeTextView) findViewById(R.id.match_score);
        TextView headBeginTime = (TextView) findViewById(R.id.match_begin_time_and_name);
        TextView headState = (TextView) findViewById(R.id.match_state);
        TextView headRecorded = (TextView) findViewById(R.id.match_video_label);
        TextView headVideoSubscribe = (TextView) findViewById(R.id.match_video_subscibe);
        ImageView hotImage = (ImageView) findViewById(R.id.match_hot_symbol);

        String matchState = matchSchedule.getMatch_status();
        liveUrl = matchSchedule.getMatch_liveurl();
        ArrayList<MatchGameVideo> videoList = matchSchedule.getMatchGameVideos();

        // Fills the state label, recorded label, video-subscribe label, score, start time and
        // subscribe button from the match data.
        MatchApi.bindStatus(false,
                null,
                matchSchedule,
                headState,
                headRecorded,
                headVideoSubscribe,
                headScore,
                headBeginTime,
                subscribeButton,
                null);

        DisplayImageOptions normalOption = app.util2.ImageLoader.getRoundedOptions(R.drawable.bg_general_head_default_2);
        // RGB_565 stores each pixel in two bytes instead of four and drops alpha, which halves the
        // memory for these cached images.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        MatchApi.bindTeams(matchSchedule, normalOption, options,
                headLeftAvatar,
                headRightAvatar,
                headLeftCountry,
                headRightCountry,
                headLeftTeamName,
                headRightTeamName);
        watchVideoLayout = (LinearLayout) findViewById(R.id.match_schedule_detail_btn_watch_video_layout);
        liveLayout = (LinearLayout) findViewById(R.id.match_open_schedule_live_layout);
        liveLayout.setOnClickListener(this);
        TextView watchVideoButton = (TextView) findViewById(R.id.match_schedule_detail_btn_watch_video);

        // Status "0" can show the live entry and status "1" can show the recorded videos; any
        // other status, or a null one, leaves both hidden. For "0" with kickoff 1000 the entry
        // appears when now is 1500 but stays hidden when now is 900.
        if (matchState != null) {
            if (matchState.equals("0")) {
                if (!TextUtils.isEmpty(liveUrl) && !TextUtils.isEmpty(matchKickOff)) {
                    long now = System.currentTimeMillis();
                    long kickoffTime = Long.valueOf(matchKickOff);
                    if (now >= kickoffTime) {
                        liveLayout.setVisibility(View.VISIBLE);
                        // The watch-video button is turned on for both the live case and the
                        // recorded case.
                        watchVideoButton.setVisibility(View.VISIBLE);
                    }
                }
            } else if (matchState.equals("1")) {
                if (videoList.size() > 0) {
                    watchVideoLayout.setVisibility(View.VISIBLE);
                    watchVideoButton.setVisibility(View.VISIBLE);
                    // Thumbnails are added only once the list is known to be non-empty, so an
                    // empty list leaves the video section hidden.
                    addVideoList(videoList);
                }
            }
        }
    }

    /**
     * Lays hero icons into rows of three inside banContainer, with the selected heroes first and
     * then the banned ones, each banned one topped with a ban mark. The index runs on across both
     * loops, so bans keep filling the last row of picks. For example, 4 picks and 2 bans give row
     * one with picks 0 to 2, and row two with pick 3 and both bans.
     */
    private void addBanImages(ArrayList<String> list, ArrayList<String> selectedList, LinearLayout banContainer) {
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One params object is shared by every frame: 5dp left, right and bottom margins and no
        // top margin.
        rowParams.setMargins(ViewUtils.dpToPx(5.0F), 0, ViewUtils.dpToPx(5.0F), ViewUtils.dpToPx(5.0F));
        LinearLayout currentRow = null;
        int index = 0;

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewUtils.dpToPx(36.0F), ViewUtils.dpToPx(36.0F));
        // Centres the ban mark inside the frame that holds the 36dp hero icon.
        FrameLayout.LayoutParams fs = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        fs.gravity = Gravity.CENTER;

        for (String url : selectedList) {
            String imageUrl = MatchApi.getHeroImage(url);
            FrameLayout fl = new FrameLayout(getApplicationContext());
            fl.setLayoutParams(rowParams);

            ImageView iv = new ImageView(getApplicationContext());
            iv.setLayoutParams(imageParams);
            ImageLoader.getInstance().displayImage(imageUrl, iv, classIconOptions);
            fl.addView(iv);

            // The index starts at 0, so the first icon always creates a row, and currentRow is
            // therefore set before any else branch uses it.
            if (index % 3 == 0) { // 每排3个
                currentRow = new LinearLayout(getApplicationContext());
                currentRow.setOrientation(LinearLayout.HORIZONTAL);
                currentRow.addView(fl);
                banContainer.addView(currentRow);
            } else {
                currentRow.addView(fl);
            }

            index++;
        }

        // The index is not reset here, so bans continue the row count left by the picks.
        for (String url : list) {
            String imageUrl = MatchApi.getHeroImage(url);
            FrameLayout fl = new FrameLayout(getApplicationContext());
            fl.setLayoutParams(rowParams);

            ImageView iv = new ImageView(getApplicationContext());
            iv.setLayoutParams(imageParams);
            ImageLoader.getInstance().displayImage(imageUrl, iv, classIconOptions);
            fl.addView(iv);

            ImageView banIv = new ImageView(getApplicationContext());
            banIv.setLayoutParams(fs);
            banIv.setBackgroundResource(R.drawable.icon_esports_ban);
            // The mark is added after the hero image, so it is drawn on top of it.
            fl.addView(banIv);

            if (index % 3 == 0) { // 每排3个
                currentRow = new LinearLayout(getApplicationContext());
                currentRow.setOrientation(LinearLayout.HORIZONTAL);
                currentRow.addView(fl);
                banContainer.addView(currentRow);
            } else {
                currentRow.addView(fl);
            }

            index++;
        }
    }

    /**
     * Fills the left and right pick/ban grids, hides the whole pick/ban section when all four
     * lists are empty, then adds one inflated row per game with the two heroes and a win marker.
     */
    private void addSequenceList() {
        if (matchSchedule != null) {
            ArrayList<String> ban_list = matchSchedule.getMatch_left_team_ban_list();
            ArrayList<String> role_list = matchSchedule.getMatch_left_team_role_selected_list();
            LinearLayout leftBanContainer = (LinearLayout) findViewById(R.id.match_schedule_detail_left_selected_ban_list_image);
            addBanImages(ban_list, role_list, leftBanContainer);

            ArrayList<String> rightBanList = matchSchedule.getMatch_right_team_ban_list();
            ArrayList<String> rightRoleList = matchSchedule.getMatch_right_team_role_selected_list();
            LinearLayout rightBanContainer = (LinearLayout) findViewById(R.id.match_schedule_detail_right_selected_ban_list_image);
            addBanImages(rightBanList, rightRoleList, rightBanContainer);

            LinearLayout banLayout = (LinearLayout) findViewById(R.id.match_schedule_detail_schedule_layout);
            // Each grid has already been filled by now; an empty list simply adds no rows, so this
            // check only decides whether the section frame itself is shown.
            if (ban_list.size() <= 0 && role_list.size() <= 0
                    && rightBanList.size() <= 0 && rightRoleList.size() <= 0) {
                banLayout.setVisibility(View.GONE);
            }

            ArrayList<MatchSequence> list = matchSchedule.getMatch_sequence_list();
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.match_schedule_detail_sequence_layout);
            for (MatchSequence match : list) {
                // Inflating with a null parent drops the root element's layout_* attributes, so
                // the row gets the container's default layout params when it is added.
                View v = getLayoutInflater().inflate(R.layout.match_sequence_list_item, null);
                TextView round = (TextView) v.findViewById(R.id.match_schedule_detail_sequence_round);
                Drawable drawable = getResources().getDrawable(R.drawable.icon_esports_sword);
                // setCompoundDrawables draws the drawable at its own bounds, so without these
                // bounds the sword icon would have zero size and stay invisible.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                round.setCompoundDrawables(null, null, null, drawable);
                round.setCompoundDrawablePadding(ViewUtils.dpToPx(5.0F));
                // Builds the round label from the game's round value, for example round 2 gives
                // "第2局".
                round.setText("第" + match.getMatch_round() + "局");
                round.setTextColor(0xFFFFFFFF);
                round.setTextSize(12);
                round.setGravity(Gravity.CENTER_HORIZONTAL);

                ImageView leftHeroBg = (ImageView) v.findViewById(R.id.match_schedule_detail_left_hero_bg);
                ImageView rightHeroBg = (ImageView) v.findViewById(R.id.match_schedule_detail_right_hero_bg);
                ImageView leftImage = (ImageView) v.findViewById(R.id.match_schedule_detail_left_img);
                ImageView leftImageMask = (ImageView) v.findViewById(R.id.match_schedule_detail_left_img_mark);
                ImageView rightImage = (ImageView) v.findViewById(R.id.match_schedule_detail_right_img);
                ImageView rightImageMask = (ImageView) v.findViewById(R.id.match_schedule_detail_right_img_mark);
                ImageView winImageLeft = (ImageView) v.findViewById(R.id.match_schedule_detail_left_img_win);
                ImageView winImageRight = (ImageView) v.findViewById(R.id.match_schedule_detail_right_img_win);
                String leftRole = match.getMatch_left_role_selected();
                String leftResult = match.getMatch_left_result();
                String rightRole = match.getMatch_right_role_selected();
                String rightResult = match.getMatch_right_result();
                ImageLoader.getInstance().displayImage(MatchApi.getHeroImage(leftRole), leftImage, classIconOptions);
                ImageLoader.getInstance().displayImage(MatchApi.getHeroImage(rightRole), rightImage, classIconOptions);
                MatchApi.setLeftHeroBackground(leftHeroBg, leftRole);
                MatchApi.setRightHeroBackground(rightHeroBg, rightRole);
                // Results are compared as integers only when both sides are non-blank. For left
                // "2" and right "1", the left hero gets the highlight and the win badge. Equal
                // results mark neither side.
                if (!TextHelper.isBlank(leftResult) && !TextHelper.isBlank(rightResult)) {
                    if (Integer.valueOf(leftResult) > Integer.valueOf(rightResult)) {
                        leftImageMask.setBackgroundResource(R.drawable.bg_esports_class);
                        winImageLeft.setVisibility(View.VISIBLE);
                    } else if (Integer.valueOf(leftResult) < Integer.valueOf(rightResult)) {
                        rightImageMask.setBackgroundResource(R.drawable.bg_esports_class);
                        winImageRight.setVisibility(View.VISIBLE);
                    }
                }

                linearLayout.addView(v);
            }
        }
    }

    /**
     * Adds one 111x65dp thumbnail per video, each with its cover cropped to fill the frame and a
     * small numbered badge in the bottom end corner. A click plays the video whose address is
     * stored in that frame's tag.
     */
    private void addVideoList(ArrayList<MatchGameVideo> list) {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.match_schedule_detail_video_list);

        LinearLayout.LayoutParams fparams = new LinearLayout.LayoutParams(ViewUtils.dpToPx(111.0F), ViewUtils.dpToPx(65.0F));
        fparams.setMargins(ViewUtils.dpToPx(0.0F), ViewUtils.dpToPx(0.0F), ViewUtils.dpToPx(5.0F), ViewUtils.dpToPx(0.0F));

        FrameLayout.LayoutParams iparams = new FrameLayout.LayoutParams(ViewUtils.dpToPx(22.0F), ViewUtils.dpToPx(15.0F));
        iparams.gravity = Gravity.BOTTOM | Gravity.END;

        FrameLayout.LayoutParams iivparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        int i = 0;
        for (final MatchGameVideo video : list) {
            // Incremented before use, so the badges read 1, 2, 3 in list order.
            i++;
            FrameLayout fl = new FrameLayout(getApplicationContext());
            fl.setLayoutParams(fparams);
            // The listener reads the address back from the clicked view's tag, so each frame plays
            // its own video even though one listener class serves them all.
            fl.setTag(video.getVideo_url());

            // This is the cover image address; the click handler declares its own url, which is
            // the video address taken from the tag.
            final String url = video.getImg_url();

            ImageView iiv = new ImageView(getApplicationContext());
            iiv.setLayoutParams(iivparams);
            iiv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(url, iiv, videoCoverOptions);
            fl.addView(iiv);

            TextView iv = new TextView(getApplicationContext());
            ViewUtils.applyAppTypeface(iv);
            iv.setLayoutParams(iparams);
            iv.setText(String.valueOf(i));
            iv.setGravity(Gravity.CENTER);
            iv.setTextSize(9);
            iv.setTextColor(0xFFFFFFFF);
            iv.setBackgroundResource(R.drawable.match_label_movie);

            fl.addView(iv);
            linearLayout.addView(fl);
            fl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = (String) v.getTag();
                    playVideo(url, false);
                    // The flag is read when the click happens, not when the frame is built.
                    if (matchFlagType.equals("1")) {
                        AnalyticsTracker.trackEvent2("P4_click_超级联赛视频");
                    } else if (matchFlagType.equals("0")) {
                        AnalyticsTracker.trackEvent2("P4_click_公开赛视频");
                    }

                }
            });
        }
    }

    /**
     * Tracks when the video and live sections scroll into view. The posted runnable runs after
     * layout, and by then the listener below is already registered; scrolling to 1 and back to 0
     * fires a scroll-changed callback, so sections that are on screen from the start are counted
     * without the user scrolling.
     */
    private void setupScrollListener() {
        final ScrollView scrollView = (ScrollView) findViewById(R.id.match_schedule_detail_scrollView);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 1);
                scrollView.scrollTo(0, 0);
            }
        });

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                Rect scrollBounds = new Rect();
                // The scroll view's hit rectangle serves only as a scratch rectangle;
                // getLocalVisibleRect overwrites it and returns whether any part of the section is
                // visible.
                scrollView.getHitRect(scrollBounds);
                // A GONE section has no size, so it reports as not visible and sends no event.
                if (watchVideoLayout.getLocalVisibleRect(scrollBounds)) {
                    if (matchFlagType.equals("0")) {
                        AnalyticsTracker.trackOnce(getActivity(), "P4_view_公开赛视频");
                    } else if (matchFlagType.equals("1")) {
                        AnalyticsTracker.trackOnce(getActivity(), "P4_view_超级联赛视频");
                    }
                }

                if (liveLayout.getLocalVisibleRect(scrollBounds)) {
                    // Only flag "1" sends a view event for the live section.
                    if (matchFlagType.equals("1")) {
                        AnalyticsTracker.trackOnce(getActivity(), "P4_view_超级联赛直播");
                    }
                }
            }
        });
    }

    /**
     * Does nothing when either argument is null. FLAG_ACTIVITY_NEW_TASK lets a non-activity
     * context start this page, and the extra key must match the one onCreate reads.
     */
    public static void start(Context context, MatchScheduleChild child) {
        if (context == null || child == null) {
            return;
        }
        Intent intent = new Intent(context, MatchScheduleDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("match_detail_flag", child);
        context.startActivity(intent);
    }

    private void playVideo(String videoUrl, boolean isLive) {
        String mediaTitle = "";
        // 链接中 "?id=" 之后的部分单独传入，之前的部分作为播放地址
        if (videoUrl != null && videoUrl.contains("?id=")) {
            // The 4 skips the four characters of "?id=", so "path/v?id=42" gives the title "42"
            // and the address "path/v". With a null or id-free address the title stays empty.
            mediaTitle = videoUrl.substring(videoUrl.indexOf("?id=") + 4);
            videoUrl = videoUrl.substring(0, videoUrl.indexOf("?id="));
        }
        VideoFullPlayActivity.startLivePlay(this.getApplicationContext(), videoUrl, mediaTitle, isLive);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Image options are built before initViews, and the flag type is read before any listener
        // that uses it is attached.
        setContentView(R.layout.match_schedule_detail_activity);
        classIconOptions = app.util2.ImageLoader.getRoundedOptions(R.drawable.game_detail_pic_classicon_default);
        videoCoverOptions = app.util2.ImageLoader.getRoundedOptions(R.drawable.bg_video_list_pic);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The match must have been stored with start, because the extras and the key are read
        // without a fallback.
        matchSchedule = (MatchScheduleChild) bundle.getSerializable("match_detail_flag");

        matchFlagType = matchSchedule.getMatch_flag_type();
        initViews();
        addSequenceList();
        setupScrollListener();
    }

    @Override
    public void onResume() {
        // Sends the page event on every resume, including a return from the player.
        AnalyticsTracker.trackEvent2("P4_page_对阵详情");
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mian_title_bar_left_view:
                onBackPressed();
                break;
            case R.id.mian_title_bar_right_view:
                // The subscription is checked again on each click instead of being cached, so the
                // toggle follows the stored state even if it changed elsewhere.
                if (MatchApi.isSubscribed(getApplicationContext(), matchSchedule)) {
                    MatchApi.cancelSubscribe(v.getContext(), matchSchedule);
                    subscribeButton.setText(R.string.match_subscribe);
                } else {
                    MatchApi.subscribe(v.getContext(), null, matchSchedule);
                    subscribeButton.setText(R.string.match_subscribing);
                }
                // Sent after either change so receivers registered for this action can refresh
                // their subscription display.
                sendBroadcast(new Intent("match_refresh_subscibe_boastcast"));
                break;
            case R.id.match_open_schedule_live_layout:
                if (matchFlagType.equals("1")) {
                    AnalyticsTracker.trackEvent2("P4_click_超级联赛直播");
                }
                // Opens the player in live mode with the address saved in initViews.
                playVideo(liveUrl, true);
                break;
            default:
                break;
        }
    }

}
