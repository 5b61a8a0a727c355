/*
 * Shows achievements in a grid of at most 9 cells, with an optional extra cell in the
 * bigdata_lastitem layout after the real ones. getCount and createView must agree. When
 * showLastItem is set, getCount adds one slot, and createView treats any position at or past
 * data.size() as that extra cell while there are fewer than 9 achievements. Real cells reuse
 * recycled views through a GridViewHolder tag and are filled by bindItem.
 */
package com.netease.hearthstoneapp.bigdata.loader;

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

public class AchievementGridAdapter extends NeBaseAdapter<Achievement> {

    /**
     * 是否显示最后一项
     */
    private boolean showLastItem = true;

    /**
     * Holds the holder of the cell bound most recently. Each call to createView overwrites it
     * before use.
     */
    private GridViewHolder holder;

    private DisplayImageOptions defaultImageOptions = app.util2.ImageLoader.getRoundedOptions(R.drawable.data_pic_achievement_replace);

    public AchievementGridAdapter(List<Achievement> data, Context context) {
        super(data, context);
    }

    /**
     * Does nothing if either the icon or name view is missing from the holder.
     */
    private void bindItem(Achievement item, GridViewHolder holder) {
        if (holder.icon != null && holder.name != null) {
            //设置属性和值
            ImageLoader.getInstance().displayImage(item.getIcon(), holder.icon,
                    defaultImageOptions);
            holder.name.setText(item.getName());
        }
    }

    @Override
    public View createView(int position,
                           View convertView,
                           ViewGroup parent,
                           LayoutInflater inflater) {
        // For example, with 4 achievements and showLastItem set, getCount gives 5 and position 4
        // meets this test, so the extra cell is inflated fresh. With 9 or more achievements the
        // count is capped at 9 and every position is a real cell.
        if (position >= data.size() && data.size() < 9 && showLastItem) {
            convertView = View.inflate(context, R.layout.bigdata_lastitem, null);
        } else {
            // A recycled view may be an extra cell, which carries no GridViewHolder tag. The
            // instanceof test makes such views be replaced by a fresh bigdata_item instead of
            // failing the cast.
            if (convertView == null || !(convertView.getTag() instanceof GridViewHolder)) {
                convertView = View.inflate(context, R.layout.bigdata_item, null);
                holder = new GridViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.acheve_gradview_img);
                holder.name = (TextView) convertView.findViewById(R.id.acheve_gradview_name);
                holder.count = (TextView) convertView.findViewById(R.id.acheve_gradview_num);
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }

            bindItem(data.get(position), holder);

        }
        return convertView;
    }


    /**
     * Changes both the slot count that getCount reports and whether createView draws the extra
     * cell.
     */
    public void setShowLastItem(boolean showLastItem) {
        this.showLastItem = showLastItem;
    }

    @Override
    public int getCount() {
        // Any exception while reading the size, such as a null data list, makes the count 0.
        try {
            if (showLastItem) {
                // For example, 3 achievements give 4 slots, 8 give 9, and 12 are capped at 9.
                // Without the extra cell, 3 give 3 and 12 give 9.
                return data.size() + 1 > 9 ? 9 : data.size() + 1;
            } else {
                return data.size() > 9 ? 9 : data.size();
            }
        } catch (Exception e) {
            return 0;
        }
    }

    private class GridViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView count;
    }
}
