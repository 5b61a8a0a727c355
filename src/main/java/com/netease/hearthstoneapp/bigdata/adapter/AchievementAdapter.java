/*
 * Shows a list of Achievement items, one row each, with the icon loaded by Universal Image Loader
 * and the achievement name as text. createView either inflates a new row or reuses a recycled one,
 * and uses a holder kept in the view's tag. It then fills the row from data at the given position.
 */
package com.netease.hearthstoneapp.bigdata.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.bean.Achievement;


import java.util.List;

import ne.sh.utils.commom.base.NeBaseAdapter;

/**
 * des：新成就Adapter
 */
public class AchievementAdapter extends NeBaseAdapter<Achievement> {

    /**
     * Display options are built once per adapter from the achievement replacement drawable and
     * passed to every displayImage call.
     */
    private DisplayImageOptions defaultImageOptions = app.util2.ImageLoader.getRoundedOptions(R.drawable.data_pic_achievement_replace);

    public AchievementAdapter(List<Achievement> data, Context context) {
        super(data, context);
    }

    @Override
    public View createView(int position,
                           View convertView,
                           ViewGroup parent,
                           LayoutInflater inflater) {
        AchievementViewHolder holder = null;
        // A null convertView means there is no recycled row to reuse. A new bigdata_item is
        // inflated and its child views are looked up once. Otherwise the holder stored in the tag
        // is reused, so findViewById is not repeated on each bind.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.bigdata_item, null);
            holder = new AchievementViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.acheve_gradview_img);
            holder.name = (TextView) convertView.findViewById(R.id.acheve_gradview_name);
            holder.count = (TextView) convertView.findViewById(R.id.acheve_gradview_num);
            convertView.setTag(holder);
        } else {
            holder = (AchievementViewHolder) convertView.getTag();
        }
        // position must lie within data, or List.get throws.
        Achievement item = data.get(position);
        //设置属性和值
        ImageLoader.getInstance().displayImage(item.getIcon(), holder.icon,
                defaultImageOptions);
        holder.name.setText(item.getName());
        return convertView;
    }


    /**
     * Caches the child views of one row so a recycled row can be rebound without looking them up
     * again.
     */
    private class AchievementViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView count;
    }
}
