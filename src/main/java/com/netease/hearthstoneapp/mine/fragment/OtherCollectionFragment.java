/*
 * Lists the user's other collected content, videos and articles, in a paged pull-to-refresh list.
 * Pull-down reloads page one and pull-up asks for the next page. LoadTask fetches on a worker
 * thread and LoadResultTask applies the reply on the UI thread; both reach into this fragment's
 * package-private fields. The page and total fields are shared between loadItems, buildListUrl and
 * parseItems, and the server's reply overwrites page. Taps open a video or an article, with guards
 * against repeated opens, and a long press deletes an item through CollectionManager.
 */
package com.netease.hearthstoneapp.mine.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.collection.CollectionManager;
import app.config.loading.LoadingIndicator;
import app.config.login.LoginStatus;
import app.config.login.SocialApi;

import app.util2.AnalyticsTracker;
import app.util2.Toaster;
import app.util2.ViewUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.collection.adapter.CollectionAdapter;
import com.netease.hearthstoneapp.homepage.ArticleOpener;
import com.netease.hearthstoneapp.video.VideoHelper;
import com.netease.ssapp.resource.bean.CollectionItem;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import lib.base.common.callback.DeckDownloadCallback;

import java.util.ArrayList;
import java.util.List;

import ne.sh.utils.commom.base.NeFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:
 * 其他收藏
 */
public class OtherCollectionFragment extends NeFragment {

