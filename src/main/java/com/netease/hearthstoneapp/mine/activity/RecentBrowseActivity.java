/*
 * Lists the user's recently browsed items, read through RecentBrowseHelper into a ListView with a
 * CollectionAdapter, and opens each item by its type string. Type "0" opens a video, "1" an
 * article, "2" deck details, and "3" player details. A long press deletes one record after
 * confirmation, and the title bar's right button clears every record after confirmation. Each data
 * change ends with updateEmptyState, which shows the empty label and dims the clean button from
 * the list's row count. The click handlers look up rows in items by position, so items must stay
 * in the same order as the adapter's rows.
 */
package com.netease.hearthstoneapp.mine.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.deck.activity.DeckDetailActivity;
import com.netease.hearthstoneapp.deck.activity.DeckPlayerDetailActivity;
import com.netease.hearthstoneapp.deck.bean.Decks;
import com.netease.hearthstoneapp.collection.adapter.CollectionAdapter;
import com.netease.hearthstoneapp.homepage.ArticleOpener;
import com.netease.hearthstoneapp.video.VideoHelper;
import com.netease.ssapp.resource.bean.CollectionItem;

import app.database.RecentBrowseHelper;
import app.util2.AnalyticsTracker;
import app.util2.Toaster;
import lib.base.common.callback.DeckDownloadCallback;

import java.util.ArrayList;
import java.util.List;

import ne.sh.utils.commom.base.NeActivity;

/**
 * 我的-最近浏览 页
 */
public class RecentBrowseActivity extends NeActivity implements View.OnClickListener {

    /**
     * Title bar's right button, relabelled as clear-all; it is disabled while the list is empty.
     */
    private TextView cleanButton;
    private TextView noDataView;
    private ListView listView;
    private List<CollectionItem> items;
    private CollectionAdapter adapter;

    public static void start(Context activity) {
        if(activity != null) {
            Intent intent = new Intent(activity, RecentBrowseActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recent_browse);

        // Created before initViews, which passes it to the adapter; refreshData then fills it from
        // the store.
        items = new ArrayList<>();
        initViews();
    }

    @Override
    protected void onResume() {
        // Records a page-view event each time the screen becomes visible.
        AnalyticsTracker.trackEvent2("P5_page_最近浏览");
        super.onResume();
    }

    private void initViews() {
        TextView titleTV = (TextView) findViewById(R.id.main_title_bar_title);
        titleTV.setText(R.string.package_recent_browse);
        TextView back_tv = (TextView) findViewById(R.id.mian_title_bar_left_view);
        // The activity's own onClick handles both the back button and the clean button, branching
        // on the view id.
        back_tv.setOnClickListener(this);
        // 清空整个记录的按钮
        cleanButton = (TextView) findViewById(R.id.mian_title_bar_right_view);
        cleanButton.setText(R.string.clean_all);
        cleanButton.setOnClickListener(this);
        noDataView = (TextView) findViewById(R.id.recent_browse_no_data);
        listView = (ListView) findViewById(R.id.recent_browse_listView);
        adapter = new CollectionAdapter(items, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long id) {
                CollectionItem item = items.get(position);
                String type = item.getType();
                String temId = item.getId();
                // The event name joins the type and title; for example, type "2" with title "A"
                // gives "P5_click_最近浏览_2_A".
                AnalyticsTracker.trackEvent2("P5_click_最近浏览_" + type + "_" + item.getTitle());
                // 判断跳转
                if (type.equals("0") && deckClickEnabled) {
                    // Two guards apply. A tap within 1000 ms of the last accepted one is dropped,
                    // so with lastClickTime at 5000 a tap at 5600 is ignored. The flag also blocks
                    // further taps until openMovie reports back.
                    if (System.currentTimeMillis() - lastClickTime > 1000) {// 预防短时间内多次点击
                        lastClickTime = System.currentTimeMillis();
                        deckClickEnabled = false;
                        // 打开视频
                        VideoHelper.openMovie(getApplicationContext(), temId, new DeckDownloadCallback() {
                            @Override
                            public void onFailure() {
                                // Both callbacks reset the flag, so a failed load does not block
                                // later taps on video items.
                                deckClickEnabled = true;
                                Toaster.showResource(RecentBrowseActivity.this.getActivity(), R.string.net_error);
                            }

                            @Override
                            public void onSuccess() {
                                deckClickEnabled = true;
                            }
                        });
                    }
                } else if (type.equals("1")) {
                    // Articles are guarded only by the in-flight flag, with no time window.
                    if(homepageClickEnabled) {
                        homepageClickEnabled = false;
                        // 跳转到新闻详情界面
                        ArticleOpener.openArticleById(RecentBrowseActivity.this.getActivity(), temId, new DeckDownloadCallback() {
                            @Override
                            public void onFailure() {
                                homepageClickEnabled = true;
                                Toaster.showResource(RecentBrowseActivity.this.getActivity(), R.string.net_error);
                            }

                            @Override
                            public void onSuccess() {
                                homepageClickEnabled = true;
                            }
                        });
                    }
                } else if (type.equals("2")) {
                    // 跳转到套牌详情页
                    Decks d = new Decks();
                    // The stored id must be a decimal integer string, or Integer.valueOf throws
                    // NumberFormatException.
                    d.setId(Integer.valueOf(temId));
                    d.setName(item.getTitle());
                    d.setCode(item.getDeck_code());
                    d.setAuthor(item.getDeck_author());

                    // Deck details open with startForResult, while player details below open with
                    // a plain start.
                    DeckDetailActivity.startForResult(getActivity(), d);
                } else if (type.equals("3")) {
                    // 跳转到高手详情页
                    Decks d = new Decks();
                    d.setId(Integer.valueOf(temId));
                    d.setName(item.getTitle());
                    d.setCode(item.getDeck_code());
                    d.setAuthor(item.getDeck_author());

                    DeckPlayerDetailActivity.start(getActivity(), d);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                showDeleteDialog(position);
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        // 初始化页面
        refreshData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mian_title_bar_left_view:
                // 关闭界面
                finish();
                break;
            case R.id.mian_title_bar_right_view:
                showCleanDialog();
                break;

            default:
                break;
        }
    }

    /**
     * 显示清空dialog
     */
    private void showCleanDialog() {
        // The dialog is shown before its window content is replaced. Because AlertDialog builds
        // its default content when shown, setting the layout afterwards makes the custom prompt
        // layout fill the window.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // With cancel and outside-touch disabled, only the two buttons close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        final Window window = dialog.getWindow();
        window.setContentView(R.layout.base_prompt_dialog);
        window.setBackgroundDrawableResource(R.color.transparent);

        TextView title = (TextView) window.findViewById(R.id.mytalent_delete_dialog_title);
        title.setText("清空浏览记录");

        TextView content = (TextView) window.findViewById(R.id.mytalent_delete_dialog_content);
        content.setText("是否清空浏览记录？");

        // 确认按钮
        TextView leftBT = (TextView) window.findViewById(R.id.mytalent_delete_dialog_confirm);
        leftBT.setText(R.string.clean_all);
        leftBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store is cleared first, then the adapter. updateEmptyState reads the list
                // view's row count, so it must run after adapter.clear.
                RecentBrowseHelper.getInstance(getApplicationContext()).clearRecords();
                adapter.clear();
                updateEmptyState();
                dialog.dismiss();
            }
        });

