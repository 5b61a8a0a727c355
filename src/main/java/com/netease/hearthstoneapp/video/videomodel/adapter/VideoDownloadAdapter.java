/*
 * Binds the user's downloaded and downloading videos to list rows, and lets a tap pause, resume or
 * start a download, or open a finished video. Each bind reads the video's isDownload flag from the
 * video_state table by video id and type, then chooses the row's layout. It also looks for a live
 * task in VideoDownloadConstants.downloadTasks and a shared progress bar in
 * VideoDownloadConstants.progressBars, both keyed by the same video id. In selection mode, the
 * checkbox handlers keep each item's checked flag, selectedList and the host activity's
 * selectedCount and buttons in step.
 */
package com.netease.hearthstoneapp.video.videomodel.adapter;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.video.VideoDownloadConstants;
import com.netease.hearthstoneapp.video.bean.VideoMovieNew;
import com.netease.hearthstoneapp.video.download.DownloadTask;
import com.netease.hearthstoneapp.video.videomodel.MyVideoDownLoadActivity;
import com.netease.hearthstoneapp.video.videomodel.VideoDetailActivity;

import app.config.ArticleUrls;
import app.database.VideoDatabaseHelper;
import app.core.common.AppContextProvider;
import app.util2.DateUtils;
import app.util2.NetUtils;
import app.util2.ResourceUtils;
import app.util2.Toaster;
import app.util2.ViewUtils;
import app.lib.core.helper.util.download.Releasable;

import java.util.ArrayList;
import java.util.List;

import ne.sh.utils.commom.base.NeBaseAdapter;

/**
 * Adapter over VideoMovieNew items that needs the concrete MyVideoDownLoadActivity, because
 * toggleChecked writes straight into that activity's counter and views.
 */
public class VideoDownloadAdapter extends NeBaseAdapter<VideoMovieNew> {

    /**
     * When true, every bound row shows its checkbox and the smaller item background. Otherwise the
     * checkbox is hidden.
     */
    public boolean selectable = false;
    /**
     * Set to false when every item is checked and back to true when the count drops to zero. Only
     * toggleChecked changes it here.
     */
    public boolean allSelected = true;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    private com.nostra13.universalimageloader.core.DisplayImageOptions options;
    private MyVideoDownLoadActivity activity;

    /**
     * Items the user has ticked, added and removed in toggleChecked alongside the activity's
     * selectedCount.
     */
    public List<VideoMovieNew> selectedList;
    /**
     * Time of the last accepted row tap, shared by every row so the one-second debounce applies
     * across the whole list.
     */
    private long lastClickTime = 0;

