/*
 * Renders a vertical list of achievement rows into itself, inflating one row per Achievement on
 * every bindAchievements call. Each row shows the icon, name, illustration and a progress tag,
 * built with AchievementTagHelper, plus an optional grid of sub-achievement icons that are
 * expanded through the arrow. Setting an id list through setAc_list before binding switches to
 * selection mode: rows show check icons, and taps go to the OnAchievementItemClickListener instead
 * of the detail dialog. Detail views are shown through the BigDataShareDialog set by
 * setAchievementDialogHelper; tapping a sub-achievement first fetches its details over HTTP and
 * parses them with Gson.
 */
package com.netease.hearthstoneapp.bigdata.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.bean.Achievement;
import com.netease.hearthstoneapp.bigdata.ui.achievementtag.AchievementTagHelper;
import com.netease.hearthstoneapp.bigdatashare.BigDataShareDialog;

import app.config.login.SocialApi;
import app.util2.AnalyticsTracker;
import app.util2.ImageLoader;
import app.util2.NetUtils;
import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Rows are plain child views, not a recycled list, so bindAchievements rebuilds all of them on
 * each call.
 */
public class AchievementListLayout extends LinearLayout {
    private LayoutInflater inflater;
    /**
     * Both option sets use the same achievement placeholder drawable: defaultOptions for the main
     * row icon, subIconOptions for the small sub-achievement icons.
     */
    private DisplayImageOptions defaultOptions, subIconOptions;
    private BigDataShareDialog dialogHelper;
    private OnAchievementItemClickListener itemClickListener;
    /**
     * Non-null means selection mode; it must be set before bindAchievements, since the mode is
     * only read while the rows are being built and clicked.
     */
    private List<Integer> acList;
    /**
     * One "1" or "0" per bound achievement, in list order, marking whether its id is in acList; it
     * is only rebuilt in selection mode.
     */
    public List<String> statusList;

    public AchievementListLayout(Context context) {
        super(context);

        initView();
    }

    public AchievementListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public AchievementListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    /**
     * All three constructors end here, so every instance stacks its rows vertically and has its
     * inflater and image options ready before binding.
     */
    private void initView() {
        setOrientation(VERTICAL);
        inflater = LayoutInflater.from(getContext());
        defaultOptions = ImageLoader.getRoundedOptions(R.drawable.data_pic_achievement_replace);
        subIconOptions = ImageLoader.getRoundedOptions(R.drawable.data_pic_achievement_replace);
    }

    /**
     * Done rows get a gold name over a darker gold illustration, and the rest get grey over brown;
     * all the tag branches below finish by calling this.
     */
    private void applyStatusColors(boolean isDone, TextView name, TextView ill) {
        if (isDone) {
            name.setTextColor(Color.parseColor("#FCD144"));
            ill.setTextColor(Color.parseColor("#b17c16"));
        } else {
            name.setTextColor(Color.parseColor("#a2a098"));
            ill.setTextColor(Color.parseColor("#695745"));
        }
    }

