/*
 * Shows the user's collected decks in a pull-to-refresh list, loading them from the deck service
 * on a worker thread and applying the reply on the UI thread. onActivityCreated builds the views
 * and then starts the first load, and each pull-down reloads the whole list because paging is off.
 * Tapping a deck opens one of two detail screens depending on its type. A long press offers
 * deletion, which calls the server and removes the deck locally only after a 200 status. The decks
 * list is the adapter's backing list, so every change to it is followed by a notify or an adapter
 * call.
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

import app.config.ServerUrls;
import app.config.loading.LoadingIndicator;
import app.config.login.LoginStatus;
import app.config.login.SocialApi;

import app.net.HttpUtils;
import app.util2.AnalyticsTracker;
import app.util2.Md5Util;
import app.util2.Toaster;
import app.util2.ViewUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.deck.activity.DeckDetailActivity;
import com.netease.hearthstoneapp.deck.activity.DeckPlayerDetailActivity;
import com.netease.hearthstoneapp.deck.adapter.DeckListAdapter;
import com.netease.hearthstoneapp.deck.bean.Decks;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import ne.sh.utils.commom.base.NeFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:
 *     卡组收藏
 */
public class DeckCollectionFragment extends NeFragment {
    private LinearLayout emptyView;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private DeckListAdapter adapter;
    private LoadingIndicator loadingHelper;
    private View rootView;
    /**
     * Backing list handed to the adapter in initViews; the fetch and result paths change this same
     * instance rather than replacing it.
     */
    private List<Decks> decks;
    /**
     * Deck last tapped in the list; onActivityResult removes this object when a detail screen
     * returns result code 16.
     */
    private Decks selectedDeck;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initViews looks up its children later, once the activity exists.
        rootView = inflater.inflate(R.layout.deck_collection_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run before refreshData, since the load uses loadingHelper and its result
        // touches emptyView, decks and the adapter.
        initViews();
        refreshData();
    }

    private void initViews() {
        emptyView = (LinearLayout) rootView.findViewById(R.id.llyt_deck_no_collection);
        loadingHelper = new LoadingIndicator(rootView, true);

        decks = new ArrayList<Decks>();
        adapter = new DeckListAdapter(decks, getActivity());

        pullListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_deck_collection_list);
        pullListView.setPullRefreshEnabled(true);
        // Only pull-down is enabled, so there is no paging and each refresh replaces the whole
        // list.
        pullListView.setPullLoadEnabled(false);
        pullListView.setScrollLoadEnabled(false);
        listView = pullListView.getRefreshableView();

