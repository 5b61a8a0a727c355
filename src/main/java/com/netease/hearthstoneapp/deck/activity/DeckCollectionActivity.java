/*
 * Shows the signed-in user's collected decks and offers an edit mode for selecting and deleting
 * several at once. checkAndLoad either starts the login screen, fetches an access token through
 * BigDataManager on a background thread first, or loads straight away. loadCollectedDecks and
 * deleteDecks each make a blocking HTTP call on a new thread and apply the result through
 * runOnUiThread. The decks list is shared with the adapter, whose selectMode and selectedDecks
 * this class sets directly. onClick and deleteDecks keep editing, selectedCount, the counter label
 * and the bottom bar in step. A 0x10 result from the detail screen drops the deck last opened.
 */
package com.netease.hearthstoneapp.deck.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.SessionState;
import app.config.ServerUrls;
import app.config.loading.LoadingIndicator;
import app.config.login.LoginRequester;
import app.config.login.LoginStatus;
import app.config.login.SocialApi;
import app.net.HttpUtils;
import app.net.api.UserApi;
import app.util2.Md5Util;
import app.util2.ResourceUtils;
import app.util2.Toaster;
import app.util2.ViewUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.loader.BigDataManager;
import com.netease.hearthstoneapp.deck.adapter.DeckListAdapter;
import com.netease.hearthstoneapp.deck.bean.Decks;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import ne.sh.utils.commom.base.NeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DeckCollectionActivity extends NeActivity implements View.OnClickListener{
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private DeckListAdapter adapter;
    private List<Decks> decks;

    /**
     * True while edit mode is on; item taps open the detail screen only when it is false.
     */
    private boolean editing;
    private TextView editButton;
    private RelativeLayout bottomBar;
    public TextView cleanButton;
    public TextView selectAllText;
    public LinearLayout selectAllLayout;
    /**
     * The selection count kept here: select-all sets it to the list size, and leaving edit mode or
     * a successful delete sets it to 0; the delete button acts only when it is positive.
     */
    public int selectedCount = 0;

    private LoadingIndicator loadingView;
    private LinearLayout noCollectionLayout;
    private LinearLayout errorLayoutTop;

    /**
     * The deck opened by the last item tap, removed from the list when the detail screen returns
     * 0x10.
     */
    private Decks selectedDeck;

    /**
     * Used both at startup and on every pull-down, so each pull-down reloads the whole collection.
     */
    private void checkAndLoad() {
        if (!SessionState.loginInfo.isLoggedIn()) {
            UserApi.startLoginActivity();
            // When the account isn't logged in, this screen is finished after the login screen is
            // started instead of loading.
            finish();
        } else {
            if(!LoginStatus.isLoggedIn()){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs when the account is logged in but LoginStatus is not; both
                        // callbacks go back through runOnUiThread before touching views.
                        BigDataManager.withAccessToken(new LoginRequester.LoginCallback() {
                            @Override
                            public void onLoginSuccess() {
                                // Callbacks arriving after the activity is destroyed are dropped,
                                // so no views of a dead screen are touched.
                                if (isDestroyedCompatible())
                                    return;

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingView.show();
                                        loadCollectedDecks();
                                    }
                                });
                            }

                            @Override
                            public void onFailed() {
                                if (isDestroyedCompatible())
                                    return;

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On token failure the top error bar appears and the
                                        // pull-down spinner is stopped.
                                        errorLayoutTop.setVisibility(View.VISIBLE);
                                        refreshListView.onPullDownRefreshComplete();
                                    }
                                });
                            }
                        });
                    }
                }).start();
            }else {
                loadingView.show();
                loadCollectedDecks();
            }
        }
    }

    /**
     * ids is a comma-joined list such as "5,9"; it goes into the signature and the query
     * unchanged.
     */
    private void deleteDecks(final String ids) {
        loadingView.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // ts is the current time in milliseconds and goes into both the signed string and
                // the query.
                long ts = System.currentTimeMillis();
                // request signature over the query parameters and the signing key
                String sign = Md5Util.md5("ts=" + ts + "&ids=" + ids + "&" + ServerUrls.signKey);

                String params = "ts=" + ts
                        + "&ids=" + ids
                        + "&sign=" + sign
                        + "&sessionid=" + LoginStatus.getSessionId();
                // A null response is treated below as a failed delete.
                final String response = HttpUtils.getWithCookie(SocialApi.deckUrl + "deldeck?" + params, ServerUrls.hstgcepUrl);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String sc = json.optString("sc");
                                String msg = json.optString("msg");

                                // Only an "sc" of "200" changes local state; any other code just
                                // shows the server's msg.
                                if(sc.equals("200")){
                                    // Each selected deck is removed through List.remove, which
                                    // matches by equals.
                                    for(Decks deck : adapter.selectedDecks){
                                        decks.remove(deck);
                                    }

                                    // The selection, counter label, adapter mode, edit flag and
                                    // bottom bar are all reset, the same way leaving edit mode
                                    // does.
                                    adapter.selectedDecks.clear();
                                    cleanButton.setText(ResourceUtils.getString(getApplicationContext(), R.string.clean_count, 0));

                                    adapter.selectMode = false;
                                    adapter.notifyDataSetChanged();

                                    selectAllLayout.setSelected(false);
                                    editing = false;
                                    editButton.setText(R.string.edit);
                                    bottomBar.setVisibility(View.GONE);
                                    selectedCount = 0;

                                    // If the delete emptied the list, the edit button is disabled
                                    // and the empty layout is shown.
                                    updateEmptyState();
                                }

                                // The server's msg is shown for both success and non-200 replies.
                                Toaster.showText(getApplicationContext(), msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toaster.showText(getApplicationContext(), "删除收藏失败，请重新尝试");
                        }

                        // The indicator is hidden in every outcome, including a parse error.
                        loadingView.hide();
                    }
                });
            }
        }).start();
    }

    /**
     * Fetches the whole collection in one request with the session id; there is no paging.
     */
    private void loadCollectedDecks() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                final String response = HttpUtils.getWithCookie(SocialApi.deckUrl + "collectdecks?sessionid=" + LoginStatus.getSessionId(), ServerUrls.hstgcepUrl);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (response != null) {
                            errorLayoutTop.setVisibility(View.GONE);
                            noCollectionLayout.setVisibility(View.GONE);
                            // The edit button is disabled first and re-enabled only when the
                            // parsed list is non-empty.
                            editButton.setEnabled(false);
                            editButton.setAlpha(0.5f);
                            // The list is cleared before parsing, so a parse error leaves it empty
                            // with the error bar showing.
                            decks.clear();

                            try {
                                JSONObject json = new JSONObject(response);
                                String decksJson = json.getJSONArray("decks").toString();

                                List<Decks> decks1 = new Gson().fromJson(decksJson, new TypeToken<List<Decks>>(){}.getType());
                                decks.addAll(decks1);
                                adapter.notifyDataSetChanged();

                                // An empty collection shows the no-collection layout and leaves
                                // editing disabled.
                                if(decks.size() <= 0){
                                    noCollectionLayout.setVisibility(View.VISIBLE);
                                }else {
                                    editButton.setEnabled(true);
                                    editButton.setAlpha(1f);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                errorLayoutTop.setVisibility(View.VISIBLE);
                            }

                        } else {
                            errorLayoutTop.setVisibility(View.VISIBLE);
                        }

                        loadingView.hide();

                        // Ends the pull-down spinner in every outcome, including the initial
                        // non-gesture load.
                        refreshListView.onPullDownRefreshComplete();
                    }
                });
            }
        }).start();
    }

    /**
     * Must run before checkAndLoad, since the load callbacks use loadingView, editButton and the
     * layouts created here.
     */
    private void initViews() {
        ((TextView)findViewById(R.id.main_title_bar_title)).setText(R.string.package_deck_collection);
        ((TextView)findViewById(R.id.mian_title_bar_left_view)).setOnClickListener(this);
        editButton = (TextView)findViewById(R.id.mian_title_bar_right_view);
        editButton.setText(R.string.edit);
        editButton.setOnClickListener(this);
        noCollectionLayout = (LinearLayout)findViewById(R.id.llyt_deck_no_collection);
        errorLayoutTop = (LinearLayout)findViewById(R.id.error_layout_top);
        ((TextView)findViewById(R.id.error_layout_title)).setText(R.string.error_pull_down);

        bottomBar = ((RelativeLayout)findViewById(R.id.delete_bottom_layout));
        selectAllLayout = (LinearLayout)findViewById(R.id.clean_choose_im);
        selectAllLayout.setOnClickListener(this);
        cleanButton = (TextView)findViewById(R.id.hero_clean_btn);
        // The counter label starts at 0 and is redrawn with the selection count wherever the
        // selection changes.
        cleanButton.setText(ResourceUtils.getString(this, R.string.clean_count, 0));
        cleanButton.setOnClickListener(this);
        selectAllText = (TextView)findViewById(R.id.clean_choose_text);

        loadingView = new LoadingIndicator(getWindow().getDecorView(), true);

        decks = new ArrayList<Decks>();
        // This adapter also receives the activity itself, unlike the two-argument form used
        // elsewhere.
        adapter = new DeckListAdapter(this, decks, getActivity());

        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_deck_collection_list);
        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setPullLoadEnabled(false);
        // Pull-up is never enabled, and the listener's pull-up handler does nothing.
        refreshListView.setScrollLoadEnabled(false);

        listView = refreshListView.getRefreshableView();
        configureListView(listView);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Taps do nothing in edit mode, so selectedDeck only changes outside it.
                if(!editing){
                    selectedDeck = decks.get(position);
                    DeckDetailActivity.startForResult(getActivity(), selectedDeck);
                }
            }
        });

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                checkAndLoad();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
    }

    /**
     * Only switches into the empty state; the load path is what leaves it.
     */
    private void updateEmptyState() {
        if (adapter.getCount() <= 0) {
            editButton.setEnabled(false);
            editButton.setAlpha(0.5f);
            noCollectionLayout.setVisibility(View.VISIBLE);
        }
    }

    private void configureListView(ListView listView) {
        listView.setCacheColorHint(getResources().getColor(R.color.transparent));
        listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        listView.setDivider(null);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setPadding(ViewUtils.dpToPx(4.0F), ViewUtils.dpToPx(4.0F), ViewUtils.dpToPx(4.0F), ViewUtils.dpToPx(0.0F));
        listView.setSelector(R.color.transparent);
        listView.setVerticalScrollBarEnabled(false);
        listView.setClipToPadding(false);
        listView.setClipChildren(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code 0x10 is acted on; other results leave the list unchanged.
        if(resultCode == 0x10){
            decks.remove(selectedDeck);
            adapter.notifyDataSetChanged();

            updateEmptyState();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deck_collection);

        initViews();
        checkAndLoad();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mian_title_bar_left_view:
                finish();
                break;
            case R.id.mian_title_bar_right_view:
                // Entering edit mode unchecks every deck, removes it from selectedDecks and resets
                // the counter and select-all state.
                if(!editing){
                    adapter.selectMode = true;
                    editing = true;
                    editButton.setText(R.string.cancel);
                    for(Decks deck : decks){
                        deck.setChecked(false);
                        adapter.selectedDecks.remove(deck);
                    }
                    cleanButton.setText(ResourceUtils.getString(this, R.string.clean_count, 0));
                    selectAllLayout.setSelected(false);
                    selectAllText.setText(R.string.select_all);
                    bottomBar.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }else {
                    // Leaving edit mode keeps the deck check flags and selectedDecks as they were;
                    // entering clears them again.
                    adapter.selectMode = false;
                    adapter.notifyDataSetChanged();
                    editing = false;
                    editButton.setText(R.string.edit);
                    bottomBar.setVisibility(View.GONE);
                    selectedCount = 0;
                }
                break;
            case R.id.clean_choose_im:
                // selectedDecks is cleared before either branch, so selecting all does not add a
                // deck twice.
                if(adapter.selectedDecks!=null)
                    adapter.selectedDecks.clear();
                // Select-all toggles on the layout's selected state; for example, with 4 decks
                // selecting shows a count of 4 and sets selectedCount to 4.
                if(selectAllLayout.isSelected()){
                    for (Decks deck : decks){
                        deck.setChecked(false);
                    }
                    cleanButton.setText(ResourceUtils.getString(v.getContext(), R.string.clean_count, 0));
                    selectedCount = 0;
                    selectAllLayout.setSelected(false);
                    selectAllText.setText(R.string.select_all);
                }else{
                    for (Decks deck : decks){
                        deck.setChecked(true);
                        adapter.selectedDecks.add(deck);
                    }
                    cleanButton.setText(ResourceUtils.getString(v.getContext(), R.string.clean_count, decks.size()));
                    selectedCount = decks.size();
                    selectAllLayout.setSelected(true);
                    selectAllText.setText(R.string.select_cancel);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.hero_clean_btn:
                // For selected decks with ids 5 and 9 the loop builds "5,9," and the substring
                // trims it to "5,9".
                if(selectedCount > 0){
                    String ids = "";
                    for (Decks deck : adapter.selectedDecks){
                        ids += deck.getId() + ",";
                    }
                    ids = ids.substring(0, ids.length() - 1);
                    deleteDecks(ids);
                }
                break;
        }
    }

}
