/*
 * Builds a vertical list of achievement rows from Achievement beans, inflating one item view per
 * entry and filling in its icon, name, description, progress tag and a grid of sub-achievement
 * icons. setAchievementList removes earlier rows and rebuilds everything on each call, so it can
 * be called again with new data. The arrow on a row shows or hides the sub-achievement grid and
 * stores that state on the Achievement through setShowStatus. The next rebuild reads that flag to
 * choose the row background. Taps on a row or a sub-icon send two analytics events and open the
 * detail through the dialog helper given to setAchievementDialogHelper, which is checked at tap
 * time.
 */
package com.netease.hearthstoneapp.bigdata.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.bean.Achievement;
import com.netease.hearthstoneapp.bigdata.ui.achievementtag.AchievementTagHelper;
import com.netease.hearthstoneapp.bigdatashare.BigDataShareDialog;

import app.util2.AnalyticsTracker;
import app.util2.ViewUtils;
import app.util2.ImageLoader;

import java.util.List;

/**
 * <p>
 * 成就单列表布局
 * <p>
 */

public class AchievementListLayout2 extends LinearLayout {

    private LayoutInflater inflater;
    /**
     * Both option sets are built in initView from the same placeholder drawable; iconOptions is
     * used for the main icon and subIconOptions for the sub-achievement icons.
     */
    private DisplayImageOptions iconOptions;
    private DisplayImageOptions subIconOptions;
    private AchievementSelectListener onItemClickListener;
    /**
     * When null, a tap on the row body only records analytics, and a tap on a sub-icon does
     * nothing.
     */
    private BigDataShareDialog dialogHelper;
    public List<String> statusList;

    public AchievementListLayout2(Context context) {
        super(context);
        initView();
    }

    public AchievementListLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AchievementListLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor calls this, so the inflater and image options exist before
     * setAchievementList runs.
     */
    private void initView() {
        setOrientation(LinearLayout.VERTICAL);

        inflater = LayoutInflater.from(getContext());

        iconOptions = ImageLoader.getRoundedOptions(R.drawable.data_pic_achievement_replace);
        subIconOptions = ImageLoader.getRoundedOptions(R.drawable.data_pic_achievement_replace);
    }

    /**
     * 根据完成状态set字体色值
     */
    private void updateTextColor(boolean done, TextView name, TextView illustration) {
        // done selects the completed palette; setAchievementList may call this twice for one item,
        // and the type 2 branch's call is the one that sticks.
        if (done) {
            name.setTextColor(Color.parseColor("#FCD144"));
            illustration.setTextColor(Color.parseColor("#b17c16"));
        } else {
            name.setTextColor(Color.parseColor("#a2a098"));
            illustration.setTextColor(Color.parseColor("#695745"));
        }
    }
    public List<String> getStatusList() {
        return statusList;
    }


    public void setAchievementDialogHelper(BigDataShareDialog dialogHelper) {
        this.dialogHelper = dialogHelper;
    }