    public VideoDownloadAdapter(MyVideoDownLoadActivity activity, List<VideoMovieNew> data) {
        // The base class gets the application context, so activities started from this adapter
        // need FLAG_ACTIVITY_NEW_TASK.
        super(data, activity.getApplicationContext());
        this.activity = activity;
        selectedList = new ArrayList<VideoMovieNew>();
        // Thumbnails are cached in memory and on disk and decoded as RGB_565, which uses two bytes
        // per pixel instead of four.
        options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public View createView(final int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        DownloadViewHolder holder = null;
        // Holder pattern: a new row is inflated and its child views are looked up once, then
        // stored as the tag so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.myvideo_download_new_item, null);
            holder = new DownloadViewHolder();

            holder.layout = (LinearLayout) convertView.findViewById(R.id.video_item_layout);

            holder.thumbnail = (ImageView) convertView.findViewById(R.id.my_video_downlload_img);
            holder.thumbnail2 = (ImageView) convertView.findViewById(R.id.my_video_downlload_img2);
            holder.name = (TextView) convertView.findViewById(R.id.my_video_downlload_movie_name);
            holder.state = (TextView) convertView.findViewById(R.id.my_video_downlload_state);
            holder.percent = (TextView) convertView.findViewById(R.id.my_video_downlload_percent);
            holder.progressLayout = (LinearLayout) convertView.findViewById(R.id.ll_my_video_downlload_progressbar);

            holder.checkBox = (CheckBox) convertView.findViewById(R.id.my_video_downlload_mycheckbox);
            holder.checkLayout = (LinearLayout) convertView.findViewById(R.id.my_video_downlload_ll_mycheckbox);
            holder.allNewLayout = (LinearLayout) convertView.findViewById(R.id.my_video_downlload_all_new_layout);
            holder.allNewLayout2 = (LinearLayout) convertView.findViewById(R.id.my_video_downlload_all_new_layout2);
            holder.movieName = (TextView) convertView.findViewById(R.id.menu_video_movie_name);
            holder.publisher = (TextView) convertView.findViewById(R.id.menu_video_movie_publisher);
            holder.label = (TextView) convertView.findViewById(R.id.menu_video_movie_label);
            holder.duration = (TextView) convertView.findViewById(R.id.menu_video_movie_videoLength);
            convertView.setTag(holder);
        } else {
            holder = (DownloadViewHolder) convertView.getTag();
        }

        final VideoMovieNew vmn = data.get(position);
        // Checkbox state is set from the item on every bind, because a recycled row may still show
        // another item's tick.
        if (selectable) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.layout.setBackgroundResource(R.drawable.btn_video_item_bg_small);

            if (vmn.isChecked()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.layout.setBackgroundResource(R.drawable.video_list_bg_selector);
        }

        holder.name.setText(vmn.getTitle());
        String videoId = vmn.getId();
        String imageUrl = vmn.getThumbnailUrl();
        final String videoType = vmn.getVideoType();

        // The task is looked up once per bind and captured by the click listener below, so a click
        // sees the task that existed at bind time.
        final Releasable downloadTask = VideoDownloadConstants.downloadTasks.get(videoId);

        // Both image views get the same thumbnail; which one is seen depends on whether the
        // in-progress or the finished layout is visible.
        imageLoader.displayImage(imageUrl, holder.thumbnail, options);
        imageLoader.displayImage(imageUrl, holder.thumbnail2, options);

        //查询数据库 根据视频下载状态决定view
        Cursor c = VideoDatabaseHelper.getDatabase(AppContextProvider.getContext()).query("video_state", new String[]{"isDownload"},
                " video_id = ? and type = ? ", new String[]{videoId, videoType}, null, null, null);

        // A video with no video_state row keeps the default 0 and is shown in the in-progress
        // layout with the paused text.
        int isDownload = 0;
        if (c.moveToNext()) {
            isDownload = c.getInt(c.getColumnIndex("isDownload"));
        }

        c.close();
        //isDownload状态 0:初始状态; 1:下载状态; 2:下载完成
        ViewUtils.setBackgroundCompat(holder.progressLayout, null);
        holder.progressLayout.removeAllViews();
        holder.allNewLayout.setVisibility(View.VISIBLE);
        holder.allNewLayout2.setVisibility(View.GONE);
        holder.state.setText(R.string.download_state_pause);
        holder.percent.setVisibility(View.GONE);
        // For flag 1, the bar and "downloading" text appear only if a task for this id exists and
        // reports isDownloading(). If not, the paused defaults set above stay.
        if (isDownload == 1) {
            holder.allNewLayout.setVisibility(View.VISIBLE);
            holder.allNewLayout2.setVisibility(View.GONE);
            if (downloadTask != null) {
                //若下载任务存在在task队列中
                if (downloadTask.isDownloading()) {
                    //如果为下载状态则在ui中显示
                    ProgressBar progressBar = VideoDownloadConstants.progressBars.get(videoId);
                    if (progressBar != null) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // A view can have only one parent, so the shared bar is detached by
                        // clearing its previous parent before it is added here. This clears every
                        // child of that parent and assumes the parent is a LinearLayout.
                        if ((LinearLayout) progressBar.getParent() != null) {
                            ((LinearLayout) progressBar.getParent()).removeAllViews();
                        }
                        holder.progressLayout.addView(progressBar, params);
                    }
                    holder.state.setText(R.string.download_state_ing);
                    holder.percent.setVisibility(View.GONE);

                } else {
                    //任务存在但未在下载，显示暂停状态
                    holder.state.setText(R.string.download_state_pause);
                    holder.percent.setVisibility(View.GONE);
                }
            }

        } else if (isDownload == 2) {
            //下载完状态
            holder.allNewLayout.setVisibility(View.GONE);
            holder.allNewLayout2.setVisibility(View.VISIBLE);
        }

