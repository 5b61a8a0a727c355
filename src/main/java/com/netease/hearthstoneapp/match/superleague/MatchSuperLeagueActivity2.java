/*
 * Shows one league match's detail screen as a row of tabs whose columns come from a server
 * request, each backed by a content fragment. onCreate reads the match and the requested column
 * tag from the intent, binds the views, then calls loadColumns. When the response arrives,
 * loadColumns fills titleTypes, buildTabs turns each entry into a tab view and a fragment, and the
 * tag picks the tab and content shown first. Tab clicks go through reportTabClick, which records
 * analytics and swaps content, and then through selectTab, which restyles the tab row.
 */
package com.netease.hearthstoneapp.match.superleague;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.loading.LoadingIndicator;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.ApiUrls;
import com.netease.hearthstoneapp.match.MatchBaseActivity;
import com.netease.hearthstoneapp.match.MatchGuessFragment;
import com.netease.hearthstoneapp.match.database.MatchApi;
import com.netease.hearthstoneapp.match.bean.MatchList;
import com.netease.hearthstoneapp.match.bean.MatchTitleType;
import com.netease.hearthstoneapp.match.opentournament.MatchOpenTournamentForMeFragment2;

import app.util2.AnalyticsTracker;
import app.util2.TextHelper;
import app.util2.PrefStore;
import app.util2.ViewUtils;
import app.util2.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import ne.sh.utils.commom.base.NeFragment;
import ne.sh.utils.view.ColumnHorizontalScrollView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MatchSuperLeagueActivity2 extends MatchBaseActivity implements View.OnClickListener {

    private LoadingIndicator decorHelper;
    private TextView errorTitle;
    private LinearLayout errorLayout;

    /**
     * 栏目选择和更多栏目LinearLayout
     */
    private LinearLayout tabContainer, moreColumnsLayout;

    /**
     * RadioButton用hsv布局来存储
     */
    private ColumnHorizontalScrollView columnScrollView;

    /**
     * 栏目类型列表
     */
    private List<MatchTitleType> titleTypes;

    /**
     * 当前选中的栏目
     */
    private int columnSelectIndex = 0;

    // 屏幕宽度
    private int screenWidth = 0;

    /**
     * Passed to ColumnHorizontalScrollView.initColumns together with the shades and the
     * more-columns layout each time the tabs are rebuilt.
     */
    private RelativeLayout columnLayout;

    /**
     * Intent extra key shared by launch, which writes the date id, and onCreate, which reads it
     * back into jumpDateId.
     */
    public static String jumpDateIdKey = "jump_date_id";
    public String jumpDateId;
    public ImageView shadeLeft, shadeRight;

    /**
     * Tab views in the same order as titleTypes. Their position doubles as the view id and as the
     * index handed to selectTab.
     */
    private ArrayList<TextView> tabViews;
    /**
     * Fragments appended by buildTabs, one per recognised column type. A column with any other
     * type gets a tab but no entry here, so indexes can lag behind tabViews.
     */
    private ArrayList<NeFragment> fragments;
    /**
     * Equal share of the screen width per tab, e.g. 1080 px over 3 columns gives 360 px.
     */
    private int itemWidth = 0;
    public TextView backButton;
    public TextView titleView;

    /**
     * Requests the column list for the current match. A network failure or any parse error leaves
     * the error layout visible; clicking it calls this method again.
     */
    private void loadColumns() {
        HttpUtils.getNoParams(MatchApi.buildGoldColumnsUrl(match.getId()), new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                errorLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                // The body is read as a JSON object whose "data" array holds one {name, columns}
                // entry per column.
                String json = new String(arg2);
                try {
                    JSONObject object = new JSONObject(json);
                    String data = object.getJSONArray("data").toString();
                    JSONArray array = new JSONArray(data);

                    // index counts only the columns that are kept, so matchSaveIndex lines up with
                    // the tab positions buildTabs will create.
                    int index = 0;
                    int matchSaveIndex = 0;
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String name = obj.optString("name");
                        String columns = obj.optString("columns");

                        if (columns.equals("news")) {
                            // 跳过动态栏目
                            continue;
                        }

                        MatchTitleType type = new MatchTitleType();
                        type.setName(name);
                        type.setColumns(columns);
                        titleTypes.add(type);

                        // The first kept column type is saved to preferences under
                        // "match_columns_type_save".
                        if (index == 0) {
                            PrefStore.putString("match_columns_type_save", columns);
                        }

                        // When the launch tag names one of the columns, that column's tab becomes
                        // the initial selection; otherwise selection stays on the first tab.
                        if (!TextHelper.isBlank(tag) && tag.equals(columns)) {
                            matchSaveIndex = index;
                        }
                        index++;
                    }

                    buildTabs();

                    // Only the tab matching matchSaveIndex ends up selected. This overrides the
                    // default selection that buildTabs applies from columnSelectIndex.
                    for (int i = 0; i < tabViews.size(); i++) {
                        View ta = tabViews.get(i);
                        if (matchSaveIndex == i) {
                            ta.setSelected(true);
                        } else {
                            ta.setSelected(false);
                        }
                    }

                    selectTab(matchSaveIndex);

                    // The else binds to the inner tag check. With a blank tag the first fragment
                    // is shown; with a tag that matches none of the five cases nothing is switched
                    // in here.
                    if (fragments.size() > 0)
                        if (!TextHelper.isBlank(tag))
                            switch (tag) {
                                case "news":
                                    showNews();

                                    break;
                                case "schedule":
                                    showSuperLeagueSchedule();
                                    break;
                                case "vote":
                                    showVote();
                                    break;
                                case "apply":
                                    showApply();
                                    break;
                                case "officialVote":
                                    showOfficialVote();
                                    break;
                            }
                        else {
                            switchContent(R.id.content_frame, fragments.get(0));
                        }

                    // Reached only when parsing and tab building finished without throwing, so the
                    // error layout hides only after a full load.
                    errorLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Rebuilds the tab row from titleTypes and appends one fragment per recognised column type.
     * loadColumns must fill titleTypes first.
     */
    private void buildTabs() {
        if (getActivity() == null) {
            return;
        }

        // Clearing both the container and tabViews keeps view positions and list indexes in step
        // when the row is rebuilt.
        tabContainer.removeAllViews();
        tabViews.clear();

        columnScrollView.initColumns(this, screenWidth, tabContainer, shadeLeft, shadeRight, moreColumnsLayout, columnLayout);

        int count = titleTypes.size();

        // The bar background and tab selector depend on the column count. Two and three columns
        // get dedicated selectors; other counts keep the default selector.
        int drawableId = R.drawable.menu_video_title_bg_selector;
        if (count <= 0) {
            columnScrollView.setBackgroundDrawable(null);
        } else if (count == 1) {
            columnScrollView.setBackgroundResource(R.drawable.bg_esports_second_bar_1);
        } else if (count == 2) {
            columnScrollView.setBackgroundResource(R.drawable.bg_esports_second_bar_2);
            drawableId = R.drawable.bg_esports_menu_selected_2_selector;
        } else if (count == 3) {
            columnScrollView.setBackgroundResource(R.drawable.bg_esports_second_bar_3);
            drawableId = R.drawable.bg_esports_menu_selected_3_selector;
        } else if (count == 4) {
            columnScrollView.setBackgroundResource(R.drawable.bg_second_bar);
        } else {
            columnScrollView.setBackgroundResource(R.drawable.bg_esports_second_bar_1);
        }
        // With zero columns this integer division throws ArithmeticException. The catch in
        // loadColumns then shows the error layout.
        itemWidth = screenWidth / count;
        for (int i = 0; i < count; i++) {
            MatchTitleType titleType = titleTypes.get(i);
            String columns = titleType.getColumns();

            // 设置每个RadioButton的宽度
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);

            FrameLayout frameLayout = new FrameLayout(getActivity());
            frameLayout.setLayoutParams(layoutParams);

            TextView tab = new TextView(this);
            ViewUtils.applyAppTypeface(tab);

            tab.setShadowLayer(25, 0, 2, Color.parseColor("#1c1104"));
            tab.setPadding(ViewUtils.dpToPx(3), ViewUtils.dpToPx(14), ViewUtils.dpToPx(3), ViewUtils.dpToPx(3));
            // A single tab gets no selector background, so it has no selected look of its own.
            if (count > 1) {
                tab.setBackgroundResource(drawableId);
            }
            tab.setGravity(Gravity.CENTER_HORIZONTAL);
            // The id is the tab's position. The tag carries its MatchTitleType, which
            // reportTabClick reads to decide what to show.
            tab.setId(i);
            tab.setText(titleType.getName());
            tab.setTag(titleType);
            tab.setTextColor(getResources().getColorStateList(R.color.video_type_tab_color));
            tab.setTextSize(15);
            tab.setLayoutParams(layoutParams);
            frameLayout.addView(tab);
            tabViews.add(tab);
            // Initial highlight follows columnSelectIndex, which is 0 until selectTab changes it.
            if (columnSelectIndex == i) {
                tab.setSelected(true);
                tab.setShadowLayer(25, 0, 2, Color.parseColor("#FFB400"));
            }
            tabContainer.addView(frameLayout);
            // On click, reportTabClick switches the content first. The loop then marks only the
            // clicked tab selected and calls selectTab with its position to update the shadows.
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportTabClick(v);
                    for (int i = 0; i < tabViews.size(); i++) {
                        TextView ta = tabViews.get(i);
                        if (ta != v) {
                            ta.setSelected(false);
                        } else {
                            ta.setSelected(true);
                            selectTab(i);
                        }
                    }
                }
            });

            // Fragments that show a web list all use MatchGuessFragment. They differ only in the
            // "flag_baseurl" argument, built from a base URL plus the match id.
            if (columns.equals("news")) {
                // 如果是动态,设置动态的fragment
                newsFragment = new MatchGuessFragment();
                Bundle bundle = new Bundle();
                bundle.putString("flag_baseurl", ApiUrls.NEWS_URL + match.getId());
                newsFragment.setArguments(bundle);
                fragments.add(newsFragment);
            } else if (columns.equals("schedule")) {
                superLeagueScheduleFragment = new MatchSuperLeagueScheduleFragment();
                fragments.add(superLeagueScheduleFragment);
            } else if (columns.equals("vote")) {
                voteFragment = new MatchGuessFragment();
                Bundle bundle = new Bundle();
                bundle.putString("flag_baseurl", ApiUrls.QUIZ_URL + match.getId());
                voteFragment.setArguments(bundle);
                fragments.add(voteFragment);
            } else if (columns.equals("apply")) {
                applyFragment = new MatchOpenTournamentForMeFragment2();
                fragments.add(applyFragment);
            } else if (columns.equals("officialVote")) {
                officialVoteFragment = new MatchGuessFragment();
                Bundle bundle = new Bundle();
                bundle.putString("flag_baseurl", ApiUrls.HCT_VOTE_URL + match.getId());
                officialVoteFragment.setArguments(bundle);
                fragments.add(officialVoteFragment);
            }

        }
    }

    /**
     * Binds the title bar, tab strip and error views. It must run before loadColumns, because the
     * response callback uses these fields.
     */
    private void initViews() {
        backButton = (TextView) findViewById(R.id.mian_title_bar_left_view);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.main_title_bar_title);
        if (match.getName() != null)
            titleView.setText(match.getName());

        columnScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
        // The strip has no background until buildTabs picks one that fits the column count.
        columnScrollView.setBackgroundDrawable(null);

        tabContainer = (LinearLayout) findViewById(R.id.mRadioGroup_content);

        FrameLayout.LayoutParams rgLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        tabContainer.setLayoutParams(rgLayoutParams);

        moreColumnsLayout = (LinearLayout) findViewById(R.id.ll_more_columns);
        moreColumnsLayout.setOnClickListener(this);

        columnLayout = (RelativeLayout) findViewById(R.id.rl_column);

        shadeLeft = (ImageView) findViewById(R.id.shade_left);
        shadeRight = (ImageView) findViewById(R.id.shade_right);

        // The error layout also acts as a retry button, handled in onClick.
        errorLayout = (LinearLayout) findViewById(R.id.error_layout_top);
        errorTitle = (TextView) findViewById(R.id.error_layout_title);
        errorTitle.setText(R.string.error_try_again);
        errorLayout.setOnClickListener(this);
    }

    /**
     * Maps the clicked tab's column type to its show method. It logs a generic top-bar click plus
     * a per-column event whose name includes the match name.
     */
    private void reportTabClick(View v) {
        MatchTitleType type = (MatchTitleType) v.getTag();
        String columns = type.getColumns();
        AnalyticsTracker.trackEvent2("P4_click_topbar");

        if (columns.equals("news")) {
            showNews();
            AnalyticsTracker.trackEvent2("P4_click_" + match.getName() + "_动态");
        } else if (columns.equals("schedule")) {
            showSuperLeagueSchedule();
            AnalyticsTracker.trackEvent2("P4_click_" + match.getName() + "_赛程");
        } else if (columns.equals("vote")) {
            showVote();
            AnalyticsTracker.trackEvent2("P4_click_" + match.getName() + "_竞猜");
        } else if (columns.equals("apply")) {
            showApply();
            AnalyticsTracker.trackEvent2("P4_click_" + match.getName() + "_报名");
        } else if (columns.equals("officialVote")) {
            showOfficialVote();
            AnalyticsTracker.trackEvent2("P4_click_" + match.getName() + "_官方竞猜");
        }
    }

    /**
     * 选择的栏目
     */
    private void selectTab(int tab_postion) {
        columnSelectIndex = tab_postion;
        for (int j = 0; j < tabViews.size(); j++) {
            TextView ta = tabViews.get(j);
            // 判断是否为选中
            if (j == tab_postion) {
                ta.setShadowLayer(25, 0, 2, Color.parseColor("#FFB400"));
            } else {
                ta.setShadowLayer(25, 0, 2, Color.parseColor("#1c1104"));
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen. The match and date id
     * are added only when non-null, while the tag is always put, even if null.
     */
    public static void launch(Context context, MatchList mm, String tag, String jumpDateId) {
        if (context != null) {
            Intent intent = new Intent(context, MatchSuperLeagueActivity2.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (mm != null)
                intent.putExtra("MatchListBean", mm);
            if (jumpDateId != null)
                intent.putExtra(jumpDateIdKey, jumpDateId);
            intent.putExtra("match_columns_type_flag", tag);
            context.startActivity(intent);
        }
    }

    /**
     * A RESULT_OK result from any request reloads the apply fragment's web view, if that fragment
     * was created.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (applyFragment != null)
                applyFragment.reloadWebView();
        }
    }

    /**
     * While the apply fragment is on screen and its web view has history, Back navigates that
     * history instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        if (applyFragment != null && getCurrentFragment() == applyFragment && applyFragment.webView != null && applyFragment.webView.canGoBack()) {
            applyFragment.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The title-bar back view closes the screen. The error layout retries the column request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mian_title_bar_left_view:
                finish();
                break;
            case R.id.error_layout_top:
                loadColumns();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match_open_tournament_activity2);

        // Screen width is read before any tab is built, because buildTabs divides it among the
        // columns.
        decorHelper = new LoadingIndicator(getWindow().getDecorView());
        DisplayMetrics dm2 = ViewUtils.getDisplayMetrics2();
        screenWidth = dm2.widthPixels;

        // The lists are created before loadColumns, since its callback adds to them.
        tabViews = new ArrayList<>();
        titleTypes = new ArrayList<>();
        fragments = new ArrayList<>();

        // The tag selects the initial column; a null or blank tag falls back to the first column.
        match = (MatchList) getIntent().getSerializableExtra("MatchListBean");
        tag = getIntent().getStringExtra("match_columns_type_flag");
        jumpDateId = getIntent().getStringExtra(jumpDateIdKey);

        initViews();
        loadColumns();
    }

    @Override
    public void onResume() {
        // Logs the page-view event on every resume, including the return from another screen.
        AnalyticsTracker.trackEvent2("P4_page_超级联赛详情");
        super.onResume();
    }
}
