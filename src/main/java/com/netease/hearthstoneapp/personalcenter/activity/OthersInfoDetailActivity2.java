/*
 * Shows another user's profile page: a name, avatar, gender, city and game badges, plus their
 * achievements and season statistics. openUserDetail fetches the user's card on a worker thread,
 * parses it with Gson and starts this activity with the result as an extra. onCreate reads that
 * extra and fills the static views in initViews. It then shows the loading indicator and calls
 * loadAchievements, whose response handler writes into those views. For that reason initViews must
 * run before the request. Either the content layout or the error layout ends up visible, and the
 * indicator is hidden on both the success path and the failure path.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.bean.Achievement;
import com.netease.hearthstoneapp.bigdata.bean.AchievementList;
import com.netease.hearthstoneapp.bigdata.bean.SeasonStart;
import com.netease.hearthstoneapp.bigdata.ui.SpiderChartView2;
import com.netease.hearthstoneapp.bigdata.loader.SeasonStatsParser;
import com.netease.hearthstoneapp.bigdata.adapter.AchievementAdapter;

import app.config.ServerUrls;
import app.config.loading.LoadingIndicator;
import app.config.login.LoginStatus;
import app.head.loader.HeadImageLoader;
import app.city.db.CityDatabase;
import app.net.api.UserApi;
import app.util2.NetUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ne.sh.utils.commom.base.SwipeActivity;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

import org.apache.http.Header;
import org.json.JSONObject;

public class OthersInfoDetailActivity2 extends SwipeActivity implements View.OnClickListener {

    /**
     * Intent extra key that both openUserDetail and onCreate use, so the parcelable written by one
     * is the one read by the other.
     */
    public static String EXTRA_USER_INFORMATION = "userInformation";
    
    private UserInformation userInformation;
    private LoadingIndicator loadingHelper;
    
    private ImageView blurImage, userPicImage;
    private TextView nameText;
    private ImageView genderImage;
    private ImageView wowIcon;
    private ImageView sc2Icon;
    private ImageView hsIcon;
    private ImageView hosIcon;
    private ImageView d3Icon;
    
    private TextView  userNumberText, seasonTitleText;
    private SpiderChartView2 spiderChart;
    
    private RelativeLayout  achievementLayout;
    private GridView achievementGrid;

    private LinearLayout otherInfoLayout;
    private LinearLayout errorLayout;
    
    /**
     * Receives the parsed season star entries and is handed to the spider chart; it is created in
     * onCreate so the response handler never sees it null.
     */
    private List<SeasonStart> seasonStarList; 
    
    /**
     * Nothing is started when the card JSON is null or parses to null. The activity is started
     * from the worker thread, so no UI is touched before the new screen exists.
     */
    public static void openUserDetail(final Context context, final String account) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String vcardJson = UserApi.getVcardDirect(account);
                if (vcardJson != null) {
                    final UserInformation userInformation = new Gson().fromJson(vcardJson, UserInformation.class);
                    if (userInformation != null && context != null) {
                        Intent intent = new Intent(context, OthersInfoDetailActivity2.class);
                        intent.putExtra(EXTRA_USER_INFORMATION, userInformation);
                        context.startActivity(intent);
                    }
                }
            }
        }).start();
    }
    
    @Override
    public void onClick(View v) {
        // Only the title-bar back view is handled; any other clicked id falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.mian_title_bar_left_view:
                finish();
                break;

            default:
                break;
        }
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.others_info_detail_activity);
        setSwipeEnabled(true);
        
        // When the extra is missing, onCreate returns here after the layout is set, so no views
        // are bound, no loading is shown and no request is sent.
        userInformation = (UserInformation) getIntent().getParcelableExtra(EXTRA_USER_INFORMATION);
        if (userInformation == null) return;
        seasonStarList = new ArrayList<SeasonStart>();
        loadingHelper = new LoadingIndicator(getWindow().getDecorView());
        initViews();
        
        // The indicator stays up until one of the response callbacks hides it.
        loadingHelper.show();
        loadAchievements();
    }

    private void initViews() {
        TextView mainTitleBarLeftView = (TextView) findViewById(R.id.mian_title_bar_left_view);
        mainTitleBarLeftView.setOnClickListener(this);
        
        blurImage = (ImageView)findViewById(R.id.layout_blur);
        userPicImage = (ImageView) findViewById(R.id.btnUserPicLogin);
        nameText = (TextView) findViewById(R.id.bltName);
        genderImage = (ImageView) findViewById(R.id.userGender);
        TextView add = (TextView) findViewById(R.id.locationlogin);
        wowIcon = (ImageView) findViewById(R.id.frd_page_wow_icon);
        sc2Icon = (ImageView) findViewById(R.id.frd_page_sc2_icon);
        hsIcon = (ImageView) findViewById(R.id.frd_page_hs_icon);
        hosIcon = (ImageView) findViewById(R.id.frd_page_hos_icon);
        d3Icon = (ImageView) findViewById(R.id.frd_page_d3_icon);
        // Paints the blurred backdrop immediately with no cache path; the later showHead calls
        // repaint it once the user's own head is available.
        HeadImageLoader.getInstance().showHead(this, blurImage, 500, null);
        
        // The icon string is converted to an int and used as the default head resource, so a
        // non-numeric icon throws here during onCreate.
        HeadImageLoader.getInstance().displayHead(getActivity(), userPicImage, Integer.valueOf(userInformation.getIcon()),
        		                                      userInformation.getUid(), false, new HeadImageLoader.HeadDisplayCallback(){
    				@Override
    				public void onFail() {}

    				@Override
    				public void onStart() {}

    				// Once the head has loaded, the blur view is redrawn from the user's cached head file.
    				@Override
    				public void onDone() {
    					HeadImageLoader.getInstance().showHead(getActivity(), blurImage, 
    					Integer.parseInt(userInformation.getIcon()), HeadImageLoader.getInstance().cachePath(userInformation.getUid()));		
    				}
    			
        });

        // Also draws the backdrop from the cache path right away, so a head already cached shows
        // without waiting for onDone.
        HeadImageLoader.getInstance().showHead(getActivity(), blurImage, Integer.parseInt(userInformation.getIcon()), 
        		HeadImageLoader.cachePath(userInformation.getUid()));
        nameText.setText(userInformation.getBtg());

        // Only the exact value "0" picks the female icon; every other value shows the male icon.
        if (userInformation.getGender().equals("0")) {
            genderImage.setBackgroundResource(R.drawable.main_icon_sex_female);
        }
        else {
            genderImage.setBackgroundResource(R.drawable.main_icon_sex_male);
        }
        // The stored address is a code that CityDatabase turns into the displayed city name.
        add.setText(CityDatabase.getInstance(this).getCityName(userInformation.getAddr()));

        // Each game badge is visible only when its flag equals "1"; any other value removes it
        // from the layout with GONE.
        if (userInformation.getWow().equals("1")) {
            wowIcon.setVisibility(View.VISIBLE);
        } else {
            wowIcon.setVisibility(View.GONE);
        }
        if (userInformation.getSc2().equals("1")) {
            sc2Icon.setVisibility(View.VISIBLE);
        } else {
            sc2Icon.setVisibility(View.GONE);
        }
        if (userInformation.getHs().equals("1")) {
            hsIcon.setVisibility(View.VISIBLE);
        } else {
            hsIcon.setVisibility(View.GONE);
        }
        if (userInformation.getHos().equals("1")) {
            hosIcon.setVisibility(View.VISIBLE);
        } else {
            hosIcon.setVisibility(View.GONE);
        }
        if (userInformation.getD3().equals("1")) {
            d3Icon.setVisibility(View.VISIBLE);
        } else {
            d3Icon.setVisibility(View.GONE);
        }
        
        userNumberText = (TextView)findViewById(R.id.bigdata_usernumber);
        seasonTitleText = (TextView)findViewById(R.id.season_data_title);
        // The season title comes from the device's current month, not from the server response:
        // the formatted year and month are followed by the "赛季" suffix.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月");
        String dataStr = sf.format(new Date());
        seasonTitleText.setText(dataStr+"赛季");
        spiderChart = (SpiderChartView2) findViewById(R.id.season_data_spider);

        achievementGrid = (GridView) findViewById(R.id.other_achievement_grid);
        // A transparent selector drawable suppresses the grid's default pressed and selected
        // highlight.
        achievementGrid.setSelector(new ColorDrawable(0));
        achievementLayout = (RelativeLayout) findViewById(R.id.other_achievement_layout);
        
        otherInfoLayout = (LinearLayout) findViewById(R.id.otherInfo_layout);
        errorLayout = (LinearLayout) findViewById(R.id.otherInfo_error_layout);
    }

    private void loadAchievements() {
        // The profile's uid is the only query parameter; the response carries both the achievement
        // list and the nested star data.
        String url = ServerUrls.hstgcepUrl + "/data/achievement/other?uid=" + userInformation.getUid();
        NetUtils.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset.
                String resultStr = new String(responseBody);
                try {
                    JSONObject result = new JSONObject(resultStr);

                    // A "403" result marks the local login as lost. Because it is not "200",
                    // execution then also reaches the error-layout branch below.
                    String sc = result.optString("sc");
                    if(sc.equals("403")){
                        LoginStatus.setLoggedIn(false);
                    }

                    boolean hasAchievement = false;
                    boolean hasStat = false;
                    if(sc.equals("200")){
                        JSONObject achievementDataObject = result.optJSONObject("data");
                        // The "data" object feeds both Gson here and the star lookup below. If it
                        // is absent, the exception is caught further down and the layouts are left
                        // unchanged.
                        AchievementList achievementList = new Gson().fromJson(achievementDataObject.toString(), AchievementList.class);

                        if(achievementList != null){
                            // acratio is a fraction turned into a truncated percentage, e.g. 0.456
                            // × 100 = 45.6, cast to 45, shown as "45%".
                            userNumberText.setText((int) (achievementList.getAcratio()*100.0)+"%");
                            List<Achievement> achievements = achievementList.getAclist();
                            if(achievements != null){
                                // The background is picked by count: 0–3 entries use the 3-slot
                                // image, 4–6 the 6-slot image, 7 or more the full one. For
                                // example, 5 achievements select the 6-slot background.
                                if(achievements.size() <=3){
                                    achievementLayout.setBackgroundResource(R.drawable.bg_me_general_ahievement3);
                                }else if(achievements.size() <=6){
                                    achievementLayout.setBackgroundResource(R.drawable.bg_me_general_ahievement6);
                                }else {
                                    achievementLayout.setBackgroundResource(R.drawable.bg_me_general_ahievement);
                                }
                                AchievementAdapter adapter = new AchievementAdapter(achievements, getActivity());
                                achievementGrid.setAdapter(adapter);
                                // An empty list still gets an adapter, but it counts as having no
                                // achievements for the error check.
                                hasAchievement = achievements.size() > 0;
                            }
                        }

                        // The star data is nested inside "data". The parser fills seasonStarList
                        // and returns whether usable stats were found, and the chart receives the
                        // list either way.
                        JSONObject starDataObject = achievementDataObject.optJSONObject("star");
                        if(starDataObject != null){
                            hasStat = SeasonStatsParser.parseSeasonStats(starDataObject,seasonStarList);
                            spiderChart.setAdapter(seasonStarList);
                        }

                        // The error page replaces the content only when both the stats and the
                        // achievements are missing; either one alone keeps the content layout.
                        if(!hasStat && !hasAchievement){//就是这种情况要显示错误页。
                            if(errorLayout != null)
                                errorLayout.setVisibility(View.VISIBLE);
                            if(otherInfoLayout != null)
                                otherInfoLayout.setVisibility(View.GONE);
                        }

                    } else {
                        if(errorLayout != null)
                            errorLayout.setVisibility(View.VISIBLE);
                        if(otherInfoLayout != null)
                            otherInfoLayout.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs whether or not parsing threw. After an exception, the layouts keep whatever
                // visibility they already had.
                if (loadingHelper != null) {
                    loadingHelper.hide();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A transport failure always ends on the error layout, after hiding the indicator.
                if (loadingHelper != null) {
                    loadingHelper.hide();
                }
                if(errorLayout != null)
                    errorLayout.setVisibility(View.VISIBLE);
                if(otherInfoLayout != null)
                    otherInfoLayout.setVisibility(View.GONE);
            }
        });
    }
}
