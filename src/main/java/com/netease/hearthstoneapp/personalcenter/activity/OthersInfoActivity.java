/*
 * Shows another player's profile: a title with their name, three career icons and a grid of
 * achievements. onCreate either fetches the data on a worker thread through BigDataManager, using
 * the uid from the Intent, or reads a ready Parcelable from the Intent. Both paths store the
 * result in the shared othersData field and post a message to messageHandler. On the UI thread,
 * the handler hides the loaders and then either binds the data or hides the grid.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.bean.OthersBigData;
import com.netease.hearthstoneapp.bigdata.loader.AchievementGridAdapter;
import com.netease.hearthstoneapp.bigdata.loader.BigDataManager;
import com.netease.hearthstoneapp.bigdata.ui.achievementtag.AchievementTagHelper;
import app.config.loading.LoadingIndicator;

import ne.sh.utils.commom.base.NeActivity;
import ne.sh.utils.view.GridScrollView;

/**
 * 查看其他玩家详情，数据从网络拉取或由 Intent 传入
 */
public class OthersInfoActivity extends NeActivity implements View.OnClickListener{
    private String userId;
    private TextView titleView;
    private String userName;
    private GridScrollView gridView;
    private AchievementGridAdapter achievementAdapter;
    private LoadingIndicator addLoadingHelper;
    private LinearLayout bigDataLayout;
    private LoadingIndicator windowLoader;

    /**
     * Set from the Intent extra; true means the data must be fetched over the network.
     */
    private boolean needNetData;

    /**
     * These constant values are also the switch labels in messageHandler, so a case label breaks
     * if one of them stops being a compile-time constant.
     */
    private final int loadSuccessMessage = 1;
    private final int loadFailMessage = 0;
    private ImageView careerIcon1;
    private ImageView careerIcon2;
    private ImageView careerIcon3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtity_others_info);
        careerIcon1 = (ImageView) findViewById(R.id.common1);
        careerIcon2 = (ImageView) findViewById(R.id.common2);
        careerIcon3 = (ImageView) findViewById(R.id.common3);
        initViews();
        Intent intent = getIntent();
        // Defaults to true, so an Intent without this extra still triggers a network fetch.
        needNetData = intent.getBooleanExtra("search_NeedGetDataFromNet", true);
        if (needNetData) {
            userId = intent.getStringExtra("uid");
            userName = intent.getStringExtra("name");
            addLoadingHelper.show();
            Thread aimThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Runs off the UI thread. The result is only read after the handler receives
                    // the message posted below, once the assignment is done.
                    othersData = BigDataManager.getInstance().getOthersBigData(getApplicationContext(), userId);
                    if (othersData != null) {
                        messageHandler.sendEmptyMessage(loadSuccessMessage);
                    } else {
                        messageHandler.sendEmptyMessage(loadFailMessage);
                    }
                }
            });
            aimThread.start();
        } else {
            // Here the caller has already supplied the data, so userName comes from it rather than
            // from the "name" extra.
            othersData = intent.getParcelableExtra("search_OthersBigData");
            userName = othersData.getUname();
            // Posting a message instead of calling bindData directly sends both paths through the
            // same handler, which runs after onCreate returns.
            messageHandler.sendEmptyMessage(loadSuccessMessage);
        }
    }

    private void initViews() {
        // Wraps the whole window's decor view. This class only ever hides it, in the handler.
        windowLoader = new LoadingIndicator(getWindow().getDecorView());
        titleView = (TextView) findViewById(R.id.mian_title_bar_left_view);
        gridView = (GridScrollView) findViewById(R.id.gridview);
        gridView.setSelector(new ColorDrawable(0));
        bigDataLayout = (LinearLayout) findViewById(R.id.bigdata_gvlayout);
        titleView.setOnClickListener(this);

        RelativeLayout addLoadingLayout = (RelativeLayout) findViewById(R.id.add_loading);
        addLoadingHelper = new LoadingIndicator(addLoadingLayout);
    }

    /**
     * Dispatches on what: 0 means the fetch returned null and 1 means the data is ready. Any other
     * value only hides windowLoader.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case loadFailMessage:
                    addLoadingHelper.hide();
                    hideGridView();
                    break;
                case loadSuccessMessage:
                    addLoadingHelper.hide();
                    bindData(othersData);
                    break;
                default:
                    break;
            }
            // Runs for every message, so the window loader is cleared whether loading succeeded or
            // failed.
            windowLoader.hide();
        }
    };
    private OthersBigData othersData = null;


    /**
     * Fills the title, icons and grid from data. An exception anywhere in the block is caught and
     * dropped, so later steps are skipped.
     */
    private void bindData(OthersBigData data) {
        try {
            titleView.setText(userName);
            AchievementTagHelper.loadCareerIcons(data.getCareers(), this, careerIcon1, careerIcon2, careerIcon3);
            achievementAdapter = new AchievementGridAdapter(BigDataManager.getInstance().filterAchievements(data.getAchievement(), data.getAc_list()), this);
            achievementAdapter.setShowLastItem(false);

            // An empty ac_list, size 0, removes the whole achievement section, and the adapter is
            // never attached.
            if (data.getAc_list().size() <= 0) {
                bigDataLayout.setVisibility(View.GONE);
            } else {
                bigDataLayout.setVisibility(View.VISIBLE);
                gridView.setAdapter(achievementAdapter);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Only the grid is hidden, while bigDataLayout and the title stay as laid out.
     */
    private void hideGridView() {
        gridView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left view has this listener, and tapping it closes the screen.
        switch (v.getId()) {
            case R.id.mian_title_bar_left_view:
                finish();
                break;
            default:
                break;
        }
    }
}
