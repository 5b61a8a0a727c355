/*
 * Lays out Statistic entries as a grid of cells, three per row, inside an inner vertical container
 * that animates rows as they are shown or hidden. A cell shows only an icon when num is -1, an
 * icon with the number drawn as digit images when num is 0 or more, and the number as plain text
 * for other negative values. The name sits below in at most two lines. When hideLayouts is true,
 * the rows holding the eighth entry onward start hidden, and an arrow added below the grid toggles
 * them, with expanded tracking the current state. setHideLayouts must be called before
 * setStatistics, since the flag is read only while the grid is built.
 */
package com.netease.hearthstoneapp.bigdata.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.bean.Statistic;
import com.netease.hearthstoneapp.bigdata.ui.achievementtag.AchievementTagHelper;

import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 有趣事实布局
 * <p>
 */

public class FunFactsLayout extends LinearLayout {

    /**
     * Rows that the arrow toggles, refilled on each setStatistics call. A row is added once for
     * each of its entries with a counter above 6, so the same row can appear more than once.
     */
    private List<LinearLayout> hiddenLayouts;
    private DisplayImageOptions iconOptions;
    //是否已展开
    private boolean expanded;
    //是否需要隐藏布局
    private boolean hideLayouts = true;

    public FunFactsLayout(Context context) {
        super(context);
        initView();
    }

