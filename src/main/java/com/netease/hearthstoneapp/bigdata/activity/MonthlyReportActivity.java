/*
 * Shows the signed-in user's list of monthly game reports, fetched from the server with the
 * current session id and shown through MonthlyReportAdapter. onCreate builds the views and then
 * starts the first request. Pull-down refresh repeats the same request. Both request callbacks
 * share the reports list with the adapter: success refills it and notifies the adapter, and
 * failure either keeps what is shown or reveals the empty layout. Tapping a month that has any
 * recorded games opens a shareable web page for that month.
 */
package com.netease.hearthstoneapp.bigdata.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.config.ServerUrls;
import app.config.loading.LoadingIndicator;
import app.config.login.LoginStatus;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.adapter.MonthlyReportAdapter;
import com.netease.hearthstoneapp.bigdata.bean.MonthlyReport;
import com.netease.hearthstoneapp.common.activity.WebViewShareActivity;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import app.util2.AnalyticsTracker;
import app.util2.NetUtils;
import app.util2.Toaster;
import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import ne.sh.utils.commom.base.SwipeActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的炉石月报
 */
public class MonthlyReportActivity extends SwipeActivity implements View.OnClickListener {

    public static final String NEW_FLAG_PREFIX = "MONTHLY_REPORT_NEW_FLAG_";

    private LinearLayout emptyLayout;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private MonthlyReportAdapter adapter;
    /**
     * The same list instance is handed to the adapter in initViews. The network callbacks change
     * it in place and then notify the adapter, so it must exist before any request is made.
     */
    private List<MonthlyReport> reports;
    private LoadingIndicator loadingHelper;


    /**
     * Does nothing when context is null. The activity reads no extras, so the intent carries only
     * its target class.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MonthlyReportActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monthly_report_activity);
        setSwipeEnabled(true);
        // initViews must run before the request, because it creates the list, adapter and loading
        // indicator that the request callbacks use.
        initViews();
        loadingHelper.show();
        requestReports();
    }

    private void requestReports() {
        NetUtils.get(ServerUrls.hstgcepUrl + "/data/month/stat/list?sessionid=" + LoginStatus.getSessionId(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The response bytes are decoded with the platform default charset.
                String response = new String(responseBody);
                // Clearing before parsing makes each successful refresh replace the list rather
                // than add to it. If parsing throws, the list stays empty.
                reports.clear();
                parseReports(response);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadingHelper.hide();
                refreshListView.onRefreshComplete();
                // The empty layout is hidden on any successful response, even when no reports were
                // parsed.
                emptyLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The empty view appears only when nothing is already listed, so a failed
                // pull-to-refresh leaves the earlier reports on screen.
                if (reports.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                loadingHelper.hide();
                // The refresh is completed in both callbacks, so the pull-down indicator stops
                // whether or not the request worked.
                refreshListView.onRefreshComplete();
                Toaster.showResource(getActivity(), R.string.net_error_refresh);
            }
        });
    }

    /**
     * Combines the report's month key with the current session id S. For a month key K the result
     * is appWebUrl + /touch/monthly-report?month=K&sessionid=S&sharecode=
     */
    private String buildShareUrl(MonthlyReport report) {
        return ServerUrls.appWebUrl
                + "/touch/monthly-report?month="
                + report.getMonthKey()
                + "&sessionid="
                + LoginStatus.getSessionId()
                + "&sharecode=";
    }

    /**
     * Expects a JSON object with an sc string and a data array. The array is turned back into text
     * and handed to Gson, which builds the report objects that are appended to reports. A missing
     * or non-array data field throws JSONException, which is caught and printed.
     */
    private void parseReports(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // On sc 403 the login flag is cleared and the activity is asked to finish, and the
            // parsing below still runs afterwards.
            if (jsonObject.optString("sc").equals("403")) {
                // 登录失效，清除登录状态并关闭页面
                LoginStatus.setLoggedIn(false);
                getActivity().finish();
            }
            String dataStr = jsonObject.getJSONArray("data").toString();
            Gson gsonParser = new Gson();
            List<MonthlyReport> temp = gsonParser.fromJson(dataStr,
                    new TypeToken<List<MonthlyReport>>() {
                    }.getType());
            reports.addAll(temp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        TextView leftView = (TextView) findViewById(R.id.mian_title_bar_left_view);
        leftView.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.main_title_bar_title);
        titleView.setText("我的炉石月报");
        loadingHelper = new LoadingIndicator(getWindow().getDecorView());
        emptyLayout = (LinearLayout) findViewById(R.id.match_error_layout);
        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_all_match_list);
        // Only pull-down is enabled. Pull-up and scroll loading are off, so the pull-up callback
        // below is left empty.
        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(false);
        reports = new ArrayList<>();
        listView = refreshListView.getRefreshableView();
        styleListView(listView);
        adapter = new MonthlyReportAdapter(reports, getActivity());
        listView.setAdapter(adapter);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {

            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Pull-down runs the same request again, and its success handler clears and
                // refills reports.
                requestReports();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is used directly as an index into reports.
                MonthlyReport report = reports.get(position);
                // Only months with at least one game open the share page. For example, arena 0,
                // standard 3, wild 0 and AI 0 sum to 3 and open it, while all zeros make the click
                // do nothing.
                if (report != null
                        && (report.getArenaCount()
                        + report.getStandardCount()
                        + report.getWildCount()
                        + report.getAiCount() > 0)) {
                    // The analytics event name carries the month name, so each month is counted
                    // separately.
                    AnalyticsTracker.trackEvent2("P2_click_炉石月报" + report.getMonthName());
                    WebViewShareActivity.startShare(getActivity(), "我的炉石月报", buildShareUrl(report), report.getMonthName(), null, null);
                }
            }
        });
    }

    private void styleListView(ListView listView) {
        listView.setCacheColorHint(getResources().getColor(R.color.transparent));
        listView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setDivider(null);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        // 13 dp of top and bottom padding, together with setClipToPadding(false) below, lets rows
        // scroll through the padding area instead of being cut at its edge.
        listView.setPadding(0, ViewUtils.dpToPx(13.0F), 0, ViewUtils.dpToPx(13.0F));
        listView.setSelector(R.color.transparent);
        listView.setDividerHeight(ViewUtils.dpToPx(0.0F));
        listView.setVerticalScrollBarEnabled(false);
        listView.setClipToPadding(false);
        listView.setClipChildren(false);
    }

    @Override
    public void onClick(View view) {
        // Only the title-bar back view is handled here, and it closes the activity.
        switch (view.getId()) {
            case R.id.mian_title_bar_left_view:
                finish();
                break;
        }
    }
}