    /**
     * Package-private so LoadTask and LoadResultTask can read and update the view and list state
     * directly.
     */
    LinearLayout emptyView;
    PullToRefreshListView pullListView;
    ListView listView;
    CollectionAdapter adapter;
    LoadingIndicator loadingHelper;
    List<CollectionItem> items;
    /**
     * Current page, starting at 1. loadItems sets or increments it before a request, and
     * parseItems replaces it with the page the server reports.
     */
    int page = 1;
    private int pageSize = 20;
    /**
     * The total from the last reply; LoadResultTask stops scroll loading once page reaches it.
     */
    int total = 0;
    private View rootView;
    /**
     * These two flags are cleared while a video or an article is opening and set again by its
     * callback, so repeated taps cannot start a second open.
     */
    private boolean canClickVideo = true;
    private boolean canClickHomepage = true;
    /**
     * Time of the last accepted video tap, used to enforce a one-second gap between video opens.
     */
    private long lastClickTime = 0;
    private CollectionItem selectedItem;
    private CollectionManager collectionRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.other_collection_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before initViews and refreshData because deleteItem depends on it.
        collectionRequest = new CollectionManager(getActivity());
        initViews();
        refreshData();
    }

    private void initViews() {
        emptyView = (LinearLayout) rootView.findViewById(R.id.llyt_other_no_collection);
        loadingHelper = new LoadingIndicator(rootView, true);
        items = new ArrayList<CollectionItem>();
        adapter = new CollectionAdapter(items, getActivity());

        pullListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_other_collection_list);
        pullListView.setPullRefreshEnabled(true);
        pullListView.setPullLoadEnabled(false);
        // Scroll loading starts off; LoadResultTask switches it on only when more pages remain.
        pullListView.setScrollLoadEnabled(false);
        listView = pullListView.getRefreshableView();

        styleListView(listView);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedItem = items.get(position);
                String type = selectedItem.getType();
                final String contentId = selectedItem.getId();
                // Every tap is tracked with the item's type and title, even for types that open
                // nothing.
                AnalyticsTracker.trackEvent2("P5_click_我的收藏_" + type +"_" + selectedItem.getTitle());

                // Type "0" opens a video and "1" an article; other types only record the event.
                if (type.equals("0")) {
                    if (canClickVideo) {
                        // For example, a tap at 5000 ms is accepted and stored in lastClickTime.
                        // Another tap at 5600 ms is ignored because 600 is not over 1000, and
                        // canClickVideo also stays false until the callback runs.
                        if (System.currentTimeMillis() - lastClickTime > 1000) {
                            lastClickTime = System.currentTimeMillis();
                            canClickVideo = false;

                            VideoHelper.openMovieFromFragment(OtherCollectionFragment.this, contentId, new DeckDownloadCallback() {
                                @Override
                                public void onFailure() {
                                    canClickVideo = true;
                                    Toaster.showResource(getActivity(), R.string.net_error);
                                }

                                @Override
                                public void onSuccess() {
                                    canClickVideo = true;
                                }
                            });
                        }
                    }
                } else if (type.equals("1")) {
                    // Articles have only the in-flight guard, without the time gap used for
                    // videos.
                    if (canClickHomepage) {
                        canClickHomepage = false;
                        ArticleOpener.openArticleByFragment(OtherCollectionFragment.this, contentId, new DeckDownloadCallback() {
                            @Override
                            public void onFailure() {
                                canClickHomepage = true;
                                Toaster.showResource(getActivity(), R.string.net_error);
                            }

                            @Override
                            public void onSuccess() {
                                canClickHomepage = true;
                            }
                        });
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position,
                                           long id) {
                // Returning true below consumes the long press, so no item click follows.
                showDeleteDialog(position);
                return true;
            }
        });

        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadItems(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadItems(false);

            }
        });
    }

    private void showDeleteDialog(final int position) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.base_prompt_dialog);
        window.setBackgroundDrawableResource(R.color.transparent);

        final AlertDialog finalDialog = alertDialog;

        TextView title = (TextView) window.findViewById(R.id.mytalent_delete_dialog_title);
        title.setText("删除该条记录");
        TextView content = (TextView) window.findViewById(R.id.mytalent_delete_dialog_content);
        content.setText("是否删除该条记录？");
        TextView confirm = (TextView) window.findViewById(R.id.mytalent_delete_dialog_confirm);
        confirm.setText(R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The item is read from items when confirm is pressed, using the long-pressed
                // position.
                CollectionItem item = items.get(position);
                deleteItem(item);
                finalDialog.dismiss();
            }
        });

        TextView cancel = (TextView) window.findViewById(R.id.mytalent_delete_dialog_cancel);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finalDialog.dismiss();
            }
        });
    }

    /**
     * Asks CollectionManager to update the item's collection state. Only on success is the item
     * removed from the adapter; a failure leaves the list unchanged.
     */
    private void deleteItem(final CollectionItem item) {
        collectionRequest.updateCollection(true, item.getType(), item.getId(), item.getTitle(), new CollectionManager.CollectionCallback() {
                    @Override
                    public void onSuccess() {
                        adapter.removeItem(item);
                        updateEmptyView();
                    }

                    @Override
                    public void onFailure() {

                    }
                }

                , null);
    }

    /**
     * The initial load shows the loading indicator, which LoadResultTask hides.
     */
    private void refreshData() {
        loadingHelper.show();
        loadItems(true);
    }

    /**
     * Sets page before starting LoadTask, because buildListUrl reads page on the worker thread.
     * For example, on page 2 a pull-up moves to 3 and requests page=3; if that request fails,
     * LoadResultTask sets it back to 2.
     */
    private void loadItems(boolean refresh) {
        if (refresh) {
            page = 1;
            // A refresh turns scroll loading off until the reply shows that more pages exist.
            pullListView.setScrollLoadEnabled(false);
        } else {
            page++;
            pullListView.setScrollLoadEnabled(true);
        }

        new Thread(new LoadTask(this, refresh)).start();
    }

    /**
     * Builds the list URL from page, the fixed page size of 20 and the session id; for page 3 it
     * ends "list?page=3&pagesize=20&sessionid=<session>".
     */
    final String buildListUrl() {
        return SocialApi.contentUrl + "list?"
                + "page=" + page + "&pagesize=" + pageSize
                + "&sessionid=" + LoginStatus.getSessionId();
    }

    /**
     * Called by LoadResultTask on the UI thread. It appends to items without clearing them, so the
     * caller clears first on refresh; optInt sets total and page to 0 when either is missing.
     */
    final void parseItems(final String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            total = jsonObject.optInt("total");
            page = jsonObject.optInt("page");
            // getJSONArray throws if list is absent, and the catch then leaves items as they were,
            // although total and page have already been updated.
            JSONArray itemsJArr = jsonObject.getJSONArray("list");
            String itemsString = itemsJArr.toString();
            List<CollectionItem> itemList = new Gson().fromJson(itemsString, new TypeToken<List<CollectionItem>>() {
            }.getType());
            items.addAll(itemList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the adapter's count, so it reflects removals made through adapter.removeItem.
     */
    private void updateEmptyView() {
        if (adapter.getCount() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Same styling as the deck list: no dividers or selector highlight, 4 dp padding except at the
     * bottom, and rows drawn into the padding.
     */
    private void styleListView(ListView lv) {
        lv.setCacheColorHint(getResources().getColor(R.color.transparent));
        lv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        lv.setDivider(null);
        lv.setHeaderDividersEnabled(false);
        lv.setFooterDividersEnabled(false);
        lv.setPadding(ViewUtils.dpToPx(4.0F), ViewUtils.dpToPx(4.0F),
                ViewUtils.dpToPx(4.0F), ViewUtils.dpToPx(0.0F));
        lv.setSelector(R.color.transparent);
        lv.setVerticalScrollBarEnabled(false);
        lv.setClipToPadding(false);
        lv.setClipChildren(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 17 or 18 removes the last tapped item from the adapter locally, without a
        // reload.
        if (resultCode == 17 || resultCode == 18) {
            adapter.removeItem(selectedItem);
            updateEmptyView();
        }
    }
}
