/*
 * Binds video items to list rows in one of three modes: keyword, source or hot. Each mode decides
 * which extra fields a row shows, such as play count, first keyword, publisher or formatted
 * duration. Rows can also be put in selection mode; the checkbox handlers then update each item's
 * checked flag, selectedList and the counters and buttons of the MyVideoListActivity passed in. A
 * keyword tap is forwarded to a KeywordClickListener set by the caller.
 */
package com.netease.hearthstoneapp.video.videomodel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.video.VideoHelper;
import com.netease.hearthstoneapp.video.bean.VideoMovieNew;
import com.netease.hearthstoneapp.video.videomodel.MyVideoListActivity;

import app.util2.AnalyticsTracker;
import app.util2.DateUtils;
import app.util2.ResourceUtils;
import app.util2.TextHelper;

import io.vov.vitamio.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import ne.sh.utils.commom.base.NeBaseAdapter;

/**
 * Adapter for video lists
 *
 */
public class VideoMovieAdapter extends NeBaseAdapter<VideoMovieNew> {

    /**
     * Mode values checked in createView; 1 (keyword) is the default.
     */
    public static final int MODE_KEYWORD = 1;
    public static final int MODE_SOURCE = 2;
    public static final int MODE_HOT = 3;

    private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    public boolean selectable = false;
    /**
     * Set to false when every item is checked and back to true when the count drops to zero.
     */
    private boolean allSelected = true;

    private int mode = 1;

    private MyVideoListActivity activity;

    public List<VideoMovieNew> selectedList;

    private KeywordClickListener listener;

    private com.nostra13.universalimageloader.core.DisplayImageOptions options;

    /**
     * This constructor leaves activity null. toggleChecked dereferences activity, so selection
     * works only with the constructor that takes MyVideoListActivity.
     */
    public VideoMovieAdapter(List<VideoMovieNew> data, Context context) {
        super(data, context);

        // Thumbnails are cached in memory and on disk and decoded as RGB_565 to halve per-pixel
        // memory.
        options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        selectedList = new ArrayList<VideoMovieNew>();
    }

    /**
     * Takes effect for rows bound afterwards, so the list must be redrawn for a change to show.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setKeywordListener(KeywordClickListener listener) {
        this.listener = listener;
    }

    public VideoMovieAdapter(MyVideoListActivity activity, List<VideoMovieNew> data, Context context) {
        super(data, context);
        this.activity = activity;

        options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        selectedList = new ArrayList<VideoMovieNew>();
    }

    /**
     * Flips the item's checked flag and keeps the checkbox, selectedList, the activity's
     * selectedCount, the select-all toggle and the clean button text in step.
     */
    private void toggleChecked(VideoMovieNew vmn, View rowView) {
        boolean isChecked = vmn.isChecked();
        CheckBox checkBox = (CheckBox)rowView.findViewById(R.id.my_video_downlload_mycheckbox);

        if (!isChecked) {
            checkBox.setChecked(true);
            vmn.setChecked(true);
            selectedList.add(vmn);
            activity.selectedCount++;

            // When every item in data is ticked, the bottom toggle changes to "cancel selection".
            // For example, with 4 items, the fourth tick makes the count 4, which equals the size.
            if (activity.selectedCount == data.size()) {
                allSelected = false;
                activity.bottomChooseLayout.setSelected(true);
                activity.chooseText.setText(R.string.select_cancel);
            }

            activity.cleanButton.setText(ResourceUtils.getString(activity, R.string.clean_count, activity.selectedCount));
        }

        // If the item is already checked, uncheck it
        else {
            checkBox.setChecked(false);
            vmn.setChecked(false);
            selectedList.remove(vmn);
            activity.selectedCount--;

            // Any uncheck means not all are selected, so the toggle always reverts to "select
            // all".
            activity.chooseText.setText(R.string.select_all);

            if (activity.selectedCount == 0) {
                allSelected = true;
            }

            activity.bottomChooseLayout.setSelected(false);
            activity.cleanButton.setText(ResourceUtils.getString(activity, R.string.clean_count, activity.selectedCount));
        }
    }

    @Override
    public View createView(final int position, View convertView, ViewGroup parent,
                           LayoutInflater inflater) {
        MovieViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lv_menu_video_movie_new_item, null);
            holder = new MovieViewHolder();

            holder.layout = (LinearLayout)convertView.findViewById(R.id.video_item_layout);
            holder.thumbnail = (ImageView)convertView.findViewById(R.id.menu_video_movie_img);
            holder.name = (TextView)convertView.findViewById(R.id.menu_video_movie_name);
            holder.publisher = (TextView)convertView.findViewById(R.id.menu_video_movie_publisher);
            holder.publishTime = (TextView)convertView.findViewById(R.id.menu_video_movie_publish_time);
            holder.label = (TextView)convertView.findViewById(R.id.menu_video_movie_label);
            holder.duration =(TextView)convertView.findViewById(R.id.menu_video_movie_videoLength);
            holder.durationPlayer =(TextView)convertView.findViewById(R.id.menu_video_movie_videoLength_player);
            holder.hot = (TextView)convertView.findViewById(R.id.menu_video_movie_hot);
            holder.keyword = (TextView)convertView.findViewById(R.id.menu_video_movie_keyword);
            holder.topIcon = (ImageView)convertView.findViewById(R.id.menu_video_movie_top);
            holder.maskIcon = (ImageView)convertView.findViewById(R.id.menu_video_movie_mask);
            holder.playTime = (TextView)convertView.findViewById(R.id.menu_video_movie_play_time);

