/*
 * Shows modal achievement and statistics popups for the big-data screens, and can turn any of them
 * into a captured image handed to BigDateShareActivity for sharing. A typical chain starts at
 * showAchievements or showStatisticsUpdate. Closing the statistics popup calls
 * prepareAchievements, which filters the new achievements into achievementList and shows its head.
 * Each dismissal through the next button or a cancel removes the head and shows the following
 * entry until the list is empty. The view fields are shared: each show method reassigns them from
 * its own window, then bindShareButtons wires the confirm and share buttons to them, so that call
 * must follow the lookups.
 */
package com.netease.hearthstoneapp.bigdatashare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.activity.BigDateShareActivity;
import com.netease.hearthstoneapp.bigdata.bean.Achievement;
import com.netease.hearthstoneapp.bigdata.bean.NewAchievements;
import com.netease.hearthstoneapp.bigdata.bean.Statistic;
import com.netease.hearthstoneapp.bigdata.loader.BigDataManager;

import app.account.SessionState;
import share.util.ShareUtils;

import app.util2.AnalyticsTracker;
import app.util2.ResourceUtils;
import app.util2.TextHelper;
import app.util2.Toaster;
import app.util2.ViewUtils;

import java.util.List;

/**
 * One instance holds the owning Activity, the achievement queue and the last rank; the dialogs it
 * creates are kept only as locals and inside listener closures.
 */
public class BigDataShareDialog {

    private TextView gloryNameView;
    private TextView gloryDesView;
    private TextView shareView;
    private TextView confirmView;
    private LinearLayout shareButtonLayout;
    private TextView gloryNumView;
    private TextView userNumberView;
    private ImageView achievementImage;
    private RelativeLayout watermarkLayout;

    /**
     * Static, so one share click blocks further share clicks in every instance; bindShareButtons
     * sets it to false when a share starts.
     */
    public static boolean canShare = true;// 避免重复点击

    private Activity activity;

    /**
     * Queue of achievements still to show, with index 0 being the one on screen; it stays null
     * until prepareAchievements runs, and showNextAchievement removes the head as the user moves
     * on.
     */
    private List<Achievement> achievementList;

    /**
     * Percent figure shown on the queued achievement popup, copied from NewAchievements.getRank()
     * in prepareAchievements; it stays the empty string if the queue was never built.
     */
    private String rank = "";

    /**
     * A ClipDrawable's full level is 10000, so a progress ratio scaled by this value fills the bar
     * in proportion.
     */
    private int maxProgress = 10000;

    /**
     * Called on confirm clicks; only showAchievements sets it, so it may be null, and every call
     * site checks for that first.
     */
    private ShareDialogListener listener;

    /**
     * Display options reused for every achievement icon load, built around
     * R.drawable.data_pic_achievement_replace.
     */
    private DisplayImageOptions options = app.util2.ImageLoader.getRoundedOptions(R.drawable.data_pic_achievement_replace);

    /**
     * The activity owns the dialogs, supplies the inflater, receives the saved temp images and
     * starts the share screen.
     */
    public BigDataShareDialog(Activity activity) {
        this.activity = activity;
    }

