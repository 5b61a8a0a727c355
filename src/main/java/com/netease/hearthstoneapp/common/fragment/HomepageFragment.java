/*
 * Builds the home screen: a pull-to-refresh list whose header holds a banner slot, the most recent
 * match card and a live-stream section, followed by a paged list of videos and articles.
 * onCreateView inflates rootView. onActivityCreated then creates the list, loading indicator and
 * database handle, calls initViews, and sets up the banner. If the network is up it fires three
 * independent requests (match, live streams, first page of articles); otherwise it fills the list
 * from the articles JSON cached in PrefStore. The list state in videoList, page, totalPage,
 * keyword and tagSelected is shared by loadVideoList, parseArticles and the list listeners. Click
 * handlers send an analytics event and then open detail, search, web, scan or list screens.
 */
package com.netease.hearthstoneapp.common.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.ArticleUrls;
import app.config.ServerUrls;
import app.config.loading.LoadingIndicator;
import app.database.StatisticsHelper;
import app.util2.AnalyticsTracker;
import app.text.util.StringUtils2;
import app.util2.DateUtils;
import app.util2.ImageLoader;
import app.util2.NetUtils;
import app.util2.PermissionHelper;
import app.util2.PrefStore;
import app.util2.TextHelper;
import app.util2.Toaster;
import app.util2.ViewUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.ApiUrls;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.homepage.ArticleDetailActivity;
import com.netease.hearthstoneapp.homepage.VideoSearchActivity2;
import com.netease.hearthstoneapp.homepage.bean.ArticleBean;
import com.netease.hearthstoneapp.match.bean.MatchList;
import com.netease.hearthstoneapp.match.bean.MatchScheduleChild;
import com.netease.hearthstoneapp.match.database.MatchApi;
import com.netease.hearthstoneapp.match.opentournament.MatchOpenTournamentActivity2;
import com.netease.hearthstoneapp.match.superleague.MatchScheduleDetailActivity;
import com.netease.hearthstoneapp.match.superleague.MatchSuperLeagueActivity2;
import com.netease.hearthstoneapp.qr.activity.HsScanActivity;
import com.netease.hearthstoneapp.video.VideoHelper;
import com.netease.hearthstoneapp.video.bean.VideoLive;
import com.netease.hearthstoneapp.video.bean.VideoMovieNew;
import com.netease.hearthstoneapp.video.videomodel.VideoDetailActivity;
import com.netease.hearthstoneapp.video.videomodel.VideoDetailLiveActivity;
import com.netease.hearthstoneapp.video.videomodel.VideoLiveListActivity;
import com.netease.hearthstoneapp.video.videomodel.adapter.VideoMovieAdapter;
import com.netease.ssapp.resource.activity.BaseWebViewActivity;
import com.netease.ssapp.resource.adview.AdClickHandler;
import com.netease.ssapp.resource.adview.HomePageBanner;
import com.netease.ssapp.resource.adview.HomePageData;
import com.netease.ssapp.resource.adview.ItemClickListener;
import com.netease.ssapp.resource.adview.ViewReadyListener;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import ne.sh.utils.commom.base.NeFragment;
import ne.sh.utils.view.StrokeTextView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页主界面碎片
 **/
public class HomepageFragment extends NeFragment implements View.OnClickListener, ViewReadyListener, ItemClickListener {

    /**
     * Header slot for the banner; the banner view is added here only when onViewReady delivers it.
     */
    private RelativeLayout adContainer;
    /**
     * Card for the most recent match; it is hidden on failure and before each parse, and shown
     * again only after a match with a non-blank id has been bound.
     */
    private FrameLayout matchContainer;
    /**
     * Shown only when exactly one active live stream is parsed.
     */
    private LinearLayout liveSingleLayout;
    /**
     * Shown only when two or more active live streams are parsed.
     */
    private RelativeLayout liveMultiLayout;

    /**
     * Background is set from the single stream's platform value.
     */
    private TextView liveplatformText;
    private TextView liveTitleText;
    /**
     * Only stream entries with status "1" reach the display code, so in the single-stream case
     * this label always ends up visible.
     */
    private TextView liveStateText;
    private TextView liveMoreText;

    /**
     * The three slots of the multi-stream layout are filled in list order; slots without a stream
     * stay INVISIBLE, so they keep their space.
     */
    private LinearLayout live1Layout;
    private ImageView live1Image;
    private TextView live1TitleText;

    private LinearLayout live2Layout;
    private ImageView live2Image;
    private TextView live2TitleText;

    private LinearLayout live3Layout;
    private ImageView live3Image;
    private TextView live3TitleText;

    /**
     * Display options shared by the single-stream image and the three multi-stream images, taken
     * from ImageLoader.getPlainOptionsCached.
     */
    private DisplayImageOptions liveImageOptions;

