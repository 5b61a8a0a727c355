/*
 * Lists the videos whose video_state row is marked downloaded (isDownload 1 or 2, type 0) and lets
 * the user delete them in bulk. onCreate opens the database and fills the list through initViews
 * and loadDownloadedVideos, then registers a receiver that redraws the list when a download begins
 * or completes. The title bar's right button enters and leaves an edit mode, and the adapter's
 * selectable flag and selectedList hold the choice the bottom bar acts on. Deleting resets each
 * chosen row's flags, removes its files on a background thread, and drops its progress bar and
 * download task from the static maps in VideoDownloadConstants. It then sends a refresh broadcast.
 */
package com.netease.hearthstoneapp.video.videomodel;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.ArticleUrls;
import app.database.VideoDatabaseHelper;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.video.VideoDownloadConstants;
import com.netease.hearthstoneapp.video.VideoHelper;
import com.netease.hearthstoneapp.video.bean.VideoMovieNew;
import com.netease.hearthstoneapp.video.videomodel.adapter.VideoDownloadAdapter;

import app.util2.FileUtils;
import app.util2.NetUtils;
import app.util2.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ne.sh.utils.commom.base.NeActivity;

public class MyVideoDownLoadActivity extends NeActivity implements View.OnClickListener{
    /**
     * Opened once in onCreate. Every read and write in this screen goes to the video_state table
     * through it.
     */
    private SQLiteDatabase sqLiteDatabase;
    private VideoDownloadAdapter videoAdapter;
    /**
     * The same list instance backs the adapter, so removing items here and calling
     * notifyDataSetChanged is enough to update the screen.
     */
    private List<VideoMovieNew> videoMovies;
    private ListView myVideoListView;
    public TextView cleanButton;
    private TextView mainTitleTextView;
    private TextView leftFunctionView;
    private TextView rightFunctionView;
    public LinearLayout bottomChooseLayout;
    private boolean isEdit = false;
    /**
     * Gates deletion: the clean button does nothing unless this is above zero. In this file it is
     * set only to 0 or to videoMovies.size().
     */
    public int selectedCount = 0;
    private RelativeLayout bottomLayout;
    private LinearLayout emptyView;
    public TextView chooseText;
    private DownloadStateReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_video_download);
        // 初始化集合
        videoMovies = new ArrayList<>();
        // 初始化数据库
        sqLiteDatabase = VideoDatabaseHelper.getDatabase(getApplicationContext());

        // initViews ends by loading the list, so the database handle and videoMovies must already
        // exist at this point.
        initViews();
        registerDownloadReceiver();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mian_title_bar_left_view:
                finish();
                break;
            case R.id.mian_title_bar_right_view:
                // Entering edit mode unchecks every movie and takes it out of selectedList, so the
                // count shown on the clean button is normally 0.
                if (!isEdit) {
                    videoAdapter.selectable = true;
                    isEdit = true;
                    rightFunctionView.setText(R.string.cancel);
                    for (VideoMovieNew movie : videoMovies) {
                        movie.setChecked(false);
                        videoAdapter.selectedList.remove(movie);
                    }
                    cleanButton.setText(ResourceUtils.getString(this, R.string.clean_count ,videoAdapter.selectedList.size()));
                    bottomChooseLayout.setSelected(false);
                    chooseText.setText(R.string.select_all);
                    bottomLayout.setVisibility(View.VISIBLE);
                    videoAdapter.notifyDataSetChanged();

                } else {
                    // Leaving edit mode does not uncheck items or empty selectedList; that happens
                    // on the next entry instead.
                    videoAdapter.selectable = false;
                    videoAdapter.notifyDataSetChanged();
                    isEdit = false;
                    rightFunctionView.setText(R.string.edit);
                    bottomLayout.setVisibility(View.GONE);
                    selectedCount = 0;
                }

                break;
            case R.id.clean_choose_im:
                // Clearing first keeps the select-all branch from adding duplicates. With 3
                // videos, one tap selects all 3 and shows a count of 3, and the next tap drops the
                // count back to 0.
                if (videoAdapter.selectedList != null) {
                    videoAdapter.selectedList.clear();
                }

                if (bottomChooseLayout.isSelected()) {
                    for (VideoMovieNew movie : videoMovies) {
                        movie.setChecked(false);
                        videoAdapter.selectedList.remove(movie);
                    }

                    cleanButton.setText(ResourceUtils.getString(v.getContext(), R.string.clean_count, 0));
                    selectedCount = 0;
                    bottomChooseLayout.setSelected(false);
                    chooseText.setText(R.string.select_all);

                } else {
                    for (VideoMovieNew movie : videoMovies) {
                        movie.setChecked(true);
                        videoAdapter.selectedList.add(movie);
                    }

                    cleanButton.setText(ResourceUtils.getString(v.getContext(), R.string.clean_count, videoMovies.size()));
                    selectedCount = videoMovies.size();
                    bottomChooseLayout.setSelected(true);
                    chooseText.setText(R.string.select_cancel);
                }
                videoAdapter.notifyDataSetChanged();
                break;
            case R.id.hero_clean_btn:
                if (selectedCount > 0) {
                    // videoMovies is changed here while selectedList is iterated; the loop relies
                    // on these being separate lists.
                    for (VideoMovieNew selectVideo : videoAdapter.selectedList) {
                        videoMovies.remove(selectVideo);
                        String videoId = selectVideo.getId();
                        String videoContentType = selectVideo.getVideoType();
                        String videoUrl = selectVideo.getVideoUrl();
                        Cursor cursor = sqLiteDatabase.query("video_state", null,
                                " video_id = ? and type = ? ", new String[]{videoId, videoContentType}, null, null, null);
                        // The stored quality picks which URL the download task deletes: 0 is the
                        // default URL, 1 the middle one and 2 the high one. Any other value, or a
                        // missing row, keeps the default URL taken above. For example, quality 2
                        // selects getVideoUrl_high().
                        int quality = 0;
                        if (cursor.moveToNext()) {
                            quality = cursor.getInt(cursor.getColumnIndex("video_quality"));
                        }
                        cursor.close();
                        if(quality == 0) {
                            videoUrl = selectVideo.getVideoUrl();
                        } else if (quality == 1){
                            videoUrl = selectVideo.getVideoUrl_middle();
                        } else if(quality == 2){
                            videoUrl = selectVideo.getVideoUrl_high();
                        }
                        // Resetting isDownload to 0 takes the row out of loadDownloadedVideos'
                        // query, while the row itself stays in the table.
                        ContentValues downloadValues = new ContentValues();
                        downloadValues.put("isDownload", 0);
                        downloadValues.put("video_quality", 0);
                        sqLiteDatabase.update("video_state", downloadValues,
                                "video_id = ? and type = ? ", new String[]{selectVideo.getId(), videoContentType});

                        // The URLs are copied into finals for the Runnable. All three quality
                        // files are deleted whichever one was downloaded, and this is done off the
                        // UI thread.
                        final String urlDefault = selectVideo.getVideoUrl();
                        final String urlMiddle = selectVideo.getVideoUrl_middle();
                        final String urlHigh = selectVideo.getVideoUrl_high();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                deleteDownloadedFile(urlDefault);
                                deleteDownloadedFile(urlMiddle);
                                deleteDownloadedFile(urlHigh);
                            }
                        }).start() ;

                        if(VideoDownloadConstants.progressBars != null){
                            VideoDownloadConstants.progressBars.remove(videoId);
                        }

                        // A running task is stopped before its file is deleted, then released and
                        // removed from the shared map so no later lookup reaches it.
                        if(VideoDownloadConstants.downloadTasks != null
                                && VideoDownloadConstants.downloadTasks.get(videoId) != null){
                            VideoDownloadConstants.downloadTasks.get(videoId).stop();
                            VideoDownloadConstants.downloadTasks.get(videoId).delete(videoUrl,videoId);
                            VideoDownloadConstants.downloadTasks.get(videoId).release();
                            VideoDownloadConstants.downloadTasks.remove(videoId);
                        }
                    }
                    // The edit-mode UI is reset only after every selected video has been
                    // processed. The broadcast then tells other screens to refresh.
                    videoAdapter.selectedList.clear();
                    cleanButton.setText(ResourceUtils.getString(this, R.string.clean_count, 0));
                    videoAdapter.selectable = false;
                    videoAdapter.notifyDataSetChanged();
                    bottomChooseLayout.setSelected(false);
                    isEdit = false;
                    rightFunctionView.setText(R.string.edit);
                    bottomLayout.setVisibility(View.GONE);
                    selectedCount = 0;
                    VideoHelper.sendRefreshBroadcast(getApplicationContext());
                }

                // This runs even when nothing was selected. An empty list disables and dims the
                // edit button and shows the empty view.
                if (videoAdapter.getCount() <= 0) {
                    rightFunctionView.setEnabled(false);
                    rightFunctionView.setAlpha(0.5f);
                    emptyView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The path is ArticleUrls.articleBaseUrl followed by the file name NetUtils extracts from the
     * URL, and everything at that path is removed recursively.
     */
    private void deleteDownloadedFile(String url){
        String videoFileName = NetUtils.getFileName(url);
        String videoPath = ArticleUrls.articleBaseUrl + videoFileName;
        FileUtils.deleteRecursively(new File(videoPath));
    }

    /**
     * Views must be looked up before loadDownloadedVideos runs, because it touches emptyView and
     * rightFunctionView.
     */
    private void initViews() {
        emptyView = (LinearLayout) findViewById(R.id.menu_video_download);

        mainTitleTextView = (TextView) findViewById(R.id.main_title_bar_title);
        mainTitleTextView.setText(R.string.package_my_download);

        leftFunctionView = (TextView) findViewById(R.id.mian_title_bar_left_view);
        leftFunctionView.setOnClickListener(this);

        rightFunctionView = (TextView) findViewById(R.id.mian_title_bar_right_view);
        rightFunctionView.setText(R.string.edit);
        rightFunctionView.setOnClickListener(this);

        myVideoListView = (ListView) findViewById(R.id.lv_my_video_download);

        bottomChooseLayout = (LinearLayout) findViewById(R.id.clean_choose_im);
        bottomChooseLayout.setOnClickListener(this);
        bottomLayout = (RelativeLayout)findViewById(R.id.delete_bottom_layout);

        cleanButton = (TextView) findViewById(R.id.hero_clean_btn);
        cleanButton.setOnClickListener(this);
        cleanButton.setText(ResourceUtils.getString(this, R.string.clean_count ,0));
        chooseText = (TextView)findViewById(R.id.clean_choose_text);

        loadDownloadedVideos();
    }

    /**
     * Rebuilds the list from the database and creates a fresh adapter over it, which is the
     * adapter that onClick works with afterwards.
     */
    private void loadDownloadedVideos(){
        videoMovies.clear();
        Cursor videoInfCursor = sqLiteDatabase.rawQuery(" select *  " +
                " from  video_state  where (isDownload = 1 OR isDownload = 2)  and type = 0 order by watch_date desc", null);

        // The empty view is only ever shown here, never hidden.
        if (videoInfCursor.getCount() <= 0) {
            //没有下载过视频
            emptyView.setVisibility(View.VISIBLE);
        }

        while (videoInfCursor.moveToNext()) {
            String videoId = videoInfCursor.getString(videoInfCursor.getColumnIndex("video_id"));
            String title = videoInfCursor.getString(videoInfCursor.getColumnIndex("title"));
            String publishTime = videoInfCursor.getString(videoInfCursor.getColumnIndex("publishTime"));
            String description = videoInfCursor.getString(videoInfCursor.getColumnIndex("description"));
            String videoUrl = videoInfCursor.getString(videoInfCursor.getColumnIndex("videoUrl"));
            String thumbnailUrl = videoInfCursor.getString(videoInfCursor.getColumnIndex("thumbnailUrl"));
            String label = videoInfCursor.getString(videoInfCursor.getColumnIndex("label"));
            String columnAlias = videoInfCursor.getString(videoInfCursor.getColumnIndex("columnAlias"));
            String publisher = videoInfCursor.getString(videoInfCursor.getColumnIndex("publisher"));
            String videoLength = videoInfCursor.getString(videoInfCursor.getColumnIndex("videoLength"));
            String videoType = videoInfCursor.getString(videoInfCursor.getColumnIndex("type"));
            String videoUrlMiddle = videoInfCursor.getString(videoInfCursor.getColumnIndex("videoUrl_middle"));
            String videoUrlHigh = videoInfCursor.getString(videoInfCursor.getColumnIndex("videoUrl_high"));
            String shareUrl = videoInfCursor.getString(videoInfCursor.getColumnIndex("shareUrl"));
            String keywords = videoInfCursor.getString(videoInfCursor.getColumnIndex("keywords"));

            VideoMovieNew videoMovie = new VideoMovieNew();
            VideoHelper.fillMovie(videoMovie,videoId, title, label, publishTime, videoUrl, description, thumbnailUrl, columnAlias, publisher,
                    videoLength , videoType, videoUrlMiddle, videoUrlHigh, shareUrl, keywords);

            videoMovies.add(videoMovie);
        }

        videoInfCursor.close();
        videoAdapter = new VideoDownloadAdapter(this, videoMovies);
        myVideoListView.setAdapter(videoAdapter);
        // Disabling and dimming the edit button keeps the user out of edit mode when there is
        // nothing to select.
        if (videoAdapter.getCount() <= 0) {
            rightFunctionView.setAlpha(0.5f);
            rightFunctionView.setEnabled(false);
        }
    }

    /**
     * The receiver is kept in a field so onDestroy can unregister it.
     */
    private void registerDownloadReceiver() {
        receiver = new DownloadStateReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("video_download_begin_broadcast");
        mFilter.addAction("video_download_complete_broadcast");
        registerReceiver(receiver, mFilter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        if(receiver != null)unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Both actions only redraw the current rows; the list is not re-read from the database, so no
     * rows are added or removed.
     */
    public class DownloadStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("video_download_begin_broadcast")){
                if (videoAdapter != null) {
                    videoAdapter.notifyDataSetChanged();
                }
            }  else if (action.equals("video_download_complete_broadcast")) {
                if (videoAdapter != null) {
                    videoAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