    public FunFactsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FunFactsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        hiddenLayouts = new ArrayList<>();
        // Icons are cached in memory and decoded as RGB_565, which drops alpha and uses two bytes
        // per pixel.
        iconOptions = new DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void setStatistics(List<Statistic> list) {
        // Removes the old grid and arrow and forgets the hidden rows before rebuilding; a null or
        // empty list leaves the layout empty.
        removeAllViews();
        hiddenLayouts.clear();

        if (list == null || list.size() <= 0) {
            return;
        }
        Statistic statistic;
        LinearLayout layout, allLayout = null, subLayout;
        ImageView icon, subIcon;
        LinearLayout.LayoutParams iconParams;
        int num;
        int counter = 0;
        // Every cell built in this call shares these params objects, so changing one changes them
        // all. params gives each cell one third of the row width with a 1dp margin, and
        // layoutParams lets a cell's content fill the height the title leaves over.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        params.setMargins(ViewUtils.dpToPx(1), ViewUtils.dpToPx(1), ViewUtils.dpToPx(1), ViewUtils.dpToPx(1));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.weight = 1;
        // l pins the digit strip to the bottom of a result cell; l1 centers a 63dp-wide background
        // icon horizontally, 1dp below the top.
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(63),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        l1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        l1.topMargin = ViewUtils.dpToPx(1);
        LinearLayout.LayoutParams subLayoutParams = new LinearLayout.LayoutParams(ViewUtils.dpToPx(12),
                ViewUtils.dpToPx(16));
        LinearLayout allFunFactsLayout = new LinearLayout(getContext());
        allFunFactsLayout.setOrientation(VERTICAL);

        LinearLayout.LayoutParams funfactListLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        funfactListLp.topMargin = ViewUtils.dpToPx(0);
        funfactListLp.bottomMargin = ViewUtils.dpToPx(6);
        allFunFactsLayout.setLayoutParams(funfactListLp);
        // LayoutTransition animates rows appearing and disappearing when the arrow toggles them.
        // The arrow itself is added to the outer layout, outside this animated container.
        allFunFactsLayout.setLayoutTransition(new LayoutTransition());
        addView(allFunFactsLayout);
        for(Statistic theStatistic : list) {
            statistic = theStatistic;
            // A null entry still advances the counter, so it uses up a slot number without drawing
            // a cell.
            if(statistic == null){
                counter++;
                continue;
            }
            // Counters 0, 3, 6 and so on open a new row with a weight sum of 3.
            if (counter % 3 == 0) {//每行展示三个
                //Add FunFacts item layout
                allLayout = new LinearLayout(getContext());
                allLayout.setWeightSum(3);
                allLayout.setOrientation(HORIZONTAL);
                allFunFactsLayout.addView(allLayout);
            }
            // No row exists here only when the leading entries were null; such entries are skipped
            // until the counter reaches the next multiple of 3.
            if(allLayout == null){
                counter++;
                continue;
            }
            //从第8个数据开始，将其所在行加入到隐藏数据集中，并先将其隐藏起来
            if (counter > 6 && hideLayouts) {
                hiddenLayouts.add(allLayout);
                allLayout.setVisibility(View.GONE);
            }
            layout = new LinearLayout(getContext());
            layout.setBackgroundResource(R.drawable.bg_data_basicdata_name);
            layout.setOrientation(VERTICAL);
            layout.setLayoutParams(params);
            layout.setPadding(ViewUtils.dpToPx(2), ViewUtils.dpToPx(2), ViewUtils.dpToPx(2), ViewUtils.dpToPx(4));
            num = statistic.getNum();
            if(num == -1){
                //Get icon data from stats item
                subLayout = new LinearLayout(getContext());
                subLayout.setLayoutParams(layoutParams);
                subLayout.setOrientation(VERTICAL);
                //Set stats item icon.
                icon = new ImageView(getContext());
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iconParams = new LinearLayout.LayoutParams(ViewUtils.dpToPx(38), ViewGroup.LayoutParams.WRAP_CONTENT);
                iconParams.topMargin = ViewUtils.dpToPx(2);
                //居中
                iconParams.gravity = Gravity.CENTER;
                icon.setLayoutParams(iconParams);
                ImageLoader.getInstance().displayImage(statistic.getIcon(), icon, iconOptions);
                subLayout.addView(icon);
                layout.addView(subLayout);
            } else if(num >= 0){
                //Get results data from stats item
                RelativeLayout resultLayout = new RelativeLayout(getContext());
                resultLayout.setLayoutParams(layoutParams);
                //Set background
                subIcon = new ImageView(getContext());
                ImageLoader.getInstance().displayImage(statistic.getIcon(), subIcon, iconOptions);
                subIcon.setLayoutParams(l1);
                // Added before the digit strip, so the strip is drawn on top of this icon.
                resultLayout.addView(subIcon);
                //Set number
                final LinearLayout numLayout = new LinearLayout(getContext());
                numLayout.setOrientation(LinearLayout.HORIZONTAL);
                numLayout.setLayoutParams(l);
                numLayout.setGravity(Gravity.CENTER);
                resultLayout.addView(numLayout);
                // Each digit becomes a 12x16dp image. For example, 125 gives images for '1', '2'
                // and '5' side by side, centered along the bottom of the cell.
                String statsNum = String.valueOf(num);
                char[] statsNumChar = statsNum.toCharArray();
                for (char aStatsNumChar : statsNumChar) {
                    ImageView image = new ImageView(getContext());
                    image.setImageResource(AchievementTagHelper.numberResource(aStatsNumChar, false));
                    image.setLayoutParams(subLayoutParams);
                    numLayout.addView(image);
                }
                layout.addView(resultLayout);
            } else {
                // Reached only for negative values other than -1, which are shown as black 16sp
                // text.
                TextView text = new TextView(getContext());
                text.setLayoutParams(layoutParams);
                text.setGravity(Gravity.CENTER);
                text.setTextColor(Color.BLACK);
                text.setTextSize(16);
                text.setText(""+num);
                layout.addView(text);
            }
            //End adding results item

            //Add title item
            TextView title = new TextView(getContext());
            title.setPadding(ViewUtils.dpToPx(4), ViewUtils.dpToPx(0), ViewUtils.dpToPx(4), ViewUtils.dpToPx(0));
            title.setGravity(Gravity.CENTER);
            title.setText(statistic.getName());
            title.setTextSize(10);
            title.setTextColor(getResources().getColor(R.color.menu_text_color));
            //设置最多两行
            title.setMaxLines(2);
            title.setEllipsize(TextUtils.TruncateAt.END);
            layout.addView(title);
            //End adding title item
            allLayout.addView(layout);
            // Every path through the loop increments counter, so once the loop ends counter equals
            // the list size.
            counter++;
        }
        // The arrow is added when the list has more than six entries and hiding is on; it starts
        // pointing down, matching the collapsed rows.
        if (counter > 6 && hideLayouts) {
            final ImageView imgHidden = new ImageView(getContext());
            LinearLayout.LayoutParams hiddenIconParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            hiddenIconParams.gravity = Gravity.CENTER;
            imgHidden.setLayoutParams(hiddenIconParams);
            imgHidden.setImageResource(R.drawable.icon_achievement_tag_arrow_undone_down);
            imgHidden.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //执行隐藏或展示多余数据操作
                    if(expanded){
                        //隐藏多余布局
                        imgHidden.setImageResource(R.drawable.icon_achievement_tag_arrow_undone_down);
                        for(LinearLayout hiddenLayout : hiddenLayouts){
                            hiddenLayout.setVisibility(View.GONE);
                        }
                    } else {
                        //展示多余布局
                        imgHidden.setImageResource(R.drawable.icon_achievement_tag_arrow_undone_up);
                        for(LinearLayout hiddenLayout : hiddenLayouts){
                            hiddenLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // expanded records the state just applied, so the next tap reverses it.
                    expanded = !expanded;
                }
            });
            addView(imgHidden);
        }
    }

    /**
     * 设置是否需要隐藏多余的数据
     */
    public void setHideLayouts(boolean needHide) {
        // Read only inside setStatistics, so the value affects the next rebuild, not rows already
        // shown.
        hideLayouts = needHide;
    }
}
