/*
 * Shows the detail screen of one open tournament: the match bean and an optional preferred column
 * arrive as intent extras, then a request fetches the match's column list. Each column other than
 * news becomes a tab TextView in a horizontal strip, and each recognized column type also becomes
 * a fragment. selectedIndex and the text shadows track the highlighted tab: gold for the chosen
 * tab and dark for the rest. The tag extra picks the first content to show, or the first fragment
 * is shown when there is no tag. Tapping the error bar repeats the fetch, and back presses and
 * activity results are routed to the apply fragment's web view.
 */
package com.netease.hearthstoneapp.match.opentournament;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.ApiUrls;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.match.MatchBaseActivity;
import com.netease.hearthstoneapp.match.MatchGuessFragment;
import com.netease.hearthstoneapp.match.bean.MatchList;
import com.netease.hearthstoneapp.match.bean.MatchTitleType;
import com.netease.hearthstoneapp.match.database.MatchApi;

import app.util2.AnalyticsTracker;
import app.util2.HttpUtils;
import app.util2.PrefStore;
import app.util2.TextHelper;
import app.util2.ViewUtils;

import java.util.ArrayList;

import ne.sh.utils.commom.base.NeFragment;
import ne.sh.utils.view.ColumnHorizontalScrollView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MatchOpenTournamentActivity2 extends MatchBaseActivity implements View.OnClickListener {

    public TextView titleView;
    public TextView leftTitleView;
    private LinearLayout errorLayout;
    private TextView errorTitleView;

    private ColumnHorizontalScrollView columnScrollView;
    private LinearLayout contentLayout;
    private LinearLayout moreColumnsLayout;
    private RelativeLayout columnLayout;
    public ImageView shadowLeft;
    public ImageView shadowRight;
    /**
     * Position of the highlighted tab; buildColumnTabs marks the tab at this index selected, and
     * highlightTab overwrites it.
     */
    private int selectedIndex = 0;
    private int screenWidth = 0;
    /**
     * Each tab's pixel width: the screen width divided by the tab count, e.g. 1080 px over 4 tabs
     * gives 270 px.
     */
    private int tabWidth = 0;
    /**
     * Tab views in column order, so a list index equals the position in columnTypes and the view
     * id set in buildColumnTabs.
     */
    private ArrayList<TextView> tabViews;
    private ArrayList<MatchTitleType> columnTypes; //栏目数据集合
    /**
     * One fragment per column whose type buildColumnTabs recognizes, appended in column order;
     * index 0 is the default content when no tag was passed.
     */
    private ArrayList<NeFragment> fragments;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match_open_tournament_activity2);
        // Read before buildColumnTabs, which divides it among the tabs.
        screenWidth = ViewUtils.getDisplayMetrics2().widthPixels;
        tabViews = new ArrayList<>();
        columnTypes = new ArrayList<>();
        fragments = new ArrayList<>();
        // initViews reads match.getName() and fetchColumns reads match.getId(), and start() adds
        // this extra only when it is given a bean.
        match = (MatchList) getIntent().getSerializableExtra("MatchListBean");
        // Preferred column type, possibly null; it chooses the initially selected tab and the
        // content shown after loading.
        tag = getIntent().getStringExtra("match_columns_type_flag");
        initViews();
        fetchColumns();
    }


    @Override
    public void onResume() {
        AnalyticsTracker.trackEvent2("P4_page_公开赛详情");
        super.onResume();
    }


    /**
     * Requests the match's columns and, on success, rebuilds the tabs and chooses the initial tab
     * and content; a request failure or any exception during parsing or building shows the error
     * bar.
     */
    private void fetchColumns() {
        HttpUtils.getNoParams(MatchApi.buildGoldColumnsUrl(match.getId()), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // new String(byte[]) decodes the body with the platform default charset.
                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getJSONArray throws when "data" is missing or not an array, which ends in
                    // the catch block with the error bar shown.
                    String jsonData = jsonObject.getJSONArray("data").toString();
                    // j is the index of the tab matching tag among kept columns (default 0), and
                    // columnIndex counts only kept columns. For data [news, schedule, vote] with
                    // tag "vote", news is skipped, schedule gets 0 and vote gets 1, so j = 1.
                    int j = 0;
                    int columnIndex = 0;
                    JSONArray array = new JSONArray(jsonData);
                    for (int k = 0; k < array.length(); k++) {
                        JSONObject object = array.getJSONObject(k);
                        String name = object.optString("name");
                        String columns = object.optString("columns");//tag
                        if (!columns.equals("news")) {//跳过 news 栏目
                            MatchTitleType type = new MatchTitleType();
                            type.setName(name);
                            type.setColumns(columns);
                            columnTypes.add(type);
                            if (columnIndex == 0) {
                                // The first kept column's type is stored in preferences under
                                // "match_columns_type_save".
                                PrefStore.putString("match_columns_type_save", columns);
                            }
                            // If several columns match the tag, the last one wins because j is
                            // overwritten.
                            if (!TextHelper.isBlank(tag) && tag.equals(columns)) {
                                j = columnIndex;
                            }
                            columnIndex++;
                        }
                    }

                    // This call must come before the selection loop, because it fills tabViews.
                    buildColumnTabs();

                    // Only tab j stays selected, which replaces the selection that buildColumnTabs
                    // made from the old selectedIndex.
                    for (int i = 0; i < tabViews.size(); i++) {
                        View view = tabViews.get(i);
                        if (j == i) {
                            view.setSelected(true);
                        } else {
                            view.setSelected(false);
                        }
                    }

                    // Stores j in selectedIndex and gives tab j the gold shadow.
                    highlightTab(j);
                    // When no column produced a fragment, the content area is left unchanged.
                    if (fragments.size() > 0) {
                        if (!TextHelper.isBlank(tag)) {
                            // A tag that matches none of these cases shows nothing new, although
                            // tab j was still highlighted.
                            switch (tag) {
                                case "news":
                                    showNews();
                                    break;
                                case "schedule"://赛程
                                    showSchedule();
                                    break;
                                case "vote"://竞猜
                                    showVote();
                                    break;
                                case "apply"://报名
                                    showApply();
                                    break;
                                case "officialVote"://官方竞猜
                                    showOfficialVote();
                                    break;
                            }
                        } else {
                            // Without a tag, the first built fragment goes into
                            // R.id.content_frame.
                            switchContent(R.id.content_frame, fragments.get(0));
                        }
                    }
                    // The error bar is hidden only after the whole success path ran without an
                    // exception.
                    errorLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                errorLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Clears and recreates the tab strip from columnTypes, picks the strip background and the tab
     * selector from the tab count, and appends a fragment for each recognized column type.
     */
    private void buildColumnTabs() {
        if (getActivity() == null) {
            return;
        }

        // Clearing first keeps a rebuild from stacking new tabs on top of old ones.
        contentLayout.removeAllViews();
        tabViews.clear();
        columnScrollView.initColumns(this, screenWidth, contentLayout, shadowLeft, shadowRight, moreColumnsLayout, columnLayout);
        int tabSize = columnTypes.size();
        int tabBg = R.drawable.menu_video_title_bg_selector;

        // 1 tab uses bar_1; 2 and 3 tabs use their own bar and selector; 4 tabs use bg_second_bar
        // with the default selector; 5 or more fall back to bar_1.
        if (tabSize <= 0) {
            columnScrollView.setBackgroundDrawable(null);
        } else if (tabSize == 1) {
            columnScrollView.setBackgroundResource(R.drawable.bg_esports_second_bar_1);
        } else if (tabSize == 2) {
            columnScrollView.setBackgroundResource(R.drawable.bg_esports_second_bar_2);
            tabBg = R.drawable.bg_esports_menu_selected_2_selector;
        } else if (tabSize == 3) {
            columnScrollView.setBackgroundResource(R.drawable.bg_esports_second_bar_3);
            tabBg = R.drawable.bg_esports_menu_selected_3_selector;
        } else if (tabSize == 4) {
            columnScrollView.setBackgroundResource(R.drawable.bg_second_bar);
        } else {
            columnScrollView.setBackgroundResource(R.drawable.bg_esports_second_bar_1);
        }

        // When there are zero columns, this integer division throws ArithmeticException;
        // fetchColumns catches it and shows the error bar.
        tabWidth = screenWidth / tabSize;

        for (int i = 0; i < tabSize; i++) {
            MatchTitleType bean = columnTypes.get(i);
            String type = bean.getColumns();

            // The same params give both the frame and its text view the tab width and the full
            // height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            FrameLayout frameLayout = new FrameLayout(getActivity());
            frameLayout.setLayoutParams(params);

            TextView columnTextView = new TextView(this);
            ViewUtils.applyAppTypeface(columnTextView);
            columnTextView.setShadowLayer(25, 0, 2, Color.parseColor("#1c1104"));
            columnTextView.setPadding(ViewUtils.dpToPx(3f), ViewUtils.dpToPx(14f), ViewUtils.dpToPx(3f), ViewUtils.dpToPx(3f));
            // A lone tab gets no selector background.
            if (tabSize > 1) {
                columnTextView.setBackgroundResource(tabBg);
            }
            columnTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            // The id is the tab's position, not a resource id.
            columnTextView.setId(i);
            columnTextView.setText(bean.getName());
            // The bean is stored as the tag so that onTabClicked can read the column type from the
            // clicked view.
            columnTextView.setTag(bean);
            ColorStateList colorStateList = getResources().getColorStateList(R.color.video_type_tab_color);
            columnTextView.setTextColor(colorStateList);
            columnTextView.setTextSize(15f);
            columnTextView.setLayoutParams(params);
            frameLayout.addView(columnTextView);
            tabViews.add(columnTextView);

            // On the first build selectedIndex is 0, so the first tab starts out highlighted.
            if (selectedIndex == i) {
                columnTextView.setSelected(true);
                //set 3d 阴影
                columnTextView.setShadowLayer(25, 0, 2, Color.parseColor("#FFB400"));
            }

            contentLayout.addView(frameLayout);
            // On a click, the content is switched first; then only the clicked view stays
            // selected, and highlightTab moves the gold shadow to its index.
            columnTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClicked(v);
                    for (int j = 0; j < tabViews.size(); j++) {
                        View checkView = tabViews.get(j);
                        if (checkView != v) {
                            checkView.setSelected(false);
                        } else {
                            checkView.setSelected(true);
                            highlightTab(j);
                        }
                    }
                }
            });

            if (type.equals("news")) {
                newsFragment = new MatchGuessFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putString("flag_baseurl", ApiUrls.NEWS_URL + match.getId());
                newsFragment.setArguments(bundle2);
                fragments.add(newsFragment);
            } else if (type.equals("schedule")) {//赛程
                // A product of "bg" picks the ZhanQi schedule fragment; a null or any other
                // product picks MatchOpenTournamentScheduleFragment2.
                String product = match.getProduct();
                if (product != null && product.equals("bg")) {
                    scheduleFragment = new MatchOpenTournamentScheduleFragmentZhanQi();
                } else {
                    scheduleFragment = new MatchOpenTournamentScheduleFragment2();
                }
                fragments.add(scheduleFragment);
            } else if (type.equals("vote")) {
                voteFragment = new MatchGuessFragment();
                Bundle bundle3 = new Bundle();
                bundle3.putString("flag_baseurl", ApiUrls.QUIZ_URL + match.getId());
                voteFragment.setArguments(bundle3);
                fragments.add(voteFragment);
            } else if (type.equals("apply")) {
                applyFragment = new MatchOpenTournamentForMeFragment2();
                fragments.add(applyFragment);
            } else if (type.equals("officialVote")) {//官方竞猜
                officialVoteFragment = new MatchGuessFragment();
                Bundle bundle3 = new Bundle();
                bundle3.putString("flag_baseurl", ApiUrls.HCT_VOTE_URL + match.getId());
                officialVoteFragment.setArguments(bundle3);
                fragments.add(officialVoteFragment);
            }

        }

    }

    /**
     * This must run after match is read from the intent; the title is set only when the match name
     * is non-null.
     */
    private void initViews() {
        leftTitleView = findViewById(R.id.mian_title_bar_left_view);
        leftTitleView.setOnClickListener(this);

        titleView = findViewById(R.id.main_title_bar_title);
        if (match.getName() != null) {
            titleView.setText(match.getName());
        }

        columnScrollView = findViewById(R.id.mColumnHorizontalScrollView);
        // The strip has no background until buildColumnTabs picks one for the tab count.
        columnScrollView.setBackgroundDrawable(null);

        contentLayout = findViewById(R.id.mRadioGroup_content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(params);

        moreColumnsLayout = findViewById(R.id.ll_more_columns);
        moreColumnsLayout.setOnClickListener(this);

        columnLayout = findViewById(R.id.rl_column);

        shadowLeft = findViewById(R.id.shade_left);
        shadowRight = findViewById(R.id.shade_right);

        errorLayout = findViewById(R.id.error_layout_top);
        errorTitleView = findViewById(R.id.error_layout_title);
        errorTitleView.setText(R.string.error_try_again);
        // Tapping the error bar reaches onClick, which calls fetchColumns again.
        errorLayout.setOnClickListener(this);
    }

    /**
     * Reads the column type stored as the clicked view's tag, shows the matching content, and logs
     * an event built from the match name plus a column label. Unknown types log only the top-bar
     * event.
     */
    private void onTabClicked(View view) {
        MatchTitleType bean = (MatchTitleType) view.getTag();
        String type = bean.getColumns();
        AnalyticsTracker.trackEvent2("P4_click_topbar");
        if (type.equals("news")) {
            showNews();
            AnalyticsTracker.trackEvent2("P4_click_" + match.getName() + "_动态");
        } else if (type.equals("schedule"))  {
            showSchedule();
            AnalyticsTracker.trackEvent2("P4_click_" + match.getName() + "_赛程");
        } else if (type.equals("vote")) {
            showVote();
            AnalyticsTracker.trackEvent2("P4_click_" + match.getName() + "_竞猜");
        } else if (type.equals("apply")) {
            showApply();
            AnalyticsTracker.trackEvent2("P4_click_" + match.getName() + "_报名");
        } else if (type.equals("officialVote")) {
            showOfficialVote();
            AnalyticsTracker.trackEvent2("P4_click_" + match.getName() + "_官方竞猜");
        }

    }

    /**
     * Records position as selectedIndex and recolors every tab: gold shadow for position, dark for
     * the rest, the same colors buildColumnTabs uses.
     */
    private void highlightTab(int position) {
        selectedIndex = position;
        for (int i = 0; i < tabViews.size(); i++) {
            TextView view = tabViews.get(i);
            if (i == position) {
                view.setShadowLayer(25, 0, 2, Color.parseColor("#FFB400"));
            } else {
                view.setShadowLayer(25, 0, 2, Color.parseColor("#1c1104"));
            }
        }
    }


    public static void start(Context context, MatchList listBean, String type) {
        // A null context returns without starting anything.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MatchOpenTournamentActivity2.class);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (listBean != null) {
            intent.putExtra("MatchListBean", listBean);
        }
        // The type is always put, even when null; a null tag makes the screen open the first
        // fragment.
        intent.putExtra("match_columns_type_flag", type);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result reloads the apply fragment's web view, and only when that
        // fragment was created.
        if (resultCode == RESULT_OK) {
            if (applyFragment != null) {
                applyFragment.reloadWebView();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (applyFragment != null) {
            // While the apply fragment is showing and its page has history, back steps through the
            // web history instead of leaving the screen.
            if (getCurrentFragment() == applyFragment && applyFragment.webView != null && applyFragment.webView.canGoBack()) {
                applyFragment.webView.goBack();
                return;
            }
        }
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back arrow finishes the activity, and the error bar retries the column fetch.
        switch (id) {
            case R.id.mian_title_bar_left_view:
                finish();
                break;
            case R.id.error_layout_top:
                fetchColumns();
                break;
        }
    }
}
