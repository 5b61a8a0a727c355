/*
 * Shows a monthly season statistics screen inside a pull-to-refresh scroll view: a spider chart
 * filled from the "star" endpoint, and titled sections of three-per-row cells filled from the
 * "current" endpoint. onActivityCreated builds the views once and then calls loadData, which
 * pull-down calls again. When LoginStatus reports no login, an access token is first fetched on a
 * worker thread, and the calls go back to the UI thread before both requests start. The two
 * requests run independently, and seasonStarList is cleared and refilled in place so the chart
 * keeps the same list. Tapping the report block hides the notification dot, stores a
 * previous-month flag and opens the monthly report.
 */
package com.netease.hearthstoneapp.bigdata.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.config.ServerUrls;
import app.config.loading.LoadingIndicator;
import app.config.login.LoginRequester;
import app.config.login.LoginStatus;
import app.net.api.UserApi;
import app.account.SessionState;
import app.util2.AnalyticsTracker;
import app.util2.DateUtils;
import app.util2.NetUtils;
import app.util2.PrefStore;
import app.util2.Toaster;
import app.util2.ViewUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.activity.MonthlyReportActivity;
import com.netease.hearthstoneapp.bigdata.bean.SeasonData;
import com.netease.hearthstoneapp.bigdata.bean.SeasonDataList;
import com.netease.hearthstoneapp.bigdata.bean.SeasonStart;
import com.netease.hearthstoneapp.bigdata.loader.BigDataManager;
import com.netease.hearthstoneapp.bigdata.ui.SpiderChartView2;
import com.netease.hearthstoneapp.common.activity.MainActivity;
import com.netease.hearthstoneapp.bigdata.loader.SeasonStatsParser;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ne.sh.utils.commom.base.NeFragment;
import ne.sh.utils.view.CustomerTextView;

import org.apache.http.Header;
import org.json.JSONObject;

public class SeasonDataFragment extends NeFragment implements  View.OnClickListener{
    private View rootView;
    private PullToRefreshScrollView pullRefreshLayout;
    private ScrollView scrollView;
    private LoadingIndicator loadingHelper;
    private RelativeLayout ybLayout;
    private TextView ybMessageCount;
    private TextView titleView;
    private LinearLayout listLayout;
    private ImageView ybRedDot;
    private String userId;
    /**
     * Created once in onActivityCreated; loadStarData empties and refills this same instance, and
     * it is handed to spiderChart both when the content is built and after each load.
     */
    private List<SeasonStart> seasonStarList;
    private SpiderChartView2 spiderChart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.season_data_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userId = SessionState.userProfile.getInformation().getUid();

