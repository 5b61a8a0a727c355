/*
 * Shows one row per MonthlyReport: the month image loaded by Universal Image Loader, the month
 * name in a stroked title, and an error label. createView reuses recycled rows through a holder
 * kept in the view's tag. It fills every field on every bind, so a recycled row never keeps the
 * state of an earlier month. The error label depends only on the four game counts of the item.
 */
package com.netease.hearthstoneapp.bigdata.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.bean.MonthlyReport;


import java.util.List;

import ne.sh.utils.commom.base.NeBaseAdapter;
import ne.sh.utils.view.StrokeTextView;

/**
 * 数据月报
 */
public class MonthlyReportAdapter extends NeBaseAdapter<MonthlyReport> {

    public MonthlyReportAdapter(List<MonthlyReport> data, Context context) {
        super(data, context);
    }

    /**
     * Options are built once per adapter with the default image background drawable and shared by
     * all image loads.
     */
    private DisplayImageOptions defaultImageOptions = app.util2.ImageLoader.getRoundedOptions(R.drawable.main_image_bg_defult);

    @Override
    public View createView(int position,
                           View convertView,
                           ViewGroup parent,
                           LayoutInflater inflater) {
        MonthlyReportViewHolder holder = null;
        // With no recycled row, the item layout is inflated and its three views are cached in a
        // new holder stored as the tag. A recycled row hands back its holder instead.
        if (convertView == null) {
            holder = new MonthlyReportViewHolder();
            convertView = mInflater.inflate(R.layout.monthly_report_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.monthly_report_img);
            holder.title = (StrokeTextView) convertView.findViewById(R.id.monthly_report_title);
            holder.error = (TextView) convertView.findViewById(R.id.monthly_report_error);
            convertView.setTag(holder);
        } else {

            holder = (MonthlyReportViewHolder) convertView.getTag();
        }
        MonthlyReport item = data.get(position);
        //设置属性和值
        ImageLoader.getInstance().displayImage(item.getMonthImage(), holder.image,
                defaultImageOptions);
        // The stroke is configured on every bind, new or recycled, and colour and width are set
        // before showStroke is called.
        holder.title.setStrokeColor(Color.parseColor("#573320"));//描边的颜色
        holder.title.setStrokeWidth(2);// 描边的宽度
        holder.title.showStroke();
        // The month name is set after the stroke is set up, so the title shows with that outline.
        holder.title.setText(item.getMonthName());

        // The AI, arena, standard and wild counts are summed. For example, counts 0, 3, 0 and 0
        // give 3, so the error label is hidden. All zeros give 0, so it is shown. Both branches
        // set the visibility, which overwrites whatever a recycled row last showed.
        if (item.getAiCount() + item.getArenaCount() + item.getStandardCount() + item.getWildCount() > 0) {
            holder.error.setVisibility(View.GONE);
        } else {
            holder.error.setVisibility(View.VISIBLE);

        }
        return convertView;
    }

    /**
     * Caches the image, stroked title and error label of one row for reuse.
     */
    private class MonthlyReportViewHolder {
        private ImageView image;
        private StrokeTextView title;
        private TextView error;


    }
}