    /**
     * Both option sets are passed to MatchApi.bindMatchItem: one for team avatars, the other for
     * the remaining match images.
     */
    private DisplayImageOptions defaultHeadOptions;
    private DisplayImageOptions matchImageOptions;
    private ImageView leftTeamAvatar;
    private ImageView leftTeamCountry;
    private TextView leftTeamName;
    private ImageView rightTeamAvatar;
    private ImageView rightTeamCountry;
    private TextView rightTeamName;
    /**
     * Filled by bindMatchItem but hidden again afterwards, so the home card shows no score.
     */
    private StrokeTextView matchScore;
    private TextView matchTimeAndName;
    private TextView matchState;
    private TextView matchVideoLabel;
    private TextView matchSubscribe;
    private ImageView matchHotSymbol;
    private TextView matchName;
    /**
     * Opens the tournament or league page chosen by the match type string.
     */
    private TextView matchMoreText;

    /**
     * 加载布局
     */
    private LoadingIndicator loadingHelper;
    /**
     * 可下拉的ListView
     */
    private PullToRefreshListView refreshListView;
    /**
     * ListView的布局对象
     */
    private ListView listView;
    /**
     * 根View
     **/
    protected View rootView;
    /**
     * 权限辅助对象
     **/
    private PermissionHelper permissionHelper;
    /**
     * 数据库操作对象
     */
    private SQLiteDatabase database;
    /**
     * 最近一次点击项目的时间，防抖动
     */
    private long lastClickTime = 0;
    /**
     * Tag选中的标记
     */
    private boolean tagSelected;
    /**
     * 表示需要提供搜索的Tag
     */
    private String keyword = "";
    /**
     * 文章列表
     */
    private List<VideoMovieNew> videoList;
    /**
     * 文章列表的适配器
     */
    private VideoMovieAdapter videoAdapter;
    /**
     * 错误提示控件
     */
    private LinearLayout errorLayout;
    /**
     * 错误提示
     */
    private TextView errorTitleText;

    /**
     * One-time guide overlay; shown on the first start while its preference flag is still "-1" and
     * dismissed by tapping it.
     */
    private LinearLayout guideLayout;

    /// 文章列表分页参数
    /**
     * 当前显示的页码
     */
    private int page = 1;
    /**
     * 每页显示的条目个数
     */
    private int pageSize = 20;
    /**
     * 最大页码数
     */
    private int totalPage = 0;

    /// 文章列表的缓存相关参数
    private final String cacheKey = "video_cache_video_list_record_flag";
    private final int unitValue = 1;


    /**
     * 视频观看人数
     */
    private TextView menuVideoMovieHot;

    /**
     * Shows the title of the single live stream.
     */
    private TextView menuVideoMovieName;

    /**
     * Shows the icon of the single live stream.
     */
    private ImageView menuVideoMovieImage;


