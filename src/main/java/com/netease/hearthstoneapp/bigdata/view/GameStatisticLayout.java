/*
 * Lays out a list of Statistic beans as a grid of cards, three cells per row, inside one padded
 * vertical container. It can fold the later rows away behind a toggle arrow. showStatistics
 * removes all child views and rebuilds everything on each call, so it can be called again with new
 * data. Each cell shows an image, an outlined number or a plain number, chosen by getNum, with the
 * name below it. Rows to fold are collected in hiddenLayouts, and the arrow's click handler walks
 * them using the shared expanded flag. setHideLayouts only affects later showStatistics calls.
 */
package com.netease.hearthstoneapp.bigdata.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.bean.Statistic;

import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import ne.sh.utils.view.StrokeTextBlackView;

/**
 * 大数据的统计图
 */

public class GameStatisticLayout extends LinearLayout {

    /**
     * Whether the folded rows are currently shown; the arrow click handler flips it after each
     * toggle.
     */
    private boolean expanded;
    /**
     * When true, showStatistics hides rows that hold items past index 6 and adds the toggle arrow;
     * folding is the default.
     */
    private boolean hideLayouts = true;
    /**
     * Rows hidden by showStatistics, kept so the arrow can show or hide them together; cleared at
     * the start of each rebuild.
     */
    private List<LinearLayout> hiddenLayouts;
    private DisplayImageOptions displayOptions;

    public GameStatisticLayout(Context context) {
        super(context);
        init();
    }

