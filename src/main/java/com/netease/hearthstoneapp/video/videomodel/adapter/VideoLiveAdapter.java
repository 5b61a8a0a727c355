/*
 * Binds live-stream entries to list rows showing the title, a thumbnail loaded by Universal Image
 * Loader, a formatted click count and a platform badge. A status label appears only for streams
 * whose status is "1". Each bind also reports a view event to AnalyticsTracker keyed by the stream
 * title.
 */
package com.netease.hearthstoneapp.video.videomodel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.video.VideoHelper;
import com.netease.hearthstoneapp.video.bean.VideoLive;

import app.util2.AnalyticsTracker;
import app.util2.ImageLoader;

import java.util.List;

import ne.sh.utils.commom.base.NeBaseAdapter;

public class VideoLiveAdapter extends NeBaseAdapter<VideoLive> {
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    /**
     * Display options come from the app's ImageLoader helper, while the actual loading uses the
     * Universal Image Loader singleton.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = ImageLoader.getPlainOptionsCached();


    public VideoLiveAdapter(List<VideoLive> data, Context context) {
        super(data, context);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent,
                           LayoutInflater inflater) {
        // Recycled rows reuse the holder stored in the view's tag.
        LiveViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lv_menu_video_live_item, null);
            holder = new LiveViewHolder();

            holder.thumbnail = (ImageView) convertView.findViewById(R.id.menu_video_movie_img);
            holder.title = (TextView) convertView.findViewById(R.id.menu_video_movie_name);
            holder.hot = (TextView) convertView.findViewById(R.id.menu_video_movie_hot);
            holder.platform = (TextView) convertView.findViewById(R.id.menu_video_live_platform);
            holder.state = (TextView) convertView.findViewById(R.id.menu_video_live_state);

            holder.checkBox = (CheckBox) convertView.findViewById(R.id.my_video_downlload_mycheckbox);
            holder.checkLayout = (LinearLayout) convertView.findViewById(R.id.my_video_downlload_ll_mycheckbox);
            convertView.setTag(holder);
        } else {
            holder = (LiveViewHolder) convertView.getTag();
            // Clears a recycled row's old thumbnail so it isn't shown under the new title while
            // the new image loads.
            holder.thumbnail.setImageBitmap(null);
        }

        VideoLive vl = data.get(position);
        holder.title.setText(vl.getTitle());
        // Only status "1" shows the state label. Every other value hides it, so recycled rows are
        // always reset.
        if (vl.getStatus().equals("1")) {
            holder.state.setVisibility(View.VISIBLE);
        } else {
            holder.state.setVisibility(View.GONE);
        }
        imageLoader.displayImage(vl.getLivetv_icon_url(), holder.thumbnail, displayOptions);

        // The raw click value is formatted by VideoHelper.formatPlayCount before display, and the
        // platform badge background is chosen from the platform value.
        String hot = VideoHelper.formatPlayCount(vl.getClick());
        holder.hot.setText(hot);
        VideoHelper.setPlatformBackground(holder.platform, vl.getPlatform());

        // The event name is "P1_view_直播_" plus the title. It is sent on every bind, and
        // AnalyticsTracker.trackOnce decides whether repeats are dropped.
        AnalyticsTracker.trackOnce(context, "P1_view_直播_" + vl.getTitle());

        return convertView;
    }

    private class LiveViewHolder{
        public ImageView thumbnail;
        public TextView title;
        public TextView hot;
        public TextView platform;
        public TextView state;

        public CheckBox checkBox;
        public LinearLayout checkLayout;
    }
}