    /**
     * 获取LiveTv列表
     */
    private void loadLiveList() {
        // The URL is built by appending "15" to the live list base and then replacing every "*" in
        // the whole string with "1".
        String url = ArticleUrls.liveTvListUrl + "15";
        url = url.replace("*", "1");
        // Result handling happens only in these callbacks; nothing else in the fragment fills the
        // live section.
        NetUtils.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request hides both live layouts, so the header shows no live section at
                // all.
                liveSingleLayout.setVisibility(View.GONE);
                liveMultiLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // The body is decoded with the platform default charset.
                String response = new String(responseBody);

                // Both layouts start hidden and are shown again only if at least one active stream
                // is parsed; a parse exception leaves them hidden.
                liveSingleLayout.setVisibility(View.GONE);
                liveMultiLayout.setVisibility(View.GONE);

                try {

                    List<VideoLive> liveTvList = new ArrayList<>();
                    JSONObject object = new JSONObject(response);

                    // getJSONArray throws when "livetv" is missing; that ends in the catch below
                    // with the section hidden.
                    JSONArray tvArray = object.getJSONArray("livetv");
                    for (int i = 0; i < tvArray.length(); i++) {
                        JSONObject tvObject = (JSONObject) tvArray.opt(i);
                        VideoLive videoLive = new VideoLive();
                        // VideoHelper.parseLive fills the fresh VideoLive from the JSON entry.
                        VideoHelper.parseLive(getActivity(), null, videoLive, tvObject, false);

                        // Only streams whose status is "1" are kept; for example, 5 entries of
                        // which 2 have status "1" give size 2 and the multi layout.
                        if (videoLive.getStatus().equals("1")) {
                            liveTvList.add(videoLive);
                        }

                    }

                    int size = liveTvList.size();

                    if (size > 0) {

                        // Reports the live section as viewed through trackOnce whenever at least
                        // one active stream exists.
                        AnalyticsTracker.trackOnce(getActivity(), "P1_view_直播");

                        // Exactly one active stream uses the larger single layout with title,
                        // icon, formatted play count and platform.
                        if (size == 1) {

                            liveSingleLayout.setVisibility(View.VISIBLE);
                            liveMultiLayout.setVisibility(View.GONE);

                            VideoLive live = liveTvList.get(0);
                            menuVideoMovieName.setText(live.getTitle());

                            if (live.getStatus().equals("1")) {
                                liveStateText.setVisibility(View.VISIBLE);
                            } else {
                                liveStateText.setVisibility(View.GONE);
                            }

                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(live.getLivetv_icon_url(),
                                    menuVideoMovieImage, liveImageOptions);

                            String playCount = VideoHelper.formatPlayCount(live.getClick());
                            menuVideoMovieHot.setText(playCount);
                            VideoHelper.setPlatformBackground(liveplatformText, live.getPlatform());

                            // A new listener is set on every successful load, replacing the
                            // previous stream's target.
                            liveSingleLayout.setOnClickListener(new LiveClickListener(live));

                        } else {

                            // Two or more active streams: the compact multi layout with up to
                            // three slots and a "more" link.
                            AnalyticsTracker.trackOnce(getContext(), "P1_view_直播查看更多");

                            liveSingleLayout.setVisibility(View.GONE);
                            liveMultiLayout.setVisibility(View.VISIBLE);

                            // All three slots are reset first, so a refresh that drops from three
                            // streams to two does not leave the old third slot visible.
                            live1Layout.setVisibility(View.INVISIBLE);
                            live2Layout.setVisibility(View.INVISIBLE);
                            live3Layout.setVisibility(View.INVISIBLE);

                            // Shows the count of all active streams, including any beyond the
                            // three shown.
                            liveTitleText.setText(String.valueOf(size));
                            // The "more" link goes to onClick, whose live_more branch opens the
                            // full live list.
                            liveMoreText.setOnClickListener(HomepageFragment.this);

                            // Fills at most three slots; with size 5, i runs 0, 1, 2 and the other
                            // two streams are reachable only via "more".
                            for (int i = 0; i < size && i < 3; i++) {

                                VideoLive live = liveTvList.get(i);


                                if (i == 0) {

                                    live1Layout.setVisibility(View.VISIBLE);
                                    live1Layout.setOnClickListener(new LiveClickListener(live));

                                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(live.getLivetv_icon_url(),
                                            live1Image, liveImageOptions);
                                    live1TitleText.setText(live.getTitle());

                                } else if (i == 1) {

                                    live2Layout.setVisibility(View.VISIBLE);
                                    live2Layout.setOnClickListener(new LiveClickListener(live));

                                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(live.getLivetv_icon_url(),
                                            live2Image, liveImageOptions);
                                    live2TitleText.setText(live.getTitle());

                                } else if (i == 2) {

                                    live3Layout.setVisibility(View.VISIBLE);
                                    live3Layout.setOnClickListener(new LiveClickListener(live));

                                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(live.getLivetv_icon_url(),
                                            live3Image, liveImageOptions);
                                    live3TitleText.setText(live.getTitle());

                                }

                            }

                        }

                    }


                } catch (Exception ex) {
                    // Any parse error is printed and the live section stays hidden.
                    ex.printStackTrace();
                }


            }
        });
    }

    /**
     * Captures one stream so that each slot or layout opens its own stream's live page.
     */
    private class LiveClickListener implements View.OnClickListener {

        private VideoLive live;

        public LiveClickListener(VideoLive live) {
            this.live = live;
        }

        @Override
        public void onClick(View v) {
            // Logs the click event, then opens the live detail screen for the captured stream.
            AnalyticsTracker.trackEvent2("P1_click_直播");
            VideoDetailLiveActivity.launch(getActivity(), live);
        }
    }

    /**
     * Fetches the most recent match and shows it as a card in the header; a failed request hides
     * the card.
     */
    private void loadMatch() {
        NetUtils.get(ApiUrls.RECENT_FIGHT_URL, new AsyncHttpResponseHandler() {

            // A network failure only hides the card; no message is shown.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                /// 错误
                matchContainer.setVisibility(View.GONE);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                /// 成功返回
                String response = new String(responseBody);

                // Hidden until the response is fully parsed and bound, so a parse error leaves no
                // half-filled card.
                matchContainer.setVisibility(View.GONE);

                try {

                    JSONObject parentObject = new JSONObject(response);

                    // getJSONObject throws for a missing "data" or "match" object; that goes to
                    // the catch and the card stays hidden.
                    JSONObject object = parentObject.getJSONObject("data");
                    final String matchId = object.optString("id");
                    final String dateId = object.optString("dateid");
                    final String type = object.optString("type");
                    final String name = object.optString("name");

                    // "match" is read before the id check, so a missing match object ends in the
                    // catch even when the id would have been blank; the outcome is the same hidden
                    // card.
                    JSONObject matchObject = object.getJSONObject("match");

                    // A blank id means there is no match to show, so the card stays hidden.
                    if (TextHelper.isBlank(matchId)) {
                        return;
                    }

                    // The view event is sent only for a usable match.
                    AnalyticsTracker.trackOnce(getActivity(), "P1_view_赛事");

                    ///  转换为赛事对象
                    final MatchScheduleChild schedule = MatchApi.parseMatch(matchObject, matchId, dateId, type);

                    /// 显示赛事信息
                    MatchApi.bindMatchItem(getActivity(), null, schedule,
                            defaultHeadOptions, matchImageOptions,

                            leftTeamName, rightTeamName,
                            matchScore, matchTimeAndName, matchState,
                            matchVideoLabel, matchSubscribe,
                            leftTeamAvatar, rightTeamAvatar,
                            leftTeamCountry, rightTeamCountry, matchHotSymbol,

                            null);

                    // Whatever bindMatchItem set, the score, hot symbol and subscribe label are
                    // hidden on the home card.
                    matchScore.setVisibility(View.GONE);
                    matchHotSymbol.setVisibility(View.GONE);
                    matchSubscribe.setVisibility(View.GONE);
                    matchHotSymbol.setVisibility(View.GONE);

                    // The card title comes from the "name" of the data object, not from the parsed
                    // match.
                    matchName.setText(name);
                    // The card becomes visible only at this point, after all fields are bound.
                    matchContainer.setVisibility(View.VISIBLE);

                    /// 点击事件监听器
                    matchContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the schedule detail for the captured parsed match.
                            AnalyticsTracker.trackEvent2("P1_click_赛事");
                            MatchScheduleDetailActivity.start(v.getContext(), schedule);
                        }
                    });

                    // The "more" link uses the captured id, dateId and type from this response.
                    matchMoreText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // After the event is logged, type "0" opens the open-tournament page
                            // and type "1" opens the super-league page with dateId; any other type
                            // only logs.
                            AnalyticsTracker.trackEvent2("P1_click_赛事查看更多");

                            /// 跳转至赛事页面
                            if (type.equals("0")) {

                                MatchList matchList = new MatchList();
                                matchList.setId(matchId);
                                MatchOpenTournamentActivity2.start(v.getContext(), matchList, null);

                            } else if (type.equals("1")) {

                                MatchList matchList = new MatchList();
                                matchList.setId(matchId);
                                MatchSuperLeagueActivity2.launch(v.getContext(), matchList, null, dateId);

                            }
                        }
                    });

                } catch (Exception ex) {
                    // Parse or binding errors are printed; the card stays hidden unless it was
                    // already made visible.
                    ex.printStackTrace();
                }

            }
        });
    }

    /**
     * 获取视频文章列表
     */
    private void loadVideoList(final boolean refresh) {

        // A refresh restarts at page 1 and turns scroll loading off; it is turned on again only by
        // a successful response that reports more pages.
        if (refresh) {
            page = 1;
            refreshListView.setScrollLoadEnabled(false);
        } else {
            // The page number is advanced before the request so buildListUrl asks for the next
            // page; a failure rolls it back.
            page++;
            refreshListView.setScrollLoadEnabled(true);
        }

        // The URL carries the current page, the page size and the active keyword filter.
        String url = buildListUrl();
        NetUtils.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // A failed next-page load steps page back, so page 3 failing returns to 2 and the
                // next scroll asks for 3 again; a failed refresh empties the list instead.
                if (!refresh) {
                    page--;
                } else {
                    videoList.clear();
                }
                // The adapter is given the list again so it shows the kept or emptied content.
                videoAdapter.changeData(videoList);

                // The error layout sits in the list header and shows whenever the list is empty.
                if (videoList.size() == 0) {
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    errorLayout.setVisibility(View.GONE);
                }

                /// 隐藏加载布局
                loadingHelper.hide();
                /// 停止刷新
                refreshListView.onPullDownRefreshComplete();
                // Both refresh states are ended, since either a pull-down or a scroll load may
                // have started this request.
                refreshListView.onPullUpRefreshComplete();

                // A failed load always shows the refresh-failed toast, even when older items
                // remain on screen.
                Toaster.showResource(getActivity(), R.string.net_error_refresh);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String response = new String(responseBody);

                // A refresh clears the old items only once new data has arrived; a next-page load
                // appends.
                if (refresh) {
                    videoList.clear();
                }

                // parseArticles appends the new items and also overwrites page and totalPage with
                // the server's values.
                parseArticles(response);

                // The adapter receives the same list instance after the append.
                videoAdapter.changeData(videoList);

                // An empty result after the parse, including a failed parse on refresh, shows the
                // error layout.
                if (videoList.size() == 0) {

                    errorLayout.setVisibility(View.VISIBLE);

                } else {

                    errorLayout.setVisibility(View.GONE);

                    if (refresh) {
                        // After a refresh the list jumps back to its first row, which is the
                        // header.
                        listView.setSelection(0);
                    }
                }

                /// 隐藏加载布局
                loadingHelper.hide();

                /// 停止刷新
                refreshListView.onPullDownRefreshComplete();
                // Both refresh indicators are stopped before the more-data state is decided.
                refreshListView.onPullUpRefreshComplete();

                // 控制scroll load更多数据
                if (page >= totalPage) {
                    // No more pages when page has reached totalPage; for example totalPage 3 and
                    // page 3 stop scroll loading, page 2 keeps it on. A failed first parse leaves
                    // totalPage 0, which also stops it.
                    refreshListView.setHasMoreData(false);
                } else {
                    // Scroll loading is enabled here again, after a refresh had turned it off.
                    refreshListView.setScrollLoadEnabled(true);
                    refreshListView.setHasMoreData(true);
                }

            }
        });
    }

    /**
     * 根据关键字和分页情况构造获取文章列表的URL
     */
    private String buildListUrl() {
        // For page 2, pageSize 20 and no keyword, this appends
        // "columnAlias=app&p=2&pageSize=20&keywords=" straight after ArticleUrls.articleListUrl,
        // with no separator added.
        String url = "";
        url += ArticleUrls.articleListUrl;
        url += "columnAlias=app";
        url += "&p=" + page;
        url += ("&pageSize=" + pageSize);

        // The keyword is URL-encoded; an empty keyword still adds an empty "keywords" parameter.
        url += "&keywords=" + StringUtils2.urlEncode(keyword);

        return url;
    }

    /**
     * Looks up the live-section views inside the header; it must run on the inflated header before
     * any live response arrives.
     */
    private void initVideoViews(View containerView) {

        /// 单个直播的视图
        menuVideoMovieImage = (ImageView) containerView.findViewById(R.id.menu_video_movie_img);
        menuVideoMovieName = (TextView) containerView.findViewById(R.id.menu_video_movie_name);
        menuVideoMovieHot = (TextView) containerView.findViewById(R.id.menu_video_movie_hot);
        liveplatformText = (TextView) containerView.findViewById(R.id.menu_video_live_platform);
        liveStateText = (TextView) containerView.findViewById(R.id.menu_video_live_state);
        liveTitleText = (TextView) containerView.findViewById(R.id.live_title);
        liveMoreText = (TextView) containerView.findViewById(R.id.live_more);

        live1Layout = (LinearLayout) containerView.findViewById(R.id.live_1_item);
        live1Image = (ImageView) containerView.findViewById(R.id.live_1_item_image);
        live1TitleText = (TextView) containerView.findViewById(R.id.live_1_item_title);

        live2Layout = (LinearLayout) containerView.findViewById(R.id.live_2_item);
        live2Image = (ImageView) containerView.findViewById(R.id.live_2_item_image);
        live2TitleText = (TextView) containerView.findViewById(R.id.live_2_item_title);

        live3Layout = (LinearLayout) containerView.findViewById(R.id.live_3_item);
        live3Image = (ImageView) containerView.findViewById(R.id.live_3_item_image);
        live3TitleText = (TextView) containerView.findViewById(R.id.live_3_item_title);

        // The options are created once here and reused for every live image.
        liveImageOptions = ImageLoader.getPlainOptionsCached();
    }


    /**
     * Creates the match image options and looks up the match card views in the header; it runs
     * before loadMatch can bind anything.
     */
    private void initMatchViews(View containerView) {

        // Rounded options with a default head drawable for team avatars.
        defaultHeadOptions = ImageLoader.getRoundedOptions(R.drawable.bg_general_head_default_2);

        // Memory-cached options that decode in RGB_565, two bytes per pixel and no alpha.
        matchImageOptions = new DisplayImageOptions.
                Builder().
                cacheInMemory(true).
                bitmapConfig(Bitmap.Config.RGB_565).
                build();

        leftTeamAvatar = (ImageView) containerView.findViewById(R.id.match_left_team_avatar);
        leftTeamCountry = (ImageView) containerView.findViewById(R.id.match_left_team_country);
        leftTeamName = (TextView) containerView.findViewById(R.id.match_left_team_name);
        rightTeamAvatar = (ImageView) containerView.findViewById(R.id.match_right_team_avatar);
        rightTeamCountry = (ImageView) containerView.findViewById(R.id.match_right_team_country);
        rightTeamName = (TextView) containerView.findViewById(R.id.match_right_team_name);
        matchScore = (StrokeTextView) containerView.findViewById(R.id.match_score);

        matchTimeAndName = (TextView) containerView.findViewById(R.id.match_begin_time_and_name);
        matchState = (TextView) containerView.findViewById(R.id.match_state);
        matchVideoLabel = (TextView) containerView.findViewById(R.id.match_video_label);
        matchSubscribe = (TextView) containerView.findViewById(R.id.match_video_subscibe);
        matchHotSymbol = (ImageView) containerView.findViewById(R.id.match_hot_symbol);

        matchName = (TextView) containerView.findViewById(R.id.match_name);
        matchMoreText = (TextView) containerView.findViewById(R.id.match_more);

    }


    /**
     * 将得到的Json转成相应的列表对象，并加载播放统计
     *
     * @param response 得到的Json文本
     */
    private void parseArticles(String response) {

        // Parses one page of the article list, appends it to videoList, starts loading play
        // counts, and caches the JSON of the first page.
        try {

            // These three collections are filled item by item by VideoHelper.addVideoToList and
            // then handed together to loadPlayStatistics.
            HashMap<String, VideoMovieNew> videoMap = new HashMap<>();
            ArrayList<String> documentList = new ArrayList<>();
            StringBuilder idString = new StringBuilder();

            JSONObject object = new JSONObject(response);
            // getInt throws when a paging field is missing; the catch then leaves the list
            // unchanged and paging as it was.
            totalPage = object.getInt("totalPage");
            page = object.getInt("curPage");

            // The raw articles array is kept as text for Gson and for the first-page cache.
            String articlesString = object.getJSONArray("articles").toString();
            Gson gson = new Gson();
            // Gson turns the articles array into the list of VideoMovieNew items.
            List<VideoMovieNew> temp = (List<VideoMovieNew>) gson.fromJson(articlesString, new TypeToken<List<VideoMovieNew>>() {
            }.getType());

            int index = 0;

            for (VideoMovieNew videoMovie : temp) {

                // Every item from this list is marked with video type "0".
                videoMovie.setVideoType("0");

                // publishTime arrives as epoch milliseconds in text and is replaced by its "MM-dd"
                // form; a non-numeric value throws and aborts the whole page.
                String dateString = DateUtils.formatDate(new Date(Long.valueOf(videoMovie.getPublishTime())), "MM-dd");
                videoMovie.setPublishTime(dateString);

                // hasMore is false only for the last item; with 20 items, indexes 0 to 18 pass
                // true and index 19 passes false.
                boolean hasMore = index < temp.size() - 1;
                VideoHelper.addVideoToList(database, videoMovie.getId(), videoMovie, documentList, idString, videoMap, hasMore);
                index ++;
            }

            // Items are appended only after the loop finishes, so an error anywhere in the page
            // adds none of them. The play counts for the collected ids are then loaded with the
            // adapter passed along.
            videoList.addAll(temp);

            /// 当前点击次数
            VideoHelper.loadPlayStatistics(database, idString.toString(), documentList, videoMap, videoAdapter, "hstgc");

            /// 第一页时更新缓存
            if (page == 1) {
                // Only the page the server reports as 1 is cached, so the offline view always
                // holds the newest first page.
                PrefStore.putString(cacheKey, articlesString);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * 从缓存的Json中加载文章列表
     */
    private void loadCachedArticles(String response) {

        // Rebuilds the list from the cached first-page JSON, converting dates the same way as
        // parseArticles but reading hot counts from the local database instead of the network.
        Gson gson = new Gson();
        List<VideoMovieNew> temp = (List<VideoMovieNew>) gson.fromJson(response, new TypeToken<List<VideoMovieNew>>() {
        }.getType());

        for (VideoMovieNew videoMovie : temp) {

            videoMovie.setVideoType("0");

            String dateString = DateUtils.formatDate(new Date(Long.valueOf(videoMovie.getPublishTime())), "MM-dd");
            videoMovie.setPublishTime(dateString);

            // Hot counts come from the local statistics database for each item id.
            VideoHelper.loadHotFromDatabase(database, videoMovie.getId(), videoMovie);
        }
        // Appends to videoList; the caller passes it to the adapter.
        videoList.addAll(temp);
    }

    /**
     * 初始化界面显示相关对象
     */
    private void initViews() {

        /// 标题栏按钮
        TextView toWebButton = (TextView) rootView.findViewById(R.id.mian_title_bar_to_web);
        // All three title-bar buttons go to onClick, which tells them apart by view id.
        toWebButton.setOnClickListener(this);
        TextView searchButton = (TextView) rootView.findViewById(R.id.mian_title_bar_search);
        searchButton.setOnClickListener(this);
        TextView qrButton = (TextView) rootView.findViewById(R.id.mian_title_bar_QR);
        qrButton.setOnClickListener(this);

        /// inflate Layout
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // The header is inflated without a parent; the list adds it as its header view below.
        View headerView = layoutInflater.inflate(R.layout.homepage_header_view, null);

        // The banner slot, match card and live layouts all live in this one header view.
        adContainer = (RelativeLayout) headerView.findViewById(com.netease.hearthstoneapp.R.id.homepage_headerView_ad);
        matchContainer = (FrameLayout) headerView.findViewById(com.netease.hearthstoneapp.R.id.homepage_headerView_match);
        // Must run before loadMatch binds data, since the card's views are looked up here.
        initMatchViews(headerView);

        liveSingleLayout = (LinearLayout) headerView.findViewById(com.netease.hearthstoneapp.R.id.homepage_headerView_live_single);
        liveMultiLayout = (RelativeLayout) headerView.findViewById(com.netease.hearthstoneapp.R.id.homepage_headerView_live_multi);
        initVideoViews(headerView);


        /// 请求失败显示的错误布局
        errorLayout = (LinearLayout) headerView.findViewById(R.id.error_layout_top);
        // The error layout belongs to the header, so it appears below the banner, match and live
        // sections while the list is empty.
        errorTitleText = (TextView) headerView.findViewById(R.id.error_layout_title);
        errorTitleText.setText(R.string.error_video);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) errorLayout.getLayoutParams();
        // 40dp margins above and below the error message.
        layoutParams.topMargin = ViewUtils.dpToPx(40.0F);
        layoutParams.bottomMargin = ViewUtils.dpToPx(40.0F);
        errorLayout.setLayoutParams(layoutParams);

        // Shown when the flag holds "-1", the same value onActivityCreated treats as "no cached
        // list"; it is then set to "0" so the guide appears only once.
        guideLayout = (LinearLayout) rootView.findViewById(R.id.homepage_guide);
        guideLayout.setOnClickListener(this);

        if (PrefStore.getString("homepage_guide_flag").equals("-1")) {
            guideLayout.setVisibility(View.VISIBLE);
            PrefStore.putString("homepage_guide_flag", "0");
        }


        // The adapter is built on the videoList instance, so videoList must exist before initViews
        // runs.
        videoAdapter = new VideoMovieAdapter(videoList, getActivity());

        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_menu_homepage);
        // Pull-down refresh is on; pull-up and scroll loading stay off until a successful page
        // shows more data.
        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(false);
        listView = refreshListView.getRefreshableView();
        configureListView(listView);
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView);
        listView.setAdapter(videoAdapter);

        /// 为ListView添加项目点击监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Clicks within 1000 ms of the previous accepted click are ignored; a click at 600
                // ms after one does nothing.
                if (System.currentTimeMillis() - lastClickTime > 1000L) {

                    // The header takes position 0, so the item index is position minus one; a
                    // header tap gives -1 and is filtered below.
                    position -= 1;/// 减去headerView
                    lastClickTime = System.currentTimeMillis();

                    if (position >= 0 && position < videoList.size()) {

                        VideoMovieNew movie = videoList.get(position);

                        // 增加点击数
                        VideoHelper.incrementHot(videoAdapter, movie);
                        // The click event carries the item title.
                        AnalyticsTracker.trackEvent2("P1_click_资讯_" + movie.getTitle());


                        // Code "0" opens the video detail and "1" the article detail; other codes
                        // only raise the hot count and log the title event.
                        String articleType = VideoHelper.toVideoTypeCode(movie.getType());
                        if (articleType.equals("0")) {
                            AnalyticsTracker.trackEvent2("P1_click_视频");
                            VideoDetailActivity.startVideoDetail(getActivity(), movie);
                        } else if (articleType.equals("1")) {
                            AnalyticsTracker.trackEvent2("P1_click_文章");
                            ArticleBean articleBean = new ArticleBean(movie);
                            ArticleDetailActivity.start(getActivity(), articleBean);
                        }
                    }
                }
            }
        });

        // 设置顶部刷新对象的事件监听
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            // Scrolling to the end loads the next page.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 加载下一页
                loadVideoList(false);
            }

            // When online, a pull-down reloads the match, live and first article page; when
            // offline, it just ends the pull and shows a toast.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // 下拉刷新
                if (NetUtils.isNetworkConnected(rootView.getContext())) {
                    loadMatch();
                    loadLiveList();
                    loadVideoList(true);
                } else {
                    refreshListView.onPullDownRefreshComplete();
                    Toaster.showResource(rootView.getContext(), R.string.net_error);
                }
            }
        });

        // Tag taps toggle a single filter: the first tap filters by that tag, and the next tap on
        // any tag clears the filter. Either way the list reloads from page 1.
        videoAdapter.setKeywordListener(new VideoMovieAdapter.KeywordClickListener() {
            @Override
            public void onKeywordClick(String keywordText) {

                // While a filter is active, tapping a different tag clears the filter instead of
                // switching to it.
                if (!tagSelected) {
                    keyword = keywordText;
                    AnalyticsTracker.trackEvent2("P1_click_标签_" + keyword);
                } else {
                    keyword = "";
                }

                tagSelected = !tagSelected;

                // The loading view covers the list until loadVideoList's callback hides it.
                loadingHelper.show();
                loadVideoList(true);
            }
        });
    }

    /**
     * 设置ListView的一些展示效果
     */
    private void configureListView(ListView listView) {
        /// 滚动时的缓存背景色设为透明
        listView.setCacheColorHint(getResources().getColor(R.color.transparent));
        /// 填满父布局
        listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        /// 移除分割线
        listView.setDivider(null);
        /// 去除header项目的底边
        listView.setHeaderDividersEnabled(false);
        /// 去除footer项目的底边
        listView.setFooterDividersEnabled(false);
        /// 将ListView的顶部填充设置成0
        listView.setPadding(0, ViewUtils.dpToPx(0.0F), 0, 0);
        /// 子项目绘制不被裁切
        listView.setClipToPadding(false);
        // Children may draw outside the list's bounds.
        listView.setClipChildren(false);
        /// 选中项目的背景颜色为透明
        listView.setSelector(R.color.transparent);
        // The vertical scrollbar is hidden.
        listView.setVerticalScrollBarEnabled(false);
    }

    /**
     * 轮播图项目点击事件
     */
    @Override
    public void onItemClick2(int position, HomePageData data) {
        // Null data is ignored, and exceptions from AdClickHandler are swallowed, so a failed
        // banner click does nothing.
        if (null != data) {
            try {
                AdClickHandler.handleClick(getActivity(), position, data);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * View创建完成后的回调，为header部分的轮播图赋值
     *
     * @param v 轮播视图
     */
    @Override
    public void onViewReady(View v) {
        // The banner view is added only once initViews has run, i.e. once listView and adContainer
        // exist; the slot is then made visible.
        if (listView != null && v != null) {
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(v);
        }
    }

    /**
     * 在Fragment与顶层Activity构建完成后执行准备工作
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // The order matters: helpers and videoList first, then initViews which uses them, then the
        // banner and network loads which bind into the views.
        super.onActivityCreated(savedInstanceState);
        /// 初始化工具类对象
        permissionHelper = new PermissionHelper(getActivity());
        // The loading indicator is attached to rootView, which onCreateView has already inflated.
        loadingHelper = new LoadingIndicator(rootView, true);
        videoList = new ArrayList<>();
        // Database used for hot counts and play statistics by VideoHelper.
        database = StatisticsHelper.getDatabase(getActivity());

        /// 初始化Layout
        initViews();

        /// 初始化轮播器
        HomePageBanner banner = new HomePageBanner(getActivity(),
                R.drawable.main_image_bg_defult,
                R.drawable.main_image_bg_defult,
                R.drawable.main_image_bg_defult,
                ServerUrls.scrollJsonUrl,
                this, 360, 153, false, "vedio", true);
        // The fragment is passed in the constructor, and banner item clicks arrive in
        // onItemClick2.
        banner.setItemClickListener(this);

        /// 有网络就加载刷新
        if (NetUtils.isNetworkConnected(getActivity())) {

            // The loading view is hidden only by the article list callbacks, not by the match or
            // live ones.
            loadingHelper.show();
            loadMatch();
            loadLiveList();
            loadVideoList(true);

        } else {

            /// 没有网络就从缓存里加载
            String cacheString = PrefStore.getString(cacheKey);
            // "-1" means no list has been cached yet, so only the error layout shows.
            if (cacheString.equals("-1")) {
                errorLayout.setVisibility(View.VISIBLE);
            } else {
                loadCachedArticles(cacheString);
                // A cached empty array also shows the error layout.
                if (videoList.size() == 0) {
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    videoAdapter.changeData(videoList);
                }
            }

            // Offline start always shows the refresh-failed toast, even when cached items are
            // shown.
            Toaster.showResource(getActivity(), R.string.net_error_refresh);
        }
    }

    /**
     * 根据被按下控件的ID区分点击事件
     */
    @Override
    public void onClick(View v) {

        // Routes clicks from the title bar, guide overlay and live "more" link by view id.
        int id = v.getId();

        if (id == R.id.mian_title_bar_search) {

            AnalyticsTracker.trackEvent2("P1_click_首页搜索");
            VideoSearchActivity2.start(getActivity());

        } else if (id == R.id.mian_title_bar_to_web) {

            /// 官网
            AnalyticsTracker.trackEvent2("P1_click_官网");
            BaseWebViewActivity.start(getActivity(), "官网", "https://hs.blizzard.cn");

        } else if (id == R.id.mian_title_bar_QR) {

            // Scanning needs both camera and storage permission; without both, a dialog explains
            // the need and its confirm button requests them with request code 1.
            PermissionHelper helper = new PermissionHelper(getActivity());
            if (!helper.hasPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("权限申请");
                builder.setMessage("相机权限和存储权限\n" +
                        "允许使用相机和访问设备上的照片、媒体内容和文件，用于扫描二维码功能。");

                // The result comes back in onRequestPermissionsResult with code 1.
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        helper.requestPermissions(1, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                });

                // Cancel only closes the dialog; no scan starts.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                AlertDialog dialog = builder.create();

                // Neither outside taps nor back close the dialog; only its two buttons do.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            } else {

                // With both permissions granted, the scanner opens directly.
                AnalyticsTracker.trackEvent2("P1_click_扫一扫");
                HsScanActivity.start(v.getContext());

            }

        } else if (id == R.id.homepage_guide) {
            // Tapping the guide overlay hides it; its flag was already cleared when it was shown.
            guideLayout.setVisibility(View.GONE);
        } else if (id == R.id.live_more) {

            // Opens the full list of live streams.
            AnalyticsTracker.trackEvent2("P1_click_直播查看更多");
            VideoLiveListActivity.start(getActivity());

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager attaches the returned
        // root.
        rootView = inflater.inflate(
                R.layout.fragment_mian_homepage,
                container,
                false);
        return rootView;
    }

    /**
     * 用于得到申请权限后的结果
     *
     * @param requestCode  申请权限时对应的requestCode
     * @param permissions  得到的权限
     * @param grantResults 权限申请的结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        /// 扫描权限
        if (requestCode == 1 && grantResults.length > 0) {

            // Code 1 comes from the scan dialog; results follow the request order, camera at index
            // 0 and storage at index 1, and both must be granted before the scanner opens.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                AnalyticsTracker.trackEvent2("P1_click_扫一扫");
                HsScanActivity.start(getActivity());
            }
        }
    }

    @Override
    public void onResume() {
        // The page event is logged on every resume, before the superclass call.
        AnalyticsTracker.trackEvent2("P1_page_首页");
        super.onResume();
    }


}