    public void bindAchievements(final String accId, final List<Achievement> achievements) {
        // Old rows are dropped before the empty check, so binding null or an empty list clears the
        // view.
        removeAllViews();
        if (achievements == null || achievements.size() <= 0) {
            return;
        }

        // Rebuilt from scratch so that the indexes line up with this achievement list; for acList
        // [5, 9] and ids 3, 9, it becomes "0", "1".
        if (acList != null) {
            statusList = new ArrayList<>();
            for (int i = 0; i < achievements.size(); i++) {
                if (acList != null && acList.contains(achievements.get(i).getId())) {
                    statusList.add("1");
                } else {
                    statusList.add("0");
                }
            }
        }

        int position = 0;
        for (Achievement achievement : achievements) {
            // Each row is inflated without a parent and then added, so the rows stack in list
            // order.
            LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.big_data_ac_item, null);
            addView(itemView);

            final LinearLayout item_layout = (LinearLayout) itemView.findViewById(R.id.big_data_ac_item_layout);
            final LinearLayout sub_achievements_item_layout = (LinearLayout) itemView.findViewById(R.id.sub_achievements_item_layout);
            final LinearLayout sub_achievements_item_icon_layout = (LinearLayout) itemView.findViewById(R.id.sub_achievements_item_icon_layout);

            ImageView bigdata_lv_item_img = (ImageView) itemView.findViewById(R.id.bigdata_lv_item_img);
            TextView bigdata_lv_item_name = (TextView) itemView.findViewById(R.id.bigdata_lv_item_name);
            TextView bigdata_lv_item_ill = (TextView) itemView.findViewById(R.id.bigdata_lv_item_ill);
            RelativeLayout achievement_tag_layout = (RelativeLayout) itemView.findViewById(R.id.achievement_tag_layout);
            final TextView achievement_tag_tv = (TextView) itemView.findViewById(R.id.achievement_tag_tv);
            final ImageView achievement_tag_more_iv = (ImageView) itemView.findViewById(R.id.achievement_tag_more_tv);
            LinearLayout achievement_title_tag_num_layout = (LinearLayout) itemView.findViewById(R.id.achievement_tag_num_layout);
            final ImageView select = (ImageView) itemView.findViewById(R.id.main_btn_select_nor);
            final ImageView select_press = (ImageView) itemView.findViewById(R.id.main_btn_select_press);
            RelativeLayout chooserl = (RelativeLayout) itemView.findViewById(R.id.chooserl);

            // Selection mode shows the unchecked or checked icon from statusList, which position
            // indexes, and hides the progress tag.
            if (acList != null) {
                chooserl.setVisibility(View.VISIBLE);
                if ("0".equals(statusList.get(position))) {
                    select.setVisibility(View.VISIBLE);
                    select_press.setVisibility(View.GONE);
                } else {
                    select.setVisibility(View.GONE);
                    select_press.setVisibility(View.VISIBLE);
                }

                achievement_tag_layout.setVisibility(View.GONE);
                item_layout.setBackgroundResource(R.drawable.bg_achievement_item_selector);
            } else {
                // In normal mode the background follows the achievement's saved showStatus, so a
                // row that was expanded before a rebind keeps its extended background.
                chooserl.setVisibility(View.GONE);
                achievement_tag_layout.setVisibility(View.VISIBLE);
                if (achievement.isShowStatus()) {
                    item_layout.setBackgroundResource(R.drawable.bg_achievement_item_extend_selector);
                } else {
                    item_layout.setBackgroundResource(R.drawable.bg_achievement_item_selector);
                }
            }

            final List<Achievement> sub_achievements = achievement.getSub_achievements();
            // The expand arrow only appears when there are sub-achievements to show.
            if (sub_achievements == null || sub_achievements.isEmpty()) {
                achievement_tag_more_iv.setVisibility(View.GONE);
            } else {
                sub_achievements_item_icon_layout.removeAllViews();
                achievement_tag_more_iv.setVisibility(View.VISIBLE);
                // a counts only the non-null sub-achievements, so a null entry leaves no gap in
                // the grid.
                int a = 0;
                LinearLayout itemLayout = null;
                for (Achievement var_achievement : sub_achievements) {
                    if (var_achievement != null) {
                        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                        layoutParams.weight = 1;
                        layoutParams.setMargins(ViewUtils.dpToPx(0f), ViewUtils.dpToPx(0f), ViewUtils.dpToPx(0f), ViewUtils.dpToPx(6f));

                        RelativeLayout.LayoutParams rllparams = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(31f), ViewUtils.dpToPx(31f));
                        rllparams.addRule(RelativeLayout.CENTER_IN_PARENT);

                        final String iconUrl = var_achievement.getIcon();
                        final int subId = var_achievement.getId();

                        // 每行最多8个子成就图标
                        if (a % 8 == 0) {
                            itemLayout = new LinearLayout(getContext());
                            itemLayout.setWeightSum(8);
                            itemLayout.setOrientation(LinearLayout.HORIZONTAL);
                            sub_achievements_item_icon_layout.addView(itemLayout);
                        }

                        RelativeLayout rll = new RelativeLayout(getContext());
                        rll.setLayoutParams(layoutParams);
                        itemLayout.addView(rll);

                        ImageView img = new ImageView(getContext());
                        img.setLayoutParams(rllparams);
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(iconUrl, img, subIconOptions);
                        rll.addView(img);

                        rll.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (accId != null) {
                                    // Details are only fetched when accId is known; the id and
                                    // accId are appended to SocialApi.achievementUrl, and the JSON
                                    // body is parsed into an Achievement.
                                    NetUtils.get(SocialApi.achievementUrl + subId + "&accid=" + accId, new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                            // The dialog only opens while the view still has a
                                            // context and a dialog helper has been set.
                                            if (getContext() != null && dialogHelper != null) {
                                                String achievementDetailResult = new String(responseBody);
                                                Achievement detailItem = new Gson().fromJson(achievementDetailResult, Achievement.class);

                                                if (detailItem != null) {
                                                    AnalyticsTracker.trackEvent2(detailItem.getName() + "");
                                                    dialogHelper.showAchievementDetail(getContext(), detailItem);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                                        }
                                    });

                                }
                            }
                        });
                        a++;
                    }
                }
            }

            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(achievement.getIcon(), bigdata_lv_item_img, defaultOptions);

            bigdata_lv_item_name.setText(achievement.getName());
            bigdata_lv_item_ill.setText(achievement.getIllustration());

            // ac == 1 marks the achievement as done: type 4 gets a plain done tag, while types 1
            // and 3 get gold digits; ac != 1 gets the undone tag with no number.
            if (achievement.getAc() == 1) {
                if (achievement.getType() == 4) {
                    achievement_tag_tv.setBackgroundResource(R.drawable.bg_achievement_tag_done);
                    achievement_title_tag_num_layout.removeAllViews();
                } else if (achievement.getType() == 1 || achievement.getType() == 3) {
                    // The number and desc are joined, so num 12 with desc "次" shows the gold
                    // images for 1, 2 and 次.
                    String text_num = achievement.getNum() + achievement.getDesc();
                    AchievementTagHelper.addNumberTags(getContext(), achievement_title_tag_num_layout, String.valueOf(text_num), true);

                    achievement_tag_tv.setBackgroundResource(R.drawable.bg_achievement_tag_done_bg);
                }
                achievement_tag_more_iv.setBackgroundResource(R.drawable.icon_achievement_tag_arrow_done_selector);
                applyStatusColors(true, bigdata_lv_item_name, bigdata_lv_item_ill);
            } else {
                achievement_tag_tv.setBackgroundResource(R.drawable.bg_achievement_tag_undone);
                achievement_title_tag_num_layout.removeAllViews();
                achievement_tag_more_iv.setBackgroundResource(R.drawable.icon_achievement_tag_arrow_undone_selector);
                applyStatusColors(false, bigdata_lv_item_name, bigdata_lv_item_ill);
            }
            // Type 2 is judged by progress rather than by ac: num >= t counts as done and
            // overrides whatever the branch above set, for example 10/10 shows in gold.
            if (achievement.getType() == 2) {

                if (achievement.getNum() >= achievement.getT()) {
                    achievement_tag_tv.setBackgroundResource(R.drawable.bg_achievement_tag_done_bg);

                    String text_num_s = achievement.getNum() + "/" + achievement.getT();

                    AchievementTagHelper.addNumberTags(getContext(), achievement_title_tag_num_layout, text_num_s, true);

                    achievement_tag_more_iv.setBackgroundResource(R.drawable.icon_achievement_tag_arrow_done_selector);
                    applyStatusColors(true, bigdata_lv_item_name, bigdata_lv_item_ill);

                } else {
                    achievement_tag_more_iv.setBackgroundResource(R.drawable.icon_achievement_tag_arrow_undone_selector);
                    applyStatusColors(false, bigdata_lv_item_name, bigdata_lv_item_ill);
                    // Partial progress such as 3 of 10 shows "3/10" in the plain glyphs; zero
                    // clears the number, and a negative num leaves the tag as the ac branch set
                    // it.
                    if (achievement.getNum() > 0) {
                        achievement_tag_tv.setBackgroundResource(R.drawable.bg_achievement_tag_undone_bg);

                        String text_num_s = achievement.getNum() + "/" + achievement.getT();
                        AchievementTagHelper.addNumberTags(getContext(), achievement_title_tag_num_layout, text_num_s, false);
                    } else if (achievement.getNum() == 0) {
                        achievement_tag_tv.setBackgroundResource(R.drawable.bg_achievement_tag_undone);
                        achievement_title_tag_num_layout.removeAllViews();
                    }
                }
            }

            // Toggling stores showStatus on the Achievement object itself, so the next
            // bindAchievements call starts with the matching background.
            achievement_tag_more_iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (achievement.isShowStatus()) {
                        item_layout.setBackgroundResource(R.drawable.bg_achievement_item_selector);
                        achievement_tag_more_iv.setSelected(false);
                        achievement.setShowStatus(false);
                        sub_achievements_item_layout.setVisibility(View.GONE);
                    } else {
                        item_layout.setBackgroundResource(R.drawable.bg_achievement_item_extend_selector);
                        achievement_tag_more_iv.setSelected(true);
                        achievement.setShowStatus(true);
                        sub_achievements_item_layout.setVisibility(View.VISIBLE);
                    }
                }
            });

            final int finalPosition = position;
            final ImageView finalSelect_press = select_press;
            final ImageView finalSelect = select;
            // In selection mode the tap goes to the listener with the row index and both check
            // icons, and the listener decides how to toggle them; otherwise it logs the name and
            // opens the detail dialog.
            item_layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (acList != null) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(finalPosition, finalSelect_press, finalSelect);
                        }
                    } else {
                        AnalyticsTracker.trackEvent2(achievement.getName() + "");
                        if (dialogHelper != null) {
                            dialogHelper.showAchievementDetail(getContext(), achievement);
                        }
                    }
                }
            });

            // position advances once per achievement, so it stays aligned with the statusList
            // indexes used above.
            position++;
        }
    }

    /**
     * Null until bindAchievements has run at least once with acList set.
     */
    public List<String> getStatusList() {
        return statusList;
    }

    public void setAc_list(List<Integer> ac_list) {
        this.acList = ac_list;
    }

    public void setAchievementDialogHelper(BigDataShareDialog dialogHelper) {
        this.dialogHelper = dialogHelper;
    }

    public void setOnItemClickFromAchievementSelect(OnAchievementItemClickListener listener){
        itemClickListener = listener;
    }

    /**
     * Receives the tapped row's index and its checked and unchecked icons when the layout is in
     * selection mode.
     */
    public interface OnAchievementItemClickListener{
        void onItemClick(int pos, ImageView select_press, ImageView select);
    }

}