    public GameStatisticLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameStatisticLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.setOrientation(LinearLayout.VERTICAL);
        hiddenLayouts = new ArrayList<LinearLayout>();
        // Icon images are cached in memory as RGB_565, which takes two bytes per pixel instead of
        // the four of ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void showStatistics(List<Statistic> statisticList) {
        // Removing the old views and clearing hiddenLayouts first keeps a repeated call from
        // stacking a second grid or toggling rows that are no longer shown.
        this.removeAllViews();
        hiddenLayouts.clear();
        if (statisticList != null && statisticList.size() > 0) {
            // One params object is shared by every cell: width 0 with weight 1, against each row's
            // weight sum of 3, gives each cell a third of the row, with 1dp gaps around it.
            LinearLayout.LayoutParams nameLl_param = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            nameLl_param.weight = 1;
            nameLl_param.setMargins(ViewUtils.dpToPx(1), ViewUtils.dpToPx(1), ViewUtils.dpToPx(1), ViewUtils.dpToPx(1));
            // Height 0 with weight 1 lets the value area take whatever vertical space the name
            // text below it leaves inside the cell.
            LinearLayout.LayoutParams num_tv_param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
            num_tv_param.gravity = Gravity.CENTER;
            num_tv_param.weight = 1;
            LinearLayout contentLayout = new LinearLayout(getContext());
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams contentParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            contentParam.topMargin = ViewUtils.dpToPx(8);
            contentParam.bottomMargin = ViewUtils.dpToPx(6);
            contentParam.rightMargin = ViewUtils.dpToPx(8);
            contentParam.leftMargin = ViewUtils.dpToPx(8);
            contentLayout.setLayoutParams(contentParam);
            this.addView(contentLayout);

            LinearLayout itemLayout = null;
            int index = 0;
            // index counts every list slot, nulls included, so a null entry still uses up a grid
            // position; new rows start at index 0, 3, 6, 9 and so on.
            for (Statistic statistic : statisticList) {
                if (statistic != null) {
                    if (index % 3 == 0) {
                        itemLayout = new LinearLayout(getContext());
                        itemLayout.setWeightSum(3);
                        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
                        contentLayout.addView(itemLayout);
                    }
                    // itemLayout is still null while the leading entries are null and no row has
                    // been started yet; those items are skipped.
                    if (itemLayout != null) {
                        // The check runs per item, so a row is hidden as soon as it receives an
                        // item past index 6. For 8 entries, the third row (indexes 6 and 7) is
                        // hidden when index 7 is placed, and the first two rows stay visible. The
                        // same row can be added more than once, which changes nothing because
                        // setting GONE or VISIBLE again has no further effect.
                        if (index > 6 && hideLayouts) {
                            hiddenLayouts.add(itemLayout);
                            itemLayout.setVisibility(GONE);
                        }
                        LinearLayout nameLl = new LinearLayout(getContext());
                        nameLl.setBackgroundResource(R.drawable.bg_data_basicdata_name);
                        nameLl.setOrientation(LinearLayout.VERTICAL);
                        nameLl.setLayoutParams(nameLl_param);
                        nameLl.setPadding(ViewUtils.dpToPx(2), ViewUtils.dpToPx(6), ViewUtils.dpToPx(2), ViewUtils.dpToPx(12));
                        // getNum picks the cell body: -1 shows the icon image, 0 or more shows an
                        // outlined number, and any value below -1 falls through to a plain black
                        // text number.
                        int num = statistic.getNum();
                        if (num == -1) {
                            //显示图片
                            RelativeLayout rl = new RelativeLayout(getContext());
                            rl.setLayoutParams(num_tv_param);
                            ImageView imageView = new ImageView(getContext());
                            // A resource constant is borrowed as the view id so the update flag's
                            // RelativeLayout rules can refer to the image.
                            imageView.setId(R.dimen.abc_action_bar_content_inset_material);
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewUtils.dpToPx(37));
                            imageParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                            imageView.setLayoutParams(imageParam);
                            ImageLoader.getInstance().displayImage(statistic.getIcon(), imageView, displayOptions);
                            rl.addView(imageView);
                            // A positive patch value adds the update arrow at the image's top
                            // right, inset 15dp from the right edge.
                            if (statistic.getPatch() > 0) {
                                ImageView updateFlag = new ImageView(getContext());
                                RelativeLayout.LayoutParams updateFlagParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                                updateFlagParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                updateFlagParam.addRule(RelativeLayout.ALIGN_TOP, imageView.getId());
                                updateFlagParam.rightMargin = ViewUtils.dpToPx(15);
                                updateFlagParam.topMargin = ViewUtils.dpToPx((float) 3.5);
                                updateFlag.setBackgroundResource(R.drawable.bg_data_update_arrow);
                                updateFlag.setLayoutParams(updateFlagParam);
                                rl.addView(updateFlag);
                            }
                            nameLl.addView(rl);
                        } else if (num >= 0) {
                            RelativeLayout rl = new RelativeLayout(getContext());
                            rl.setLayoutParams(num_tv_param);
                            nameLl.addView(rl);
                            StrokeTextBlackView num_tv = new StrokeTextBlackView(getContext());
                            // Values of five digits or more get a smaller size so they still fit
                            // the third-width cell: 12345 uses 22sp, while 9999 uses 28sp.
                            if (num > 9999) {
                                num_tv.setTextSize(22);
                            } else {
                                num_tv.setTextSize(28);
                            }
                            // The id lets the update arrow below be placed to the right of the
                            // number and aligned with its bottom.
                            num_tv.setId(R.dimen.abc_action_bar_content_inset_with_nav);
                            RelativeLayout.LayoutParams num_tv_relative_param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            num_tv_relative_param.addRule(RelativeLayout.CENTER_IN_PARENT);
                            num_tv.setLayoutParams(num_tv_relative_param);
                            num_tv.setText(String.valueOf(num));
                            num_tv.refreshOutline();
                            rl.addView(num_tv);
                            if (statistic.getPatch() > 0) {
                                ImageView updateFlag = new ImageView(getContext());
                                RelativeLayout.LayoutParams updateFlagParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                                updateFlagParam.addRule(RelativeLayout.RIGHT_OF, num_tv.getId());
                                updateFlagParam.addRule(RelativeLayout.ALIGN_BOTTOM, num_tv.getId());
                                updateFlagParam.bottomMargin = ViewUtils.dpToPx(16);
                                updateFlag.setBackgroundResource(R.drawable.bg_data_update_arrow);
                                updateFlag.setLayoutParams(updateFlagParam);
                                rl.addView(updateFlag);
                            }
                        } else {
                            //显示文字
                            TextView num_tv = new TextView(getContext());
                            ViewUtils.applyAppTypeface(num_tv);
                            num_tv.setLayoutParams(num_tv_param);
                            num_tv.setGravity(Gravity.CENTER);
                            num_tv.setTextColor(Color.BLACK);
                            num_tv.setTextSize(16);
                            num_tv.setText(num + "");
                            nameLl.addView(num_tv);
                        }
                        TextView name_tv = new TextView(getContext());
                        ViewUtils.applyAppTypeface(name_tv);
                        name_tv.setGravity(Gravity.CENTER);
                        name_tv.setText(statistic.getName());
                        name_tv.setTextSize(12);
                        name_tv.setTextColor(getResources().getColor(R.color.bigdata_nor_tv));
                        // The name is capped at two lines, with an ellipsis cutting off the tail,
                        // so long names don't stretch the cell.
                        name_tv.setMaxLines(2);
                        name_tv.setEllipsize(TextUtils.TruncateAt.END);
                        nameLl.addView(name_tv);
                        itemLayout.addView(nameLl);
                    }
                }
                index++;//此项为实际项index，包含了不在itemLayout的项
            }
            // After the loop, index equals the full list size with nulls counted, so the arrow is
            // added for 7 or more entries; it sits below the grid, outside contentLayout.
            if (index > 6 && hideLayouts) {
                final ImageView arrowView = new ImageView(getContext());
                LinearLayout.LayoutParams arrowParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                arrowParam.gravity = Gravity.CENTER;
                arrowView.setLayoutParams(arrowParam);
                arrowView.setImageResource(R.drawable.icon_achievement_tag_arrow_undone_down);
                // Each click swaps the arrow icon and the visibility of every collected row
                // together, then flips expanded so the next click reverses it.
                arrowView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (expanded) {
                            arrowView.setImageResource(R.drawable.icon_achievement_tag_arrow_undone_down);
                            for (LinearLayout layout : hiddenLayouts) {
                                layout.setVisibility(View.GONE);
                            }
                        } else {
                            arrowView.setImageResource(R.drawable.icon_achievement_tag_arrow_undone_up);
                            for (LinearLayout layout : hiddenLayouts) {
                                layout.setVisibility(View.VISIBLE);
                            }
                        }
                        expanded = !expanded;
                    }
                });
                this.addView(arrowView);
            }
        }
    }

    /**
     * Only read while showStatistics builds the grid, so set it before calling showStatistics.
     */
    public void setHideLayouts(boolean hideLayouts) {
        this.hideLayouts = hideLayouts;
    }
}