        // Tap handler for the in-progress layout. It re-reads the item and the database at click
        // time, so the action follows the current stored state, not the state seen at bind.
        holder.allNewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoMovieNew vmn = data.get(position);
                String videoId = vmn.getId();
                final String videoType = vmn.getVideoType();
                // -1 marks "no row found"; in that case neither branch below runs and the tap only
                // recolours the status text.
                int isDownload = -1;
                int videoQuality = 0;
                String videoUrl = "";
                Cursor c = VideoDatabaseHelper.getDatabase(AppContextProvider.getContext()).query("video_state", new String[]{"isDownload", "video_quality"},
                        " video_id = ? and type = ? ", new String[]{videoId, videoType}, null, null, null);

                if (c.moveToNext()) {
                    isDownload = c.getInt(c.getColumnIndex("isDownload"));
                    videoQuality = c.getInt(c.getColumnIndex("video_quality"));
                }
                c.close();
                Log.v("tags", "isDownload" + isDownload);
                Log.v("tags", "video_quality" + videoQuality);
                // Picks the URL by the stored quality: 0 gives the normal URL, 1 the middle one
                // and 2 the high one. For example, video_quality 2 downloads getVideoUrl_high().
                // Any other value leaves the URL empty.
                if (videoQuality == 0) {
                    videoUrl = vmn.getVideoUrl();
                } else if (videoQuality == 1) {
                    videoUrl = vmn.getVideoUrl_middle();
                } else if (videoQuality == 2) {
                    videoUrl = vmn.getVideoUrl_high();
                }

