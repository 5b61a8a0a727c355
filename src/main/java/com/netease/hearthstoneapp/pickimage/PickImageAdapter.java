/*
 * Backs the picked-image grid: one cell for each PhotoInfo, followed by a trailing add-picture
 * cell. getView sizes every cell to a quarter of the screen width minus a margin, loads photo
 * thumbnails through ImageLoader and wires each delete button to the OnDeleteListener. The adapter
 * never changes the photos list itself, so removal is left to whoever handles the listener.
 */
package com.netease.hearthstoneapp.pickimage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.netease.hearthstoneapp.R;

import app.util2.ImageLoader;
import app.util2.ViewUtils;
import lib.base.media.picker.image.util.ImageKeyUtils;
import app.imageloader.view.ImageViewAware;

import java.util.List;

import ne.sh.pickimagelibrary.media.picker.model.PhotoInfo;

/**
 * @title 选图界面
 */

public class PickImageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<PhotoInfo> photos;
    private Context context;
    /**
     * Limit on photos; once the list reaches it, the add cell is hidden. Defaults to 9.
     */
    private int maxCount = 9;
    private OnDeleteListener listener;
    private int itemSize;

    public PickImageAdapter(Context context, List<PhotoInfo> photos) {
        this.context = context;
        this.photos = photos;
        inflater = LayoutInflater.from(context);
        // Computed once, at construction; for example, a 1080 px wide screen at 3x density gives
        // 270 - 39 = 231 px per cell.
        itemSize = ViewUtils.getScreenWidth() / 4 - ViewUtils.dpToPx(13f);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setOnDeleteListener(OnDeleteListener l) {
        this.listener = l;
    }

    @Override
    public int getCount() {
        // The extra position is the add-picture cell, so an empty list still shows one cell.
        return photos.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position < photos.size()) {
            return photos.get(position);
        }
        // The add cell has no backing photo, so its position returns null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PickImageViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new PickImageViewHolder();
            convertView = inflater.inflate(R.layout.pick_image_list_item, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.pick_image_list_item_img);
            viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.pick_image_list_item_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PickImageViewHolder) convertView.getTag();
        }

        //设置Item的高度和宽度
        ViewGroup.LayoutParams layoutParams = viewHolder.image.getLayoutParams();
        layoutParams.width = layoutParams.height = itemSize;
        viewHolder.image.setLayoutParams(layoutParams);

        // The last position is the add cell, and its delete button is always hidden.
        if (position == photos.size()) {
            viewHolder.image.setImageResource(R.drawable.btn_me_setting_addpic_selector);
            viewHolder.image.setScaleType(ImageView.ScaleType.CENTER);
            // Because position equals photos.size() here, this hides the add cell once the list is
            // full, for example 9 photos with maxCount 9.
            if (position == maxCount) {
                viewHolder.image.setVisibility(View.GONE);
            } else {
                viewHolder.image.setVisibility(View.VISIBLE);
            }
            viewHolder.deleteButton.setVisibility(View.GONE);
        } else {
            final PhotoInfo photo = photos.get(position);
            if (photo != null) {
                viewHolder.image.setVisibility(View.VISIBLE);

                String path = photo.getFilePath();
                int imageId = photo.getImageId();
                String imageKey = ImageKeyUtils.getImageKey(imageId, path);
                // CENTER_CROP fills the square cell, unlike the CENTER used for the add icon; the
                // scale type is set on every bind because recycled cells move between the two
                // roles.
                viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.loadImage(context, imageKey, new ImageViewAware(viewHolder.image, photo.getAbsolutePath()), R.drawable.picker_default_bg);
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
            }
            // Set on every bind so that a recycled cell reports the photo at its current position.
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onDelete(photo);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Receives the PhotoInfo whose delete button was tapped; the adapter's list is not changed by
     * this call.
     */
    public interface OnDeleteListener {
        void onDelete(PhotoInfo photo);
    }

    private class PickImageViewHolder {
        public ImageView image;
        public ImageView deleteButton;
    }
}
