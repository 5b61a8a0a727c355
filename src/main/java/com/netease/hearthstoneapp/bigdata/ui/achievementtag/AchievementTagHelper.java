/*
 * Builds the small tag and chart views for the career and achievement screens, with every method
 * static and no state held between calls. addNumberTags turns a string into a row of glyph images,
 * asking numberResource for each character's drawable and falling back to a TextView when it
 * returns 0. loadCareerIcons fills up to three avatar views through loadIcon, hiding any slot with
 * no data. setRadarData and setSpiderData convert score lists into ChartEntry series for a
 * RadarChartView, both using the same rotated order and divide-by-ten scaling; setEmptyRadarData
 * draws a blank five-spoke chart when the list is null.
 */
package com.netease.hearthstoneapp.bigdata.ui.achievementtag;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.bean.Career;
import com.netease.hearthstoneapp.bigdata.bean.score;
import com.netease.hearthstoneapp.bigdata.ui.ChartEntry;
import com.netease.hearthstoneapp.bigdata.ui.RadarChartView;
import com.netease.hearthstoneapp.pk.bean.PKSpiderData;

import app.util2.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AchievementTagHelper {

    /**
     * 添加图片数字标签
     */
    public static void addNumberTags(Context context, LinearLayout numberLayout, String text, boolean isGoldTextColor) {
        // With no context or layout, nothing can be built, so the layout is left exactly as it
        // was.
        if (context == null || numberLayout == null) return;

        // Clearing first makes each call replace the previous tag instead of appending to it, so a
        // reused layout never shows two numbers.
        numberLayout.removeAllViews();

        //根据字符串长度，截取每一个字符（char），并给每个字符设置资源文件
        for (char item : text.toCharArray()) {

            // For "12次" with gold on, this yields the gold 1, gold 2 and gold times images; a
            // letter such as 'x' yields 0 and takes the TextView branch.
            int resourceId = numberResource(item, isGoldTextColor);

            //如果有对应的字符，就在数字标签上添加被截取字符的图片；如果标签上没有对应字符的图，就生成TextView显示到标签上
            if (resourceId != 0) {
                ImageView img = new ImageView(context);
                img.setImageResource(resourceId);
                numberLayout.addView(img);
            } else {
                // The fallback is plain 10sp white text, so the gold flag has no effect on
                // characters without an image.
                TextView tagNumberTv = new TextView(context);
                tagNumberTv.setTextSize(10);
                tagNumberTv.setTextColor(context.getResources().getColor(R.color.white));
                tagNumberTv.setText(String.valueOf(item));
                numberLayout.addView(tagNumberTv);
            }

        }

    }

    /**
     * The tag image of a digit, '/' or '次', gold or plain; 0 for any other character.
     */
    public static int numberResource(char item, boolean isGoldTextColor) {
        int resourceId = 0;
        switch (item) {
            case '0':
                resourceId = isGoldTextColor ? R.drawable.number_achievement_tag_gold_0 : R.drawable.number_achievement_tag_0;
                break;
            case '1':
                resourceId = isGoldTextColor ? R.drawable.number_achievement_tag_gold_1 : R.drawable.number_achievement_tag_1;
                break;
            case '2':
                resourceId = isGoldTextColor ? R.drawable.number_achievement_tag_gold_2 : R.drawable.number_achievement_tag_2;
                break;
            case '3':
                resourceId = isGoldTextColor ? R.drawable.number_achievement_tag_gold_3 : R.drawable.number_achievement_tag_3;
                break;
            case '4':
                resourceId = isGoldTextColor ? R.drawable.number_achievement_tag_gold_4 : R.drawable.number_achievement_tag_4;
                break;
            case '5':
                resourceId = isGoldTextColor ? R.drawable.number_achievement_tag_gold_5 : R.drawable.number_achievement_tag_5;
                break;
            case '6':
                resourceId = isGoldTextColor ? R.drawable.number_achievement_tag_gold_6 : R.drawable.number_achievement_tag_6;
                break;
            case '7':
                resourceId = isGoldTextColor ? R.drawable.number_achievement_tag_gold_7 : R.drawable.number_achievement_tag_7;
                break;
            case '8':
                resourceId = isGoldTextColor ? R.drawable.number_achievement_tag_gold_8 : R.drawable.number_achievement_tag_8;
                break;
            case '9':
                resourceId = isGoldTextColor ? R.drawable.number_achievement_tag_gold_9 : R.drawable.number_achievement_tag_9;
                break;
            case '/':
                resourceId = isGoldTextColor ? R.drawable.number_achievement_tag_gold_sprit : R.drawable.number_achievement_tag_sprit;
                break;
            case '次':
                resourceId = isGoldTextColor ? R.drawable.number_achievement_tag_gold_times : R.drawable.number_achievement_tag_times;
                break;
        }
        // 0 is the "no image" signal that addNumberTags checks before choosing an ImageView.
        return resourceId;
    }

    /**
     * 加载生涯界面的三个职业的头像
     */
    public static void loadCareerIcons(List<Career> careers, Context context, ImageView first_career_icon, ImageView second_career_icon, ImageView third_career_icon) {
        // A null list changes none of the three views, so they keep whatever visibility and image
        // they had before.
        if (careers != null) {
            // One options object, with the achievement placeholder drawable, is shared by all
            // three loads.
            DisplayImageOptions option = ImageLoader.getRoundedOptions(R.drawable.data_pic_achievement_replace);
            List<ImageView> imgvList = new ArrayList<>();
            imgvList.add(first_career_icon);
            imgvList.add(second_career_icon);
            imgvList.add(third_career_icon);

            //数据有些只有1条热门职业相关数据，第2/3个职业头像控件要隐藏
            for (int i = 0; i < imgvList.size(); i++) {
                // With only one career, slot 0 gets its icon and slots 1 and 2 get null, which
                // loadIcon turns into GONE; a career whose icon is null is hidden the same way.
                if (careers.size() > i) {
                    loadIcon(careers.get(i).getIcon(), imgvList.get(i), option);
                } else {
                    loadIcon(null, imgvList.get(i), option);
                }
            }
        }
    }

    /**
     * A non-null URL makes the view visible and hands it to the shared Universal Image Loader
     * instance; null hides it with GONE, so it takes no space in the layout.
     */
    public static void loadIcon(String icon, ImageView first_career_icon, DisplayImageOptions option) {
        if (icon != null) {
            first_career_icon.setVisibility(View.VISIBLE);
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(icon, first_career_icon, option);
        } else {
            first_career_icon.setVisibility(View.GONE);
        }
    }

    /**
     * 给生涯雷达图设置数据
     */
    public static void setRadarData(RadarChartView chart, ArrayList<score> scores) {
        // A null list still draws a chart, through the five blank spokes of setEmptyRadarData; an
        // empty list skips the loop and draws a chart with zero axes.
        if (scores == null) {
            setEmptyRadarData(chart);
        } else {
            List<ChartEntry> values = new ArrayList<>();
            //从第0项开始倒序取数据
            for (int i = 0; i < scores.size(); i++) {
                // The order is index 0, then last down to 1; for five scores i = 0..4 gives num =
                // 0, 4, 3, 2, 1. The modulo is only evaluated inside the loop, so an empty list
                // never divides by zero.
                int num = (scores.size() - i) % scores.size();
                // Scores are scaled down by ten, so a num of 85 plots as 8.5.
                float str = (float) (scores.get(num).getNum() / 10.0);
                values.add(new ChartEntry(scores.get(num).getName(), str));
            }
            List<List<ChartEntry>> list = new ArrayList<>();
            list.add(values);
            chart.setData(list);
            // Both axis counts follow the number of entries so each score gets its own spoke.
            chart.setLatitudeNum(scores.size());
            chart.setLongtitudeNum(scores.size());
            chart.invalidate();
        }
    }

    /**
     * Five empty-named zero entries give a blank pentagon; only the latitude count is set here,
     * the longitude count is left as the chart had it.
     */
    public static void setEmptyRadarData(RadarChartView chart) {
        List<ChartEntry> values = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            values.add(new ChartEntry("", 0));
        }
        List<List<ChartEntry>> list = new ArrayList<>();
        list.add(values);
        chart.setData(list);
        chart.setLatitudeNum(5);
        chart.invalidate();
    }

    /**
     * Same layout as setRadarData but with up to two overlaid series per item, value1 and value2,
     * plus a per-item patch number.
     */
    public static void setSpiderData(RadarChartView mCcashRatePatchv, ArrayList<PKSpiderData> mspiderDatas, boolean isHavevaule2) {
        if (mspiderDatas == null) {
            setEmptyRadarData(mCcashRatePatchv);
        } else {
            List<ChartEntry> values1 = new ArrayList<>();
            List<ChartEntry> values2 = new ArrayList<>();
            List<Integer> valueList = new ArrayList<>();

            //从第0项开始倒序取数据
            for (int i = 0; i < mspiderDatas.size(); i++) {
                // Same rotation as in setRadarData: index 0 first, then from the last item down to
                // index 1.
                int num = (mspiderDatas.size() - i) % mspiderDatas.size();
                float value1 = mspiderDatas.get(num).getValue1();
                float value2 = mspiderDatas.get(num).getValue2();
                // value1 and value2 are floats, so dividing by 10 keeps the fraction, for example
                // 73 becomes 7.3.
                values1.add(new ChartEntry(mspiderDatas.get(num).getName(), value1 / 10));
                values2.add(new ChartEntry(mspiderDatas.get(num).getName(), value2 / 10));
                valueList.add(mspiderDatas.get(num).getPatch());
            }

            List<List<ChartEntry>> list = new ArrayList<>();
            // When a second series is wanted it is added first, and the patch numbers are passed
            // to the chart only in this case, in the same rotated order as the entries.
            if (isHavevaule2) {
                list.add(values2);
                mCcashRatePatchv.setValueList(valueList);
            }
            // values1 is always the last series in the list, whether or not values2 precedes it.
            list.add(values1);

            mCcashRatePatchv.setData(list);
            mCcashRatePatchv.setLatitudeNum(mspiderDatas.size());
            mCcashRatePatchv.setLongtitudeNum(mspiderDatas.size());
            mCcashRatePatchv.invalidate();
        }
    }
}