            holder.checkBox = (CheckBox)convertView.findViewById(R.id.my_video_downlload_mycheckbox);
            holder.checkLayout = (LinearLayout)convertView.findViewById(R.id.my_video_downlload_ll_mycheckbox);
            convertView.setTag(holder);
        } else {
            holder = (MovieViewHolder) convertView.getTag();
            // Clears the recycled thumbnail so the previous item's image doesn't flash while the
            // new one loads.
            holder.thumbnail.setImageBitmap(null);
        }

        final VideoMovieNew vmn = data.get(position);
        if (selectable) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.layout.setBackgroundResource(R.drawable.btn_video_item_bg_small);

            // Checked state is set on every bind because recycled rows carry over the last item's
            // tick.
            if (vmn.isChecked()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.layout.setBackgroundResource(R.drawable.video_list_bg_selector);
        }

        imageLoader.displayImage(vmn.getThumbnailUrl(), holder.thumbnail, options);
        holder.name.setText(vmn.getTitle());

        // The top badge shows only when getTopIndex() is above zero.
        if (vmn.getTopIndex() <= 0) {
            holder.topIcon.setVisibility(View.GONE);
        } else {
            holder.topIcon.setVisibility(View.VISIBLE);
        }

        // Play time is shown only for items whose type maps to code "0". The length is multiplied
        // by 1000 before StringUtils.generateTime; for example, "95" becomes 95000.
        if(VideoHelper.toVideoTypeCode(vmn.getType()).equals("0")){
            if (!TextHelper.isBlank(vmn.getVideoLength())) {
                holder.playTime.setVisibility(View.VISIBLE);
                holder.playTime.setText(StringUtils.generateTime(Integer.valueOf(vmn.getVideoLength()) * 1000));

            } else {
                holder.playTime.setVisibility(View.GONE);
            }
        }else{
            holder.playTime.setVisibility(View.GONE);
        }

        if (mode == MODE_KEYWORD) {
            holder.hot.setText(VideoHelper.formatPlayCount(vmn.getHot()));
            String keywords = vmn.getKeywords();
            // The keyword view is hidden first so a recycled row never keeps an earlier item's
            // keyword.
            holder.keyword.setVisibility(View.GONE);
            if (!TextHelper.isBlank(keywords)) {
                // Only the first comma-separated keyword is shown. A string made only of commas,
                // such as ",,", splits into an empty array, so the length check keeps the view
                // hidden.
                final String[] keywordParts = keywords.split(",");
                if (keywordParts.length > 0) {
                    holder.keyword.setVisibility(View.VISIBLE);
                    holder.keyword.setText(keywordParts[0]);
                    holder.keyword.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (listener != null) {
                                // The listener is read at click time, so a listener set after
                                // binding still receives the tap; with none set, the tap does
                                // nothing.
                                listener.onKeywordClick(keywordParts[0]);
                            }
                        }
                    });
                }
            }

            // The view event name is "P1_view_资讯_" plus the title. It is sent on every
            // keyword-mode bind.
            AnalyticsTracker.trackOnce(context, "P1_view_资讯_" + vmn.getTitle());
        } else if (mode == MODE_HOT) {
            holder.hot.setText(VideoHelper.formatPlayCount(vmn.getHot()));

            // Hot mode shows the formatted length in durationPlayer. An empty value keeps the
            // view's space but hides it (INVISIBLE).
            if (!TextHelper.isBlank(vmn.getVideoLength())) {
                holder.durationPlayer.setText(DateUtils.formatClock(Integer.valueOf(vmn.getVideoLength())));
                holder.durationPlayer.setVisibility(View.VISIBLE);
            } else {
                holder.durationPlayer.setVisibility(View.INVISIBLE);
            }
        } else if (mode == MODE_SOURCE) {

            holder.publisher.setText(vmn.getSource());
            holder.publisher.setVisibility(View.VISIBLE);

            // Source mode shows the publisher and the length in the plain duration view instead of
            // the player overlay. The length must be a whole-number string for Integer.valueOf.
            if (!TextHelper.isBlank(vmn.getVideoLength())) {
                holder.duration.setText(DateUtils.formatClock(Integer.valueOf(vmn.getVideoLength())));
                holder.duration.setVisibility(View.VISIBLE);
            } else {
                holder.duration.setVisibility(View.INVISIBLE);
            }
        }

        // The row view is captured so toggleChecked can find this row's checkbox from either click
        // target.
        final View rowView = convertView;
        holder.checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleChecked(vmn, rowView);
            }
        });

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleChecked(vmn, rowView);
            }
        });

        return convertView;
    }

    /**
     * Caches one row's child views, covering the fields used by all three modes.
     */
    private final class MovieViewHolder {

        private LinearLayout layout;
        private ImageView thumbnail;
        private TextView name;
        private TextView publisher;
        private TextView publishTime;
        private TextView label;
        private TextView duration;
        private TextView durationPlayer;
        private TextView hot;
        private TextView keyword;
        private ImageView topIcon;
        private ImageView maskIcon;
        private TextView playTime;
        private CheckBox checkBox;
        private LinearLayout checkLayout;

    }

    /**
     * Callback that receives the first keyword of a tapped row in keyword mode.
     */
    public interface KeywordClickListener {
        void onKeywordClick(String keyword);
    }
}