                // These lookups search only inside the tapped layout v, so they find the status,
                // percent and progress views only when those are its descendants.
                final TextView state = (TextView) v.findViewById(R.id.my_video_downlload_state);
                final TextView percent = (TextView) v.findViewById(R.id.my_video_downlload_percent);
                state.setTextColor(v.getContext().getResources().getColor(R.color.menu_video_movie_download_status));
                final LinearLayout progressLayout = (LinearLayout) v.findViewById(R.id.ll_my_video_downlload_progressbar);
                if (isDownload == 1) {
                    //下载状态 则下载开启
                    if (downloadTask != null) {
                        //若下载任务存在在task队列中
                        if (downloadTask.isDownloading()) {
                            //如果为下载状态则点击暂停任务
                            final Releasable dlTask2 = VideoDownloadConstants.downloadTasks.get(videoId);
                            dlTask2.pause();

                            Toaster.showText(context, "暂停");
                            state.setText(R.string.download_state_pause);
                            percent.setVisibility(View.GONE);
                        } else {
                            //任务存在但未在下载，重新启动下载任务
                            ViewUtils.setBackgroundCompat(progressLayout, null);
                            progressLayout.removeAllViews();
                            ProgressBar progressBar = VideoDownloadConstants.progressBars.get(videoId);
                            if (progressBar != null) {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                if ((LinearLayout) progressBar.getParent() != null) {
                                    ((LinearLayout) progressBar.getParent()).removeAllViews();
                                }
                                progressLayout.addView(progressBar, params);
                            }
                            final String urlpath = videoUrl;
                            final String filename = NetUtils.getFileName(urlpath);
                            // The target path is ArticleUrls.articleBaseUrl followed by the file
                            // name NetUtils.getFileName takes from the URL.
                            final String filepath = ArticleUrls.articleBaseUrl + filename;

                            final DownloadTask dlTask1 = new DownloadTask(context);
                            // Arguments go in a fixed order: URL, target path, video type, video
                            // id, quality as a string. DownloadTask reads them by position.
                            dlTask1.execute(new String[]{urlpath, filepath, videoType, videoId, String.valueOf(videoQuality)});
                            state.setText(R.string.download_state_ing);
                            percent.setVisibility(View.GONE);
                        }
                    } else {
                        //下载任务不在task队列中
                        final String urlpath = videoUrl;
                        final String filename = NetUtils.getFileName(urlpath);
                        final String filepath = ArticleUrls.articleBaseUrl + filename;

                        final DownloadTask dlTask = new DownloadTask(context);
                        dlTask.execute(new String[]{urlpath, filepath, videoType, videoId, String.valueOf(videoQuality)});

                        state.setText(R.string.download_state_ing);
                        percent.setVisibility(View.GONE);
                    }
                } else if (isDownload == 2) {
                    Toaster.showText(context, "跳转");
                    Intent intent = new Intent(v.getContext(), VideoDetailActivity.class);
                    intent.putExtra("videoMovie", vmn);
                    intent.putExtra("flag", 1);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                }
            }
        });

        // A whole-row tap opens the detail screen only when the finished layout is showing.
        // Otherwise the listener is cleared so a recycled row does not keep a finished video's
        // handler.
        if (holder.allNewLayout2.getVisibility() == View.VISIBLE) {
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps closer than 1000 ms to the last accepted tap are ignored. For example,
                    // a tap at 5000 ms is accepted and one at 5600 ms is dropped because 600 is
                    // not over 1000.
                    if (System.currentTimeMillis() - lastClickTime > 1000) {
                        lastClickTime = System.currentTimeMillis();
                        Intent intent = new Intent(v.getContext(), VideoDetailActivity.class);
                        intent.putExtra("videoMovie", vmn);
                        intent.putExtra("flag", 1);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        VideoDownloadAdapter.this.context.startActivity(intent);
                    }
                }
            });
        } else {
            holder.layout.setOnClickListener(null);
        }

        // The row view is captured so toggleChecked can find this row's checkbox when either the
        // checkbox or its surrounding layout is tapped.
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

        holder.movieName.setText(vmn.getTitle());
        holder.publisher.setText(vmn.getSource());


        // The length is parsed with Integer.valueOf before formatting, so it must be a
        // whole-number string. An empty value hides the duration but keeps its space (INVISIBLE).
        if (!TextUtils.isEmpty(vmn.getVideoLength())) {
            holder.duration.setText(DateUtils.formatClock(Integer.valueOf(vmn.getVideoLength())));
            holder.duration.setVisibility(View.VISIBLE);
        } else {
            holder.duration.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Flips the item's checked flag and keeps the checkbox, selectedList, the activity's
     * selectedCount, the select-all toggle and the clean button's count text in step.
     */
    private void toggleChecked(VideoMovieNew vmn, View rowView) {
        boolean isChecked = vmn.isChecked();
        CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.my_video_downlload_mycheckbox);
        LinearLayout checkLayout = (LinearLayout) rowView.findViewById(R.id.video_item_layout);

        if (!isChecked) {
            checkBox.setChecked(true);
            vmn.setChecked(true);
            selectedList.add(vmn);
            activity.selectedCount++;

            // When the count reaches the list size, the bottom toggle switches to "cancel
            // selection". For example, with 3 items, ticking the third makes selectedCount 3,
            // which equals data.size().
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
            // Removal relies on VideoMovieNew.equals to find the same item that was added.
            selectedList.remove(vmn);
            activity.selectedCount--;

            // Any uncheck means not everything is selected, so the toggle always reverts to
            // "select all" and the bottom layout is deselected.
            activity.chooseText.setText(R.string.select_all);

            if (activity.selectedCount == 0) {
                allSelected = true;
            }

            activity.bottomChooseLayout.setSelected(false);
            activity.cleanButton.setText(ResourceUtils.getString(activity, R.string.clean_count, activity.selectedCount));
        }
    }

    /**
     * Caches one row's child views. It holds views for both the in-progress and the finished
     * layouts, because createView switches between them.
     */
    private final class DownloadViewHolder {
        public LinearLayout layout;
        public ImageView thumbnail;
        public ImageView thumbnail2;
        public TextView name;
        public TextView state;
        public TextView percent;
        public LinearLayout progressLayout;

        public CheckBox checkBox;
        public LinearLayout checkLayout;
        public LinearLayout allNewLayout;
        public LinearLayout allNewLayout2;
        public TextView movieName;
        public TextView publisher;
        public TextView label;
        public TextView duration;
    }
}
