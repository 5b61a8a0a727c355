/*
 * Binds episode entries to grid or list rows, showing each one's thumbnail and title. Thumbnails
 * load through Universal Image Loader with a cached plain options set, which is fetched once in
 * the constructor and reused for every row. Recycled rows reuse their child views through a tagged
 * holder, and the image and title are always overwritten, so no old content remains.
 */
package com.netease.hearthstoneapp.video.videomodel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.video.bean.VideoMovieNew;

import app.util2.ImageLoader;

import java.util.List;

import ne.sh.utils.commom.base.NeBaseAdapter;

public class VideoEpisodeAdapter extends NeBaseAdapter<VideoMovieNew> {
    /**
     * Display options rather than a loader, despite the name; shared by every row.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageLoader;

    public VideoEpisodeAdapter(List<VideoMovieNew> list, Context context) {
        super(list, context);
        imageLoader = ImageLoader.getPlainOptionsCached();
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        EpisodeViewHolder holder;
        if (convertView == null) {
            holder = new EpisodeViewHolder();
            convertView = mInflater.inflate(R.layout.video_detail_xuanji_item, null);
            holder.thumbnailImage = (ImageView) convertView.findViewById(R.id.video_detail_xuanji_item_image);
            holder.titleText = (TextView) convertView.findViewById(R.id.video_detail_xuanji_item_title);
            convertView.setTag(holder);
        } else holder = (EpisodeViewHolder) convertView.getTag();

        final VideoMovieNew videoMovieNew = data.get(position);
        // Passing the recycled ImageView lets the loader replace any pending load for that view
        // with this row's URL.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(videoMovieNew.getThumbnailUrl(), holder.thumbnailImage, imageLoader);
        holder.titleText.setText(videoMovieNew.getTitle());
        return convertView;
    }

    private final class EpisodeViewHolder {
        public ImageView thumbnailImage;
        public TextView titleText;
    }
}