        loadingHelper = new LoadingIndicator(rootView, true);
        seasonStarList = new ArrayList<SeasonStart>();
        // initViews ends in setupContentView, which passes seasonStarList to the chart, so the
        // list must exist before this call.
        initViews();
        loadingHelper.show();
        // Runs last because the response handlers write into listLayout, spiderChart and
        // pullRefreshLayout, which initViews assigns.
        loadData();
    }

    /**
     * Replaces whatever the scroll view holds with a fresh inflation of the content layout and
     * rebinds the field references to its children. It does nothing while scrollView is unset, so
     * it depends on initViews having run first.
     */
    private void setupContentView() {
        if(scrollView!=null){
            scrollView.removeAllViews();
            View contentView = getActivity().getLayoutInflater().inflate(R.layout.season_data_content_layout,null);
            scrollView.addView(contentView);
            ybLayout = (RelativeLayout)contentView.findViewById(R.id.season_data_yb_layout);
            ybLayout.setOnClickListener(this);
            ybMessageCount = (TextView)contentView.findViewById(R.id.season_data_yb_message_count);

            titleView = (TextView)contentView.findViewById(R.id.season_data_title);
            spiderChart = (SpiderChartView2)contentView.findViewById(R.id.season_data_spider);
            spiderChart.setAdapter(seasonStarList);

            // If the host activity's notification dot is showing when the content is built, the
            // message-count badge is shown too and notification 1 is cleared.
            if(ybRedDot!=null&&ybRedDot.getVisibility()==View.VISIBLE){
                ybMessageCount.setVisibility(View.VISIBLE);
                ((MainActivity)getActivity()).notificationHelper.clear(1);
            }

            // The title comes from the device clock at build time, and loadData never rebuilds the
            // content, so a pull-down does not update it.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月");
            String datetime = dateFormat.format(new Date());
            titleView.setText(datetime+"赛季");
            listLayout = (LinearLayout) contentView.findViewById(R.id.season_data_list_layout);
        }
    }

    /**
     * There are two login checks. Without a session login the login screen opens and nothing is
     * requested, so the loading indicator stays up. With a session but no LoginStatus login, a
     * token is fetched before the requests.
     */
    private void loadData() {
        if(!SessionState.loginInfo.isLoggedIn()) {
            UserApi.startLoginActivity();
            return;
        }
        if(LoginStatus.isLoggedIn()){
            loadStarData();
            loadCurrentMonthData();
        }else{
            // withAccessToken is called off the UI thread. Each callback drops out if the fragment
            // has lost its activity, then goes back to the UI thread before touching views.
            new Thread(new Runnable() {
                @Override
                public void run() {
                  BigDataManager.withAccessToken(new LoginRequester.LoginCallback() {

                      @Override
                      public void onLoginSuccess() {
                          if (getActivity() == null)
                              return;
                          getActivity().runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  loadStarData();
                                  loadCurrentMonthData();
                              }
                          });
                      }

                      @Override
                      public void onFailed() {
                          if (getActivity() == null)
                              return;
                          getActivity().runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  // No request is sent on this path, so the toast is followed here
                                  // by stopping both the indicator and the pull spinner.
                                  Toaster.showText(getActivity(), "获取数据失败，请稍后再试，或者退出APP重新尝试。");
                                  loadingHelper.hide();
                                  pullRefreshLayout.onRefreshComplete();
                              }
                          });
                      }
                  });
                }
            }).start();
        }
    }

    private void loadCurrentMonthData(){
        // The session id is read at call time. After a 403 in either response, the next loadData
        // goes through the token path first.
        NetUtils.get(ServerUrls.hstgcepUrl + "/data/month/stat/current?sessionid=" + LoginStatus.getSessionId(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                // Clearing before rendering makes a refresh replace the sections rather than
                // append to them. If rendering then fails, the list stays empty.
                listLayout.removeAllViews();
                renderSeasonData(json);
                loadingHelper.hide();
                pullRefreshLayout.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Once the token is obtained, the indicator and the pull spinner are only ended by
                // this request, on both success and failure.
                loadingHelper.hide();
                pullRefreshLayout.onRefreshComplete();
            }
        });
    }

    private void loadStarData() {

        // This request never touches the loading indicator or the pull spinner, and failures are
        // ignored, so the chart keeps its previous contents.
        NetUtils.get(ServerUrls.hstgcepUrl +"/data/month/stat/star?sessionid="+ LoginStatus.getSessionId(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject resultObject = new JSONObject(result);
                    String sc = resultObject.optString("sc");
                    // A 403 only marks LoginStatus as logged out; parsing still goes on with
                    // whatever "data" holds.
                    if(sc.equals("403")){
                        LoginStatus.setLoggedIn(false);
                    }
                    // If "data" is missing or the parse throws, the exception is caught after this
                    // clear, so the list is left empty and setAdapter is not called again.
                    seasonStarList.clear();
                    SeasonStatsParser.parseSeasonStats(resultObject.getJSONObject("data"),seasonStarList);
                    spiderChart.setAdapter(seasonStarList);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Null input is skipped. Any error while parsing or building views is caught and printed,
     * which leaves only the sections added before the failure.
     */
    private void renderSeasonData(String json) {
        if(json!=null) {
            try {
                JSONObject resultObject = new JSONObject(json);
                String sc = resultObject.optString("sc");
                if(sc.equals("403")){
                    LoginStatus.setLoggedIn(false);
                }
                // "data" must be a JSON array. It is turned back into a string so Gson can map
                // each element to SeasonData.
                String data = resultObject.getJSONArray("data").toString();
                List<SeasonData> dataList = new Gson().fromJson(data, new TypeToken<List<SeasonData>>() {
                }.getType());
                if (dataList != null) {
                    // These params objects are shared by every header and every cell built in this
                    // call. Each cell takes weight 1 of the row's weight sum of 3, so all three
                    // columns have equal width.
                    LinearLayout.LayoutParams  dataTitleParams= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams  dataContentParams =  new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                    dataContentParams.weight=1;
                    dataContentParams.setMargins(ViewUtils.dpToPx(0f), ViewUtils.dpToPx(5f), ViewUtils.dpToPx(0f), ViewUtils.dpToPx(6f));

                    // Images are cached in memory and decoded as RGB_565, which uses two bytes per
                    // pixel instead of four for ARGB_8888.
                    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().
                            cacheInMemory(true).
                            bitmapConfig(Bitmap.Config.RGB_565).
                            build();
                    for (int i = 0; i < dataList.size(); i++) {
                        SeasonData objectTemp = dataList.get(i);
                        // Every SeasonData entry gets one styled header, followed by its rows of
                        // cells.
                        TextView title = new CustomerTextView(getActivity());
                        title.setPadding(ViewUtils.dpToPx(3f),ViewUtils.dpToPx(6f),ViewUtils.dpToPx(1f),0);
                        title.setLayoutParams(dataTitleParams);
                        title.setBackgroundResource(R.drawable.data_tag_blank);
                        title.setText(objectTemp.getTitle());
                        title.setShadowLayer(25f,0,2,Color.parseColor("#000000"));
                        title.setTextColor(Color.parseColor("#CCffc939"));
                        title.setTextSize(16);
                        listLayout.addView(title);

                        // three items per row
                        LinearLayout  linearLayout = null ;
                        for(int k =0;k<objectTemp.getBody().size();k++){
                            SeasonDataList bodyObject = objectTemp.getBody().get(k);
                            // A new row starts at every third item. For 7 items, rows are made at
                            // k = 0, 3 and 6 and hold 3, 3 and 1 cells; the last row leaves its
                            // unused weight empty.
                            if(k%3 ==0){
                                linearLayout = new LinearLayout(getContext());
                                linearLayout.setWeightSum(3);
                                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                listLayout.addView(linearLayout);
                            }
                            if(linearLayout!=null){
                                LinearLayout dataLayout = new LinearLayout(getActivity());
                                dataLayout.setLayoutParams(dataContentParams);
                                dataLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                                linearLayout.addView(dataLayout);
                                // Each cell inflates its own item view and always shows the card
                                // name.
                                View item  = getActivity().getLayoutInflater().inflate(R.layout.season_data_item,null);
                                TextView itemTitle = (TextView)item.findViewById(R.id.season_data_item_title);
                                itemTitle.setText(bodyObject.getCardName());

                                TextView cardValue = (TextView)item.findViewById(R.id.season_data_item_value);
                                ImageView cardImage = (ImageView)item.findViewById(R.id.season_data_item_img);

                                // card type 0 shows a text value, 1 an image url
                                switch (bodyObject.getCardType()){
                                    case 0:
                                        cardValue.setVisibility(View.VISIBLE);
                                        cardValue.setText(bodyObject.getCardValue());
                                        break;
                                    case 1:
                                        cardImage.setVisibility(View.VISIBLE);
                                        ImageLoader.getInstance().displayImage(bodyObject.getCardValue(),cardImage,imageOptions);
                                        break;
                                }
                                // For card types other than 0 and 1, neither the value text nor
                                // the image is made visible here, so the cell shows only its name.
                                dataLayout.addView(item);
                            }
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        // The cast requires the host activity to be MainActivity. The dot is read from it once and
        // reused by setupContentView and onClick.
        ybRedDot = ((MainActivity)getActivity()).bigDataNotification;
        pullRefreshLayout  = (PullToRefreshScrollView)rootView.findViewById(R.id.season_data_list);
        pullRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Only pull-down is handled; it reruns the whole login check and both requests.
                // Pull-up does nothing.
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
        scrollView = pullRefreshLayout.getRefreshableView();
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Called last because it needs scrollView, which is assigned just above.
        setupContentView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.season_data_yb_layout:
                if(ybRedDot!=null){
                    ybRedDot.setVisibility(View.GONE);
                    ybMessageCount.setVisibility(View.GONE);
                }
                // Only the report block is handled. It hides the dot and badge, logs an analytics
                // event, and then opens the report.
                AnalyticsTracker.trackEvent2("P2_click_炉石月报");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM");
                // The key ends with the previous month formatted as yyyyMM by DateUtils, and its
                // value is set to "1".
                PrefStore.putString("MONTHLY_REPORT_NEW_FLAG_" + DateUtils.formatPreviousMonth(new Date(), dateFormat), "1");
                MonthlyReportActivity.start(getActivity());
                break;
            default:
                break;
        }
    }
}