        // 取消按钮
        TextView rightBT = (TextView) window.findViewById(R.id.mytalent_delete_dialog_cancel);
        rightBT.setText(R.string.cancel);
        rightBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示删除单条记录的dialog
     */
    private void showDeleteDialog(final int position) {
        // Same dialog setup as showCleanDialog, reusing the same prompt layout with different
        // texts.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        final Window window = dialog.getWindow();
        window.setContentView(R.layout.base_prompt_dialog);
        window.setBackgroundDrawableResource(R.color.transparent);

        TextView title = (TextView) window.findViewById(R.id.mytalent_delete_dialog_title);
        title.setText("删除该条浏览记录");

        TextView content = (TextView) window.findViewById(R.id.mytalent_delete_dialog_content);
        content.setText("是否删除该条浏览记录？");

        // 确认按钮
        TextView leftBT = (TextView) window.findViewById(R.id.mytalent_delete_dialog_confirm);
        leftBT.setText(R.string.ok);
        leftBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position was captured when the dialog opened, and the row is read from items
                // at confirm time.
                CollectionItem collectionItem = items.get(position);

                // The row leaves the adapter before updateEmptyState counts rows, and the stored
                // record is removed by its type and id pair.
                adapter.removeItem(collectionItem);
                RecentBrowseHelper.getInstance(getApplicationContext())
                        .removeRecord(collectionItem.getType(), collectionItem.getId());
                updateEmptyState();
                dialog.dismiss();
            }
        });

        // 取消按钮
        TextView rightBT = (TextView) window.findViewById(R.id.mytalent_delete_dialog_cancel);
        rightBT.setText(R.string.cancel);
        rightBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void refreshData() {
        // queryRecords is given items and any return value is ignored, so it must fill the list in
        // place before changeData hands it to the adapter.
        RecentBrowseHelper.getInstance(getApplicationContext()).queryRecords(items);
        adapter.changeData(items);

        updateEmptyState();
    }

    private void updateEmptyState() {
        // getCount reflects the adapter's rows; zero rows shows the no-data label and makes the
        // clean button disabled at half opacity.
        if(listView.getCount() <= 0) { // 暂无数据
            noDataView.setVisibility(View.VISIBLE);
            cleanButton.setEnabled(false);
            cleanButton.setAlpha(0.5f);
        } else {
            noDataView.setVisibility(View.GONE);
            cleanButton.setEnabled(true);
            cleanButton.setAlpha(1f);
        }
    }
    /**
     * Separate in-flight flags for video and article taps, set false before a load starts and
     * reset by its callback.
     */
    private boolean deckClickEnabled = true;
    private boolean homepageClickEnabled = true;
    /**
     * Time in milliseconds from System.currentTimeMillis; the start value of 0 lets the first
     * video tap always pass the 1000 ms check.
     */
    private long lastClickTime = 0;// 上一次点击的时间
}