    /*其他成就通知分享弹窗*/
    @SuppressLint("InflateParams")
    public void showAchievementDialog(Achievement achievement) {
        // A finishing activity can no longer host a window, so the popup is skipped and the queue
        // is left unchanged.
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setCanceledOnTouchOutside(true);
        Window window = alertDialog.getWindow();
        // The content is replaced only after show(), because AlertDialog installs its own layout
        // when first shown and would overwrite an earlier setContentView.
        alertDialog.show();
        window.setContentView(R.layout.bigdata_another_share);
        window.setBackgroundDrawableResource(R.color.transparent);
        ///////////////////////背景发光动画////////////////////////
        Animation visibleAnim = AnimationUtils.loadAnimation(window.getContext(), R.anim.bigdata_light_animation);
        // Linear interpolation keeps the glow moving at a constant rate instead of easing in and
        // out.
        visibleAnim.setInterpolator(new LinearInterpolator());
        final ImageView lightImage = (ImageView) window.findViewById(R.id.bg_general_light);
        lightImage.startAnimation(visibleAnim);
        Animation lightImgAnim = AnimationUtils.loadAnimation(window.getContext(), R.anim.alpha_notification_falsh);
        final ImageView bgImageView = (ImageView) window.findViewById(R.id.bigData_achievement_img_bg);
        bgImageView.startAnimation(lightImgAnim);
        // These lookups overwrite the shared fields that bindShareButtons and its delayed share
        // task read later.
        gloryNameView = (TextView) window.findViewById(R.id.share_glory_name);
        watermarkLayout = (RelativeLayout) window.findViewById(R.id.watermark);
        confirmView = (TextView) window.findViewById(R.id.determine);
        shareView = (TextView) window.findViewById(R.id.share);
        gloryNumView = (TextView) window.findViewById(R.id.share_glory_num);
        gloryDesView = (TextView) window.findViewById(R.id.share_glory_des);
        userNumberView = (TextView) window.findViewById(R.id.bigdata_usernumber);
        shareButtonLayout = (LinearLayout) window.findViewById(R.id.share_button_coll);
        achievementImage = (ImageView) window.findViewById(R.id.bigdata_img);
        ImageLoader.getInstance().displayImage(achievement.getIcon(), achievementImage, options);
        ImageView nextImageBtn = (ImageView) window.findViewById(R.id.btn_shownext);
        gloryNameView.setText(achievement.getName());

        // The rank is printed as a percent unless it is null, the literal text "null" or "-1"; all
        // three of those show "--%", while a rank of "12" shows "12%".
        if (rank == null || rank.equals("null") || "-1".equals(rank)) {
            userNumberView.setText("--%");
        } else {
            userNumberView.setText(rank + "%");
        }
        gloryDesView.setText(achievement.getIllustration());
        RelativeLayout achDesc = (RelativeLayout) window.findViewById(R.id.bigData_achievement_progress_layout);
        ImageView progressImage = (ImageView) window.findViewById(R.id.bigData_achievement_progress);
        // The progress image's drawable must be a ClipDrawable, otherwise this cast fails.
        ClipDrawable clipDrawable = (ClipDrawable) progressImage.getDrawable();
        TextView progressText = (TextView) window.findViewById(R.id.bigData_achievement_progress_num);
        RelativeLayout relativeLayout = (RelativeLayout) window.findViewById(R.id.bigData_achievement_dialog_layout);
        // The type selects the extra line: type 2 shows a progress bar with a count, type 4 shows
        // only the description, and every other type shows the number followed by the description.
        switch (achievement.getType()) {
            case 2:
                // Integer math scales progress to a clip level: a num of 3 against getT() of 4
                // gives 3 * 10000 / 4 = 7500, three quarters of the bar, while 1 of 3 truncates to
                // 3333.
                clipDrawable.setLevel(achievement.getNum() * maxProgress / achievement.getT());
                achDesc.setVisibility(View.VISIBLE);
                progressText.setText(achievement.getNum() + "/" + achievement.getT());
                // Unfinished progress switches the popup to a different background.
                if (achievement.getNum() < achievement.getT()) {
                    relativeLayout.setBackgroundResource(R.drawable.bg_general_popup_update);
                }
                break;
            case 4:
                if (!TextHelper.isBlank(achievement.getDesc())) {
                    gloryNumView.setText(achievement.getDesc());
                    gloryNumView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                // Number and description are joined as text, so 5 and "wins" give "5wins"; the
                // line stays hidden when the joined text is blank.
                if (!TextHelper.isBlank(achievement.getNum() + achievement.getDesc())) {
                    gloryNumView.setText(achievement.getNum() + achievement.getDesc());
                    gloryNumView.setVisibility(View.VISIBLE);
                }
                break;
        }

        // Must run after the field lookups above so that the listeners attach to this window's
        // buttons.
        bindShareButtons(window, alertDialog, achievement);

        // dismiss() does not fire the cancel listener below, so a tap here advances the queue
        // once.
        nextImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                lightImage.clearAnimation();
                bgImageView.clearAnimation();
                showNextAchievement(alertDialog);
            }
        });
        // A back press or an outside touch cancels the dialog; like the next button, this stops
        // both animations and moves on to the next queued achievement.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                lightImage.clearAnimation();
                bgImageView.clearAnimation();
                showNextAchievement(dialog);

            }
        });
    }

    @SuppressLint("InflateParams")
    public void showAchievementDetail(Context context, final Achievement achievement) {
        AnalyticsTracker.trackOnce(context, "P2_view_成就详情");
        AnalyticsTracker.trackEvent2("P2_click_成就详情");
        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.bigdata_custom_share);
        window.setBackgroundDrawableResource(R.color.transparent);
        gloryDesView = (TextView) window.findViewById(R.id.share_glory_des);
        final RelativeLayout relativeLayoutAch = (RelativeLayout) window.findViewById(R.id.bigData_achievement_layout);
        gloryNameView = (TextView) window.findViewById(R.id.share_glory_name);
        gloryNameView.setText(String.valueOf(achievement.getName()));
        watermarkLayout = (RelativeLayout) window.findViewById(R.id.watermark);
        confirmView = (TextView) window.findViewById(R.id.determine);
        shareView = (TextView) window.findViewById(R.id.share);
        gloryNumView = (TextView) window.findViewById(R.id.share_glory_num);
        shareButtonLayout = (LinearLayout) window.findViewById(R.id.share_button_coll);
        achievementImage = (ImageView) window.findViewById(R.id.bigdata_img);
        ImageLoader.getInstance().displayImage(achievement.getIcon(), achievementImage, options);
        gloryNameView.setText(achievement.getName());
        gloryDesView.setText(achievement.getIllustration());
        Animation lightImgAnim = AnimationUtils.loadAnimation(window.getContext(), R.anim.alpha_notification_falsh);
        final ImageView bgImageView = (ImageView) window.findViewById(R.id.bigData_achievement_img_bg);
        bgImageView.startAnimation(lightImgAnim);
        Animation visibleAnim = AnimationUtils.loadAnimation(window.getContext(), R.anim.bigdata_light_animation);
        visibleAnim.setInterpolator(new LinearInterpolator());
        final ImageView lightImage = (ImageView) window.findViewById(R.id.bg_general_light);
        lightImage.startAnimation(visibleAnim);
        RelativeLayout achDesc = (RelativeLayout) window.findViewById(R.id.bigData_achievement_progress_layout);
        ImageView progressImage = (ImageView) window.findViewById(R.id.bigData_achievement_progress);
        ClipDrawable clipDrawable = (ClipDrawable) progressImage.getDrawable();
        TextView progressText = (TextView) window.findViewById(R.id.bigData_achievement_progress_num);
        RelativeLayout relativeLayout = (RelativeLayout) window.findViewById(R.id.bigData_achievement_dialog_layout);
        switch (achievement.getType()) {
            case 2:
                clipDrawable.setLevel(achievement.getNum() * maxProgress / achievement.getT());
                achDesc.setVisibility(View.VISIBLE);
                progressText.setText(achievement.getNum() + "/" + achievement.getT());
                // An unfinished type 2 achievement is greyed out: the background is dimmed, the
                // icon block is pushed down 50 dp, both animations are stopped and hidden, and the
                // name is recoloured.
                if (achievement.getNum() < achievement.getT()) {
                    relativeLayout.setBackgroundResource(R.drawable.bg_general_popup_undone);
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) relativeLayoutAch.getLayoutParams();
                    rlp.topMargin = ViewUtils.dpToPx(50.0F);
                    relativeLayoutAch.setLayoutParams(rlp);
                    lightImage.setVisibility(View.GONE);
                    lightImage.clearAnimation();
                    bgImageView.setVisibility(View.INVISIBLE);
                    bgImageView.clearAnimation();
                    gloryNameView.setTextColor(Color.parseColor("#CC66574D"));
                }
                break;
            case 4:
                if (!TextHelper.isBlank(achievement.getDesc())) {
                    gloryNumView.setText(achievement.getDesc());
                    gloryNumView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                if (!TextHelper.isBlank(achievement.getNum() + achievement.getDesc())) {
                    gloryNumView.setText(achievement.getNum() + achievement.getDesc());
                    gloryNumView.setVisibility(View.VISIBLE);
                }
                break;
        }
        // For types 1, 3 and 4 the same greyed styling depends on getAc() rather than on the
        // count: any value other than 1 applies it, and other types are left as the switch above
        // set them.
        if (achievement.getAc() != 1) {
            switch (achievement.getType()) {
                case 1:
                case 3:
                case 4:
                    relativeLayout.setBackgroundResource(R.drawable.bg_general_popup_undone);
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) relativeLayoutAch.getLayoutParams();
                    rlp.topMargin = ViewUtils.dpToPx(50.0F);
                    relativeLayoutAch.setLayoutParams(rlp);
                    lightImage.setVisibility(View.GONE);
                    lightImage.clearAnimation();
                    bgImageView.setVisibility(View.INVISIBLE);
                    bgImageView.clearAnimation();
                    gloryNameView.setTextColor(Color.parseColor("#CC66574D"));
                    break;
            }
        }
        bindShareButtons(window, alertDialog, achievement);
        // Cancelling only stops the animations; this popup has no next button and never changes
        // achievementList.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                lightImage.clearAnimation();
                bgImageView.clearAnimation();
            }
        });
    }

    @SuppressLint("InflateParams")
    public void showStatisticsUpdate(List<Statistic> statistics, final NewAchievements achievements) {
        if (activity.isFinishing()) {
            return;
        }
        AnalyticsTracker.trackEvent2("P0_page_大数据更新");
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.bigdata_update_statistics_dialog);
        window.setBackgroundDrawableResource(R.color.transparent);
