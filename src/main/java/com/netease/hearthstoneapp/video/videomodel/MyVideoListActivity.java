/*
 * Shows one of three video lists, chosen by the intent's "flag" extra: 0 for videos watched within
 * the last week, 1 for downloads (which only sets the title), and 2 for favourites. initViews
 * builds the adapter over videoMovies, and loadVideos refills that list from video_state on every
 * onResume, so changes made on other screens show on return. For list 0 the right title button
 * opens a dialog that clears watch_date. For list 2 it toggles an edit mode whose delete action
 * sets isCollect to 0. Tapping an item outside edit mode opens VideoDetailActivity with the movie
 * and the flag, at most once per second.
 */
package com.netease.hearthstoneapp.video.videomodel;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.database.VideoDatabaseHelper;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.video.VideoHelper;
import com.netease.hearthstoneapp.video.bean.VideoMovieNew;
import com.netease.hearthstoneapp.video.videomodel.adapter.VideoMovieAdapter;

import app.util2.ResourceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ne.sh.utils.commom.base.NeActivity;

public class MyVideoListActivity extends NeActivity implements View.OnClickListener{

    /**
     * The minimum gap in milliseconds between taps that open the detail screen. A tap 500 ms after
     * the last accepted one fails the check and is ignored.
     */
    private final static long REFRESH_INTERVAL = 1000;  // 1s
    /**
     * The default when no "flag" extra is given. It matches none of 0, 1 or 2, so loadVideos sets
     * no title, runs no query and the list stays empty.
     */
    private final static int EDIT_VIEW_GONE = -1;