    /**
     * 设置成就列表
     */
    public void setAchievementList(List<Achievement> list) {
        // Earlier rows are removed first, so a null or empty list leaves the layout empty instead
        // of showing stale items.
        removeAllViews();
        if (list == null || list.size() <= 0) {
            return;
        }

        for (Achievement achievement : list) {
            // Reset for each achievement, then assigned when the first non-null sub-achievement
            // arrives, because the counter is 0 at that point.
            LinearLayout rowLayout = null;
            //Get an object container of Achievement item views.
            LinearLayout achievementItem = (LinearLayout) inflater.inflate(R.layout.big_data_ac_item, null);
            // The item is inflated without a parent, so layout_ attributes on its root are not
            // applied, and it takes this layout's default params when added.
            addView(achievementItem);
            final LinearLayout itemLayout = (LinearLayout) achievementItem.findViewById(R.id.big_data_ac_item_layout);
            final LinearLayout subAcItemLayout = (LinearLayout) achievementItem.findViewById(R.id.sub_achievements_item_layout);
            LinearLayout subAcIconLayout = (LinearLayout) achievementItem.findViewById(R.id.sub_achievements_item_icon_layout);
            final ImageView icon = (ImageView) achievementItem.findViewById(R.id.bigdata_lv_item_img);
            final TextView name = (TextView) achievementItem.findViewById(R.id.bigdata_lv_item_name);
            final TextView illustration = (TextView) achievementItem.findViewById(R.id.bigdata_lv_item_ill);
            RelativeLayout tagLayput = (RelativeLayout) achievementItem.findViewById(R.id.achievement_tag_layout);
            final TextView tag = (TextView) achievementItem.findViewById(R.id.achievement_tag_tv);
            final ImageView tagMore = (ImageView) achievementItem.findViewById(R.id.achievement_tag_more_tv);
            final LinearLayout tagNumLayout = (LinearLayout) achievementItem.findViewById(R.id.achievement_tag_num_layout);
            final ImageView imgSelectNor = (ImageView) achievementItem.findViewById(R.id.main_btn_select_nor);
            final ImageView imgSelectPress = (ImageView) achievementItem.findViewById(R.id.main_btn_select_press);
            //set select layout.
            RelativeLayout chooserl = (RelativeLayout)achievementItem.findViewById(R.id.chooserl);
            // The selection area is always hidden in this list.
            chooserl.setVisibility(View.GONE);

            //Begin set data on item
            tagLayput.setVisibility(View.VISIBLE);

            // The background follows the expansion flag stored on the Achievement, so a row the
            // user expanded keeps the extended background when the list is rebuilt with the same
            // objects.
            if(achievement.isShowStatus()){
                itemLayout.setBackgroundResource(R.drawable.bg_achievement_item_extend_selector);
            } else {
                itemLayout.setBackgroundResource(R.drawable.bg_achievement_item_selector);
            }


            List<Achievement> subList = achievement.getSub_achievements();
            //Begin set sub achievement data on item
            if (subList != null && !subList.isEmpty()) {
                subAcIconLayout.removeAllViews();
                // The expand arrow appears only when there are sub-achievements to show.
                tagMore.setVisibility(View.VISIBLE);
                int subAcCounter = 0;
                for (final Achievement subAchievement : subList) {
                    if (subAchievement == null) {
                        continue;
                    }
                    // Each cell has weight 1 out of the row's weight sum of 8, so every icon cell
                    // is one eighth of the row width, even in a partly filled last row. The only
                    // margin is 6dp at the bottom.
                    LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    subParams.weight = 1;
                    subParams.setMargins(ViewUtils.dpToPx(0), ViewUtils.dpToPx(0), ViewUtils.dpToPx(0), ViewUtils.dpToPx(6));
                    // Icons are a fixed 31dp square, centered in their cell.
                    RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(31), ViewUtils.dpToPx(31));
                    l.addRule(RelativeLayout.CENTER_IN_PARENT);
                    String subImg = subAchievement.getSubIcon();
                    // Example: with 10 non-null sub-achievements the counter runs from 0 to 9, and
                    // counters 0 and 8 open rows, giving a full row of 8 and a row of 2. Null
                    // entries are skipped before the counter rises, so they leave no gaps.
                    if (subAcCounter % 8 == 0) {//每行展示8个
                        //Add sub achievement item layout
                        rowLayout = new LinearLayout(getContext());
                        rowLayout.setWeightSum(8);
                        rowLayout.setOrientation(HORIZONTAL);
                        subAcIconLayout.addView(rowLayout);
                    }
                    RelativeLayout itemlayout1 = new RelativeLayout(getContext());
                    itemlayout1.setLayoutParams(subParams);
                    rowLayout.addView(itemlayout1);
                    final ImageView subIcon = new ImageView(getContext());
                    subIcon.setLayoutParams(l);
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(subImg, subIcon, subIconOptions);
                    itemlayout1.addView(subIcon);
                    itemlayout1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tap records two analytics events built from the
                            // sub-achievement's name and opens its detail; nothing happens while
                            // dialogHelper is unset.
                            if (getContext() != null && dialogHelper != null && subAchievement != null) {
                                AnalyticsTracker.trackEvent2(subAchievement.getName() + "");
                                AnalyticsTracker.trackEvent2("" + subAchievement.getName());
                                dialogHelper.showAchievementDetail(getContext(), subAchievement);
                            }
                        }
                    });
                    subAcCounter++;
                }
            } else {
                tagMore.setVisibility(View.GONE);
            }
            //End set sub achievement data on item

            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(achievement.getIcon(), icon, iconOptions);
            name.setText(achievement.getName());
            illustration.setText(achievement.getIllustration());
            //根据成就完成状态进行相应的UI展示
            if (achievement.getAc() == 1) {/*完成了*/
                if (achievement.getType() == 4) {
                    tag.setBackgroundResource(R.drawable.bg_achievement_tag_done);
                    tagNumLayout.removeAllViews();
                } else if (achievement.getType() == 1 || achievement.getType() == 3) {
                    AchievementTagHelper.addNumberTags(getContext(), tagNumLayout, String.valueOf(achievement.getNum() + achievement.getDesc()), true);
                    tag.setBackgroundResource(R.drawable.bg_achievement_tag_done_bg);
                }
                tagMore.setBackgroundResource(R.drawable.icon_achievement_tag_arrow_done_selector);
                updateTextColor(true, name, illustration);

            } else {/*未完成*/
                tag.setBackgroundResource(R.drawable.bg_achievement_tag_undone);
                tagNumLayout.removeAllViews();
                tagMore.setBackgroundResource(R.drawable.icon_achievement_tag_arrow_undone_selector);
                updateTextColor(false, name, illustration);
            }
            // Type 2 tracks progress toward the target getT() and overrides the styling chosen
            // above, whatever getAc() says. Example: num 5 with t 10 shows an undone 5/10 tag, num
            // 10 with t 10 shows a done 10/10 tag, and num 0 shows the plain undone tag without
            // numbers.
            if (achievement.getType() == 2) {
                if (achievement.getNum() >= achievement.getT()) {
                    tag.setBackgroundResource(R.drawable.bg_achievement_tag_done_bg);
                    AchievementTagHelper.addNumberTags(getContext(), tagNumLayout, achievement.getNum() + "/" + achievement.getT(), true);
                    tagMore.setBackgroundResource(R.drawable.icon_achievement_tag_arrow_done_selector);
                    updateTextColor(true, name, illustration);
                } else {
                    tagMore.setBackgroundResource(R.drawable.icon_achievement_tag_arrow_undone_selector);
                    updateTextColor(false, name, illustration);
                    if (achievement.getNum() > 0) {
                        tag.setBackgroundResource(R.drawable.bg_achievement_tag_undone_bg);
                        AchievementTagHelper.addNumberTags(getContext(), tagNumLayout, achievement.getNum() + "/" + achievement.getT(), false);
                    } else if (achievement.getNum() == 0) {
                        tag.setBackgroundResource(R.drawable.bg_achievement_tag_undone);
                        tagNumLayout.removeAllViews();
                    }
                }
            }
            final LinearLayout finalItemLayout = itemLayout;
            final LinearLayout finalSubAcItemLayout = subAcItemLayout;
            // Toggles the sub-achievement grid and the arrow's selected state, and writes the new
            // state back to the Achievement, where the background choice above reads it on the
            // next rebuild.
            tagMore.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (achievement.isShowStatus()) {
                        finalItemLayout.setBackgroundResource(R.drawable.bg_achievement_item_selector);
                        tagMore.setSelected(false);
                        achievement.setShowStatus(false);
                        finalSubAcItemLayout.setVisibility(View.GONE);
                    } else {
                        finalItemLayout.setBackgroundResource(R.drawable.bg_achievement_item_extend_selector);
                        tagMore.setSelected(true);
                        achievement.setShowStatus(true);
                        finalSubAcItemLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            // A tap on the row body logs two analytics events with the achievement's name and,
            // when dialogHelper is set, opens its detail.
            itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent2(""+achievement.getName());
                    AnalyticsTracker.trackEvent2(achievement.getName() + "");
                    if (dialogHelper != null) {
                        dialogHelper.showAchievementDetail(getContext(), achievement);
                    }
                }
            });
        }
    }

    public void setOnItemClickFromAchievementSelect(AchievementSelectListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Callback type stored by setOnItemClickFromAchievementSelect; it receives an item position
     * and that item's two selection images.
     */
    public interface AchievementSelectListener {
        public void onAchievementSelected(final int position, final ImageView imgSelectNor, final ImageView imgSelectPress);
    }


}