///   背景
        Animation visibleAnim = AnimationUtils.loadAnimation(window.getContext(), R.anim.bigdata_light_animation);
        visibleAnim.setInterpolator(new LinearInterpolator());
        final ImageView lightImage = (ImageView) window.findViewById(R.id.bg_general_light);
        lightImage.startAnimation(visibleAnim);

        LayoutInflater layoutInflater = this.activity.getLayoutInflater();
        final RelativeLayout watermark = window.findViewById(R.id.watermark);
        LinearLayout contentLayout = (LinearLayout) window.findViewById(R.id.bigdata_update_statistics_list);
        // Each row is inflated without a parent and appended to the list layout; an empty list
        // gives a popup with no rows.
        for (Statistic statistic : statistics) {
            View statisticItem = layoutInflater.inflate(R.layout.bigdata_update_statistics_dialog_item, null);
            TextView name = (TextView) statisticItem.findViewById(R.id.bigdata_update_statistics_dialog_item_title);
            name.setText(statistic.getName());
            TextView num = (TextView) statisticItem.findViewById(R.id.bigdata_update_statistics_dialog_item_num);
            int item_num = statistic.getNum();
            // A num of -1 is shown as the R.string.big_data_legend text instead of a number.
            if (item_num == -1)
                num.setText(ResourceUtils.getString(activity, R.string.big_data_legend));
            else
                num.setText(String.valueOf(item_num));
            TextView patch = (TextView) statisticItem.findViewById(R.id.bigdata_update_statistics_dialog_item_patch);
            // Concatenating with "" turns the patch value into text whatever its type.
            patch.setText("" + statistic.getPatch());
            contentLayout.addView(statisticItem);
        }
        TextView determine = (TextView) window.findViewById(R.id.determine);
        // Confirm closes without going on to the achievements and reports onClose if a listener is
        // set.
        determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        ImageView showNext = (ImageView) window.findViewById(R.id.btn_shownext);
        // Next and cancel both continue to prepareAchievements, which rebuilds the queue and opens
        // the first achievement popup if any remain.
        showNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                lightImage.clearAnimation();
                prepareAchievements(achievements);
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                lightImage.clearAnimation();
                prepareAchievements(achievements);
            }
        });


        LinearLayout shareButtonColl = window.findViewById(R.id.share_button_coll);
        LinearLayout statisticsLayout = (LinearLayout) window.findViewById(R.id.bigdata_update_statistics_layout);
        final TextView shareButton = (TextView) window.findViewById(R.id.share);
        // Share disables the button against repeated taps, hides the button row and shows the
        // watermark, then waits one second before capturing, giving the layout time to redraw in
        // that state.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toaster.showText(view.getContext(), "请稍后~");
                shareButton.setEnabled(false);
                shareButtonColl.setVisibility(View.GONE);
                watermark.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 截屏发送到分享页面
                        String savedPath;
                        // Only the statistics layout is captured, while the watermark is still
                        // visible and the buttons are still hidden.
                        Bitmap bitmap = ShareUtils.captureView(statisticsLayout, false);
                        savedPath = ShareUtils.saveTempImage(activity, bitmap);
                        // Puts the buttons and watermark back the way they were before the share
                        // tap.
                        shareButtonColl.setVisibility(View.VISIBLE);
                        watermark.setVisibility(View.GONE);
                        shareButton.setEnabled(true);
                        // The share screen receives the saved image path, a fixed share text and
                        // link, and an extra named statistics_event_name.
                        Intent it = new Intent(activity, BigDateShareActivity.class);
                        it.putExtra("path", savedPath);
                        it.putExtra("shareContent", "战网昵称达到了炉石大数据的新高度！快来【随身炉石传说】和我一起挑战吧！");
                        it.putExtra("shareUrl", "https://share.example/minisite/appsite");
                        it.putExtra("statistics_event_name", "分享至%D大数据更新");
                        activity.startActivity(it);
                    }
                }, 1000);

            }
        });
    }

    /**
     * Entry point for the achievement queue: a null input does nothing; otherwise the listener is
     * stored and the queue is built.
     */
    public void showAchievements(final NewAchievements achievements, final ImageView bgImageView, ShareDialogListener shareDialogListener) {
        if (achievements == null) {
            return;
        }
        this.listener = shareDialogListener;
        prepareAchievements(achievements);
    }

    /**
     * The rank is stored for the popups, then BigDataManager filters the full list against
     * getNew_ac_list(); only a non-empty result opens a popup, showing its first entry, and a
     * second call replaces both the queue and the rank.
     */
    public void prepareAchievements(NewAchievements achievements) {
        rank = achievements.getRank();
        achievementList = BigDataManager.getInstance()
                .filterAchievements(achievements.getAchievement(), achievements.getNew_ac_list());
        if (achievementList != null && !achievementList.isEmpty()) {
            showAchievementDialog(achievementList.get(0));
        }
    }

    /**
     * Wires confirm and share through the shared fields; the delayed share task captures the given
     * window's bigData_alert_dialog_layout.
     */
    private void bindShareButtons(final Window window, final Dialog dialog, final Achievement achievement) {
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm only closes the popup and calls onClose; it does not advance the queue,
                // so any remaining achievements stay unshown.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once canShare is false, taps on share do nothing here.
                if (canShare) {
                    AnalyticsTracker.trackEvent2("P2_click_传说事迹_" + achievement.getName() + "_分享");
                    canShare = false;
                    watermarkLayout.setVisibility(View.VISIBLE);
                    shareButtonLayout.setVisibility(View.GONE);
                    // The one-second delay lets the layout with the watermark on and the buttons
                    // off be drawn before capture.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Capture happens before the buttons come back, so the image carries
                            // the watermark and no buttons.
                            Bitmap bitmap = ShareUtils.captureView((LinearLayout) window.findViewById(R.id.bigData_alert_dialog_layout), false);
                            watermarkLayout.setVisibility(View.GONE);
                            shareButtonLayout.setVisibility(View.VISIBLE);
                            // The share text starts with the profile's getBtg() value cut at the
                            // first '#', so "Player#123" becomes "Player".
                            String shareContent = SessionState.userProfile.getInformation().getBtg().split("#")[0];
                            String path = ShareUtils.saveTempImage(activity, bitmap);

                            // The wording depends on the type: types 1 and 3 add number and
                            // description once getNum() is positive, type 2 adds "num/T" in
                            // brackets only when num reaches getT(), and type 4 adds just the name
                            // when num is positive. The other outcomes of those types use the
                            // second phrase, and unknown types send empty text, dropping the name
                            // prefix too.
                            switch (achievement.getType()) {
                                case 1:
                                case 3:
                                    if (achievement.getNum() > 0) {
                                        shareContent += "达成了" + achievement.getName() + achievement.getNum() + achievement.getDesc() + "，快来随身炉石传说和我一战！";
                                    } else {
                                        shareContent += "正在挑战" + achievement.getName() + "，快来随身炉石传说和我一战！";
                                    }
                                    break;
                                case 2:
                                    if (achievement.getNum() >= achievement.getT()) {
                                        shareContent += "达成了" + achievement.getName() + "【" + achievement.getNum() + "/" + achievement.getT() + "】，快来随身炉石传说和我一战！";
                                    } else {
                                        shareContent += "正在挑战" + achievement.getName() + "，快来随身炉石传说和我一战！";
                                    }
                                    break;
                                case 4:
                                    if (achievement.getNum() > 0) {
                                        shareContent += "达成了" + achievement.getName() + "，快来随身炉石传说和我一战！";
                                    } else {
                                        shareContent += "正在挑战" + achievement.getName() + "，快来随身炉石传说和我一战！";
                                    }
                                    break;
                                default:
                                    shareContent = "";
                                    break;
                            }
                            // The share screen receives the image path, the built text, the link
                            // and a "name" extra.
                            Intent it = new Intent(activity, BigDateShareActivity.class);
                            it.putExtra("path", path);
                            it.putExtra("shareContent", shareContent);
                            it.putExtra("shareUrl", "https://share.example/minisite/appsite");
                            it.putExtra("name", "成就");
                            activity.startActivity(it);
                        }
                    }, 1000);
                }

            }
        });
    }

    /**
     * Removes the achievement just shown and opens the next one; when the last one is removed, the
     * passed dialog is dismissed. A null queue, as when showAchievementDialog was called directly,
     * does nothing.
     */
    private void showNextAchievement(DialogInterface dialog) {
        if (achievementList == null) {
            return;
        }
        if (achievementList.size() > 0) {
            achievementList.remove(0);
            if (achievementList.size() > 0) {
                showAchievementDialog(achievementList.get(0));
            } else {
                dialog.dismiss();
            }
        }
    }

    /**
     * Callback for the confirm buttons of the achievement and statistics popups.
     */
    public interface ShareDialogListener {
        void onClose();
    }
}