    private SQLiteDatabase sqLiteDatabase;
    private VideoMovieAdapter videoAdapter;
    private List<VideoMovieNew> videoMovies;
    private RelativeLayout bottomLayout;
    private TextView emptyRecentView;
    private LinearLayout emptyCollectView;
    private ListView myVideoListView;
    public TextView cleanButton;
    private TextView titleView;
    private TextView backButton;
    private TextView editButton;
    public LinearLayout bottomChooseLayout;
    private boolean isEdit = false;
    public int selectedCount = 0;
    /**
     * 0 means recently watched, 1 downloads and 2 favourites, taken from the intent in onCreate.
     */
    private int listType;
    /**
     * Starts at 0, so the first tap always passes the interval check. It is updated only when a
     * tap is accepted.
     */
    private long lastClickTime;
    public  TextView chooseText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_video);
        // 初始化集合
        videoMovies = new ArrayList<>();
        // 初始化数据库
        sqLiteDatabase = VideoDatabaseHelper.getDatabase(getApplicationContext());
        // Read before initViews so every later branch sees the list type.
        listType =this.getIntent().getIntExtra("flag" , EDIT_VIEW_GONE);

        // Only the views and an empty adapter are set up here; the rows are loaded in onResume.
        initViews();
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.mian_title_bar_left_view :
                finish();
                break;
            case R.id.mian_title_bar_right_view:
                // For list 0 the right button acts as "clean all" through a dialog, and for list 2
                // it toggles edit mode. For any other type it does nothing.
                if (listType == 0) {
                    showClearHistoryDialog();
                } else if (listType == 2) {
                    if (!isEdit) {
                        videoAdapter.selectable = true;
                        isEdit = true;
                        editButton.setText(R.string.cancel);

                        for (VideoMovieNew movie : videoMovies) {
                            movie.setChecked(false);
                            videoAdapter.selectedList.remove(movie);
                        }

                        // Entering edit mode unchecks every movie and removes it from
                        // selectedList, so the count shown is normally 0.
                        cleanButton.setText(ResourceUtils.getString(this, R.string.clean_count ,videoAdapter.selectedList.size()));

                        bottomChooseLayout.setSelected(false);
                        chooseText.setText(R.string.select_all);
                        bottomLayout.setVisibility(View.VISIBLE);
                        videoAdapter.notifyDataSetChanged();

                    } else {
                        // Leaving edit mode keeps the items' checked flags and selectedList as
                        // they are; they are cleared on the next entry.
                        videoAdapter.selectable = false;
                        videoAdapter.notifyDataSetChanged();
                        isEdit = false;

                        editButton.setText(R.string.edit);
                        bottomLayout.setVisibility(View.GONE);
                        selectedCount = 0;
                    }
                }
                break;
            case R.id.clean_choose_im:
                // Clearing first keeps the select-all branch from adding duplicates. With 4
                // favourites, one tap selects all 4 and the next tap resets the count to 0.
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
                // Rows are changed only for list 2. For other types the tap just sends the refresh
                // broadcast.
                if (selectedCount > 0) {
                    if (listType == 2) {
                        //收藏
                        for (VideoMovieNew movie : videoAdapter.selectedList) {
                            videoMovies.remove(movie);
                            // Unfavouriting sets isCollect to 0 only. watch_date and the download
                            // flags are kept, so the video can still appear in the other lists.
                            ContentValues values = new ContentValues();
                            values.put("isCollect", 0);
                            sqLiteDatabase.update("video_state", values, "video_id = ? and type = ? ", new String[]{movie.getId(), movie.getVideoType()});
                        }

                        videoAdapter.selectedList.clear();
                        cleanButton.setText(ResourceUtils.getString(this, R.string.clean_count, 0));
                        videoAdapter.selectable = false;
                        videoAdapter.notifyDataSetChanged();
                        bottomChooseLayout.setSelected(false);
                        isEdit = false;
                        editButton.setText(R.string.edit);
                        bottomLayout.setVisibility(View.GONE);
                        selectedCount = 0;
                    }
                    VideoHelper.sendRefreshBroadcast(getApplicationContext());
                }

                // Only the favourites empty view is handled here. The recent-list empty view is
                // shown by loadVideos and by the clear dialog.
                if (videoAdapter.getCount() <= 0) {
                    editButton.setEnabled(false);
                    editButton.setAlpha(0.5f);

                    if (listType == 2) {
                        emptyCollectView.setVisibility(View.VISIBLE);
                    }

                }
                break;
            default:
                break;
        }

    }

    /**
     * Clears and refills videoMovies in place. The adapter holds the same list, so
     * notifyDataSetChanged at the end is enough to show the new rows.
     */
    private void loadVideos() {
        videoMovies.clear();

        Cursor videoInfCursor = null;

        if (listType == 0) {
            editButton.setVisibility(View.VISIBLE);
            editButton.setText(R.string.clean_all);
            titleView.setText(R.string.menu_video_recently_watch);

            // Every type 0 row is read, newest watch_date first. The one-week limit is applied row
            // by row in Java through VideoHelper.isWithinWeek, not in SQL.
            videoInfCursor = sqLiteDatabase.query("video_state",
                    null, " type = ? " ,
                    new String[]{"0"}, null, null, " watch_date desc ");

            while (videoInfCursor.moveToNext()) {
                String watchTime = videoInfCursor.getString(videoInfCursor.getColumnIndex("watch_date"));

                if (VideoHelper.isWithinWeek(watchTime)) {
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
                    VideoHelper.fillMovie(videoMovie, videoId, title, label, publishTime, videoUrl, description, thumbnailUrl, columnAlias, publisher,
                            videoLength, videoType, videoUrlMiddle, videoUrlHigh, shareUrl, keywords);

                    videoMovies.add(videoMovie);
                }

            }
        } else if (listType == 1) {
            // The download type only sets the title: no cursor is opened and the edit button is
            // not made visible.
            titleView.setText(R.string.menu_video_download);

        } else if (listType == 2) {

            editButton.setVisibility(View.VISIBLE);
            titleView.setText(R.string.menu_video_collect);
            // isCollect is passed as the bound argument "1", and only type 0 rows are included.
            videoInfCursor = sqLiteDatabase.rawQuery(" select *  " +
                    " from video_state  where isCollect = ?  and type = 0 order by watch_date desc", new String[]{"1"});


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
                VideoHelper.fillMovie(videoMovie, videoId, title, label, publishTime, videoUrl, description,
                        thumbnailUrl, columnAlias, publisher, videoLength, videoType, videoUrlMiddle, videoUrlHigh,
                        shareUrl, keywords);

                videoMovies.add(videoMovie);
            }
        }


        // The cursor stays null for list type 1 and for any flag that matches no branch.
        if(videoInfCursor != null){
            videoInfCursor.close();
        }

        videoAdapter.notifyDataSetChanged();

        // Empty lists disable and dim the edit button and show the matching empty view. Nothing
        // here turns the button back on.
        if (videoAdapter.getCount() <= 0) {
            editButton.setEnabled(false);
            editButton.setAlpha(0.5f);

            if (listType == 0) {
                emptyRecentView.setVisibility(View.VISIBLE);
            } else if (listType == 2) {
                emptyCollectView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside or pressing back, so only its two buttons
     * close it. Its layout is set on the window after show().
     */
    private void showClearHistoryDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(MyVideoListActivity.this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.base_prompt_dialog);
        window.setBackgroundDrawableResource(R.color.transparent);
        TextView titleView = (TextView) window.findViewById(R.id.mytalent_delete_dialog_title);
        titleView.setText("清空最近观看");

        TextView contentView = (TextView) window.findViewById(R.id.mytalent_delete_dialog_content);
        contentView.setText("是否清空最近播放所有记录？");

        TextView confirmButton = (TextView) window.findViewById(R.id.mytalent_delete_dialog_confirm);
        confirmButton.setText(R.string.clean_all);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the movies currently loaded are touched, which are the ones watched within
                // the week. watch_date is set to "" on each of them; older rows keep their date.
                for (VideoMovieNew movie : videoMovies) {
                    ContentValues downloadValues = new ContentValues();
                    downloadValues.put("watch_date", "");
                    sqLiteDatabase.update("video_state", downloadValues,
                            "video_id = ? and type = ? ", new String[]{movie.getId(), movie.getVideoType()});

                }
                // The in-memory list is cleared to match the database, so the screen empties
                // without a reload.
                videoMovies.clear();
                videoAdapter.notifyDataSetChanged();
                VideoHelper.sendRefreshBroadcast(getApplicationContext());

                // The empty view is shown here, but the edit button stays enabled.
                if (videoAdapter.getCount() <= 0 && (listType == 0)) {
                    emptyRecentView.setVisibility(View.VISIBLE);
                }
                dialog.dismiss();
            }
        });

        TextView cancelButton = (TextView) window.findViewById(R.id.mytalent_delete_dialog_cancel);
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.main_title_bar_title);

        backButton = (TextView) findViewById(R.id.mian_title_bar_left_view);
        emptyRecentView = (TextView) findViewById(R.id.menu_video_recently_watch);
        emptyCollectView = (LinearLayout) findViewById(R.id.menu_video_collect);

        backButton.setOnClickListener(this);
        myVideoListView = (ListView) findViewById(R.id.lv_my_video);
        // The adapter wraps the same videoMovies list that loadVideos refills.
        videoAdapter = new VideoMovieAdapter(this, videoMovies ,getApplicationContext());
        videoAdapter.setMode(2);
        myVideoListView.setAdapter(videoAdapter);
        myVideoListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Taps open the detail screen only outside edit mode and only when more than
                // REFRESH_INTERVAL ms have passed since the last opening.
                if (!isEdit && (System.currentTimeMillis() - lastClickTime) > REFRESH_INTERVAL) {
                    lastClickTime = System.currentTimeMillis();
                    Intent intent = new Intent(view.getContext() , VideoDetailActivity.class);
                    // position indexes videoMovies directly, and the flag is passed on so the
                    // detail screen knows which list it came from.
                    intent.putExtra("videoMovie" , (Serializable) videoMovies.get(position));
                    intent.putExtra("flag", listType);
                    startActivity(intent);
                }
            }
        });

        editButton = (TextView) findViewById(R.id.mian_title_bar_right_view);
        editButton.setText(R.string.edit);
        editButton.setOnClickListener(this);
        bottomChooseLayout = (LinearLayout) findViewById(R.id.clean_choose_im);
        bottomChooseLayout.setOnClickListener(this);
        bottomLayout = (RelativeLayout)findViewById(R.id.delete_bottom_layout);

        cleanButton = (TextView) findViewById(R.id.hero_clean_btn);
        cleanButton.setText(ResourceUtils.getString(this, R.string.clean_count ,0));
        cleanButton.setOnClickListener(this);
        chooseText = (TextView)findViewById(R.id.clean_choose_text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Reloading before super.onResume means every return to this screen re-reads video_state,
        // picking up favourite or watch changes made in the detail screen.
        loadVideos();
        super.onResume();
    }
}