        styleListView(listView);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedDeck = decks.get(position);
                String type = selectedDeck.getType();
                // Decks with no type are ignored and not even tracked; type "1" opens
                // DeckDetailActivity, "2" opens DeckPlayerDetailActivity, and any other value only
                // sends the analytics event.
                if (type != null) {
                    if (type.equals("1")) {
                        Intent intent = new Intent(getActivity(), DeckDetailActivity.class);
                        intent.putExtra("deck", selectedDeck);
                        // Started for a result so onActivityResult can drop the deck when the
                        // detail screen returns code 16.
                        startActivityForResult(intent, 0);
                    } else if (type.equals("2")) {
                        Intent intent = new Intent(getActivity(), DeckPlayerDetailActivity.class);
                        intent.putExtra("deck", selectedDeck);
                        startActivityForResult(intent, 0);
                    }

                    AnalyticsTracker.trackEvent2("P5_click_我的收藏_2_"+ selectedDeck.getName());
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position,
                                           long id) {
                showDeleteDialog(position);
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });

        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                fetchDecks();
            }

            // Left empty because pull-up loading is disabled in initViews.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }

    private void showDeleteDialog(final int position) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .create();
        // Outside touches and the back key are both blocked, so only the two buttons close the
        // dialog.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        // show() comes before getWindow().setContentView so the custom layout replaces the default
        // dialog content; the title, message and button views are then looked up in that window.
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
                // The deck is read from decks when confirm is pressed, using the position that was
                // long-pressed.
                Decks deck = decks.get(position);
                deleteDeck(deck);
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
     * Sends a signed delete request on a worker thread and applies the reply on the UI thread. The
     * loading indicator shown here is hidden only in that UI callback.
     */
    private void deleteDeck(final Decks deck) {
        loadingHelper.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                long ts = System.currentTimeMillis();
                String type = deck.getType();
                String deckId = "";
                // The id parameter name depends on the deck type: "1" sends ids and "2" sends
                // wids. Any other type sends neither, so only ts and sign go out.
                if ("1".equals(type)) {
                    deckId = "&ids=" + deck.getId();
                } else if ("2".equals(type)) {
                    deckId = "&wids=" + deck.getId();
                }

                // The signature is the MD5 of the same ts and id pair followed by
                // ServerUrls.signKey. For ts 1000 and a type "1" deck with id 42, the source is
                // "ts=1000&ids=42&" plus the key, and params become
                // "ts=1000&ids=42&sign=<md5>&sessionid=<session>".
                String signSource = "ts=" + ts + deckId + "&" + ServerUrls.signKey;
                String sign = Md5Util.md5(signSource);
                String params = "ts=" + ts + deckId + "&sign=" + sign + "&sessionid=" + LoginStatus.getSessionId();
                String jsonString = HttpUtils.getWithCookie(SocialApi.deckUrl + "deldeck?" + params, ServerUrls.hstgcepUrl);

                // The reply is dropped if the fragment is no longer attached, since getActivity()
                // then returns null.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (jsonString != null) {
                                try {
                                    JSONObject jObj = new JSONObject(jsonString);
                                    String sc = jObj.optString("sc");
                                    String msg = jObj.optString("msg");
                                    // Only sc "200" removes the deck from the adapter, and "403"
                                    // marks the user logged out; in every case where the JSON
                                    // parses, the server's msg is shown as a toast.
                                    if (sc.equals("200")) {
                                        adapter.removeItem(deck);
                                        updateEmptyView();
                                    } else if (sc.equals("403")) {
                                        LoginStatus.setLoggedIn(false);
                                    }
                                    Toaster.showText(getActivity(), msg);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A null reply means the request itself failed, so a fixed retry
                                // message is shown instead of a server msg.
                                Toaster.showText(getActivity(), "删除收藏失败，请重新尝试");
                            }
                            loadingHelper.hide();
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Initial load path: unlike a pull-down refresh, it also shows the loading indicator, which
     * fetchDecks hides when done.
     */
    private void refreshData() {
        loadingHelper.show();
        fetchDecks();
    }

    private void fetchDecks() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = SocialApi.deckUrl + "collectdecks?"
                        + "sessionid=" + LoginStatus.getSessionId() + "&status=1";
                final String response = HttpUtils.getWithCookie(url, ServerUrls.hstgcepUrl);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (response != null) {
                                // A non-null reply first hides the empty view and clears the list;
                                // both are then rebuilt from the parsed decks.
                                emptyView.setVisibility(View.GONE);
                                decks.clear();
                                try {
                                    JSONObject jObj = new JSONObject(response);
                                    String sc = jObj.optString("sc");
                                    // A 403 status marks the user logged out, but parsing goes on
                                    // and the decks array is still read.
                                    if (sc.equals("403")) {
                                        LoginStatus.setLoggedIn(false);
                                    }
                                    JSONArray decksJArr = jObj.getJSONArray("decks");
                                    List<Decks> listLocal = new Gson().fromJson(decksJArr.toString(), new TypeToken<List<Decks>>() {
                                    }.getType());
                                    decks.addAll(listLocal);
                                    adapter.notifyDataSetChanged();
                                    if (decks.size() <= 0)
                                        emptyView.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any parse failure, including a missing decks array, shows
                                    // the empty view.
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // On a network failure the current list is kept, and the empty
                                // view appears only if the list was already empty.
                                if (decks.size() <= 0)
                                    emptyView.setVisibility(View.VISIBLE);
                            }

                            // The loading indicator and the pull-down header are both closed on
                            // every path, so either entry point ends in a settled state.
                            loadingHelper.hide();
                            pullListView.onPullDownRefreshComplete();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Reads the count from the adapter rather than decks, so it reflects removals made through
     * adapter.removeItem.
     */
    private void updateEmptyView() {
        if (adapter.getCount() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Removes dividers and the selector highlight, and pads 4 dp on the left, top and right with
     * no bottom padding. With clipToPadding false, rows scroll through the padded area.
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
        // Result code 16 from a detail screen removes the tapped deck locally, without reloading
        // from the server.
        if (resultCode == 16) {
            decks.remove(selectedDeck);
            adapter.notifyDataSetChanged();
            updateEmptyView();
        }
    }
}
