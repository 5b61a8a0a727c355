/*
 * Static helpers for the esports match screens. parseMatchList, parseMatch, parseBanAndRoles and
 * parseSequence turn schedule JSON into MatchScheduleChild objects. bindMatchItem renders one of
 * those objects into a row, using bindStatus (which calls bindCountdown before kickoff) and
 * bindTeams. Reminders are kept in two places that must stay in step: a row in the
 * "match_subscibe" table keyed by match id and type, and an alarm whose id is "match_detail" plus
 * the match id; subscribe, cancelSubscribe and isSubscribed all use that pairing. Hero images come
 * from a JSON list cached in PrefStore, so loadHeroImageList has to succeed before getHeroImage
 * can find anything.
 */
package com.netease.hearthstoneapp.match.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.ServerUrls;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.ApiUrls;
import app.startup.MainApplication;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.friend.navigation.Navigator;
import com.netease.hearthstoneapp.match.MatchPlayerDetailActivity;
import com.netease.hearthstoneapp.match.bean.MatchGameVideo;
import com.netease.hearthstoneapp.match.bean.MatchList;
import com.netease.hearthstoneapp.match.bean.MatchScheduleChild;
import com.netease.hearthstoneapp.match.bean.MatchSequence;
import com.netease.hearthstoneapp.match.opentournament.MatchOpenTournamentActivity2;
import com.netease.hearthstoneapp.match.superleague.MatchSuperLeagueActivity2;
import com.netease.hearthstoneapp.video.VideoHelper;
import com.netease.hearthstoneapp.video.videomodel.VideoFullPlayActivity;
import com.netease.pushclient.NativePushManager;
import com.netease.ssapp.resource.activity.BaseWebViewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.push.AlarmScheduler;
import app.util2.AnalyticsTracker;
import lib.app.base.common.util.ByteCodec;
import app.util2.DateUtils;
import app.util2.ListTagHandler;
import app.util2.Md5Util;
import app.util2.NetUtils;
import app.util2.PrefStore;
import app.util2.TextHelper;
import app.util2.Toaster;
import app.util2.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ne.sh.utils.view.StrokeTextView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.account.SessionState;

public class MatchApi {

    /**
     * Routes a match push to the matching tournament screen, reading its parameters from the JSON
     * held in the second element of the push extras.
     */
    public static void handleMatchPush(Context context, String[] exts) {
        // Only exts[1] is read, so at least two elements are needed; a null or shorter array is
        // ignored silently.
        if (exts == null || exts.length < 2)
            return;
        try {
            JSONObject jsonObject = new JSONObject(exts[1]);
            // optString yields "" for absent keys, so the equals checks below never see null. A
            // match_type other than "open" or "league" opens nothing.
            String matchType = jsonObject.optString("match_type");
            String match_column = jsonObject.optString("match_column");
            String match_id = jsonObject.optString("match_ID");
            String match_date = jsonObject.optString("match_date");
            if (matchType.equals("open")) {//公开赛
                MatchList api = new MatchList();
                api.setId(match_id);
                MatchOpenTournamentActivity2.start(context, api, match_column);
            } else if (matchType.equals("league")) {//超级联赛
                MatchList api = new MatchList();
                api.setId(match_id);
                // A blank match_date is passed on as null rather than as an empty string.
                MatchSuperLeagueActivity2.launch(context, api, match_column, TextHelper.isBlank(match_date) ? null : match_date);
            }
        } catch (JSONException e) {
            // A payload that is not valid JSON is only logged, and no screen is opened.
            e.printStackTrace();
        }
    }

    //绑定赛程子项内容

    public static void bindMatchItem(final Activity  activity,
                                     final MatchList matchList,
                                     final MatchScheduleChild child,
                                     DisplayImageOptions onlyOptions,
                                     DisplayImageOptions flagOptions,
                                     TextView leftName, TextView rightName,
                                     StrokeTextView scoreText,
                                     TextView title,
                                     TextView match_live_textView, TextView live,
                                     TextView subscribe,
                                     ImageView leftImg,
                                     ImageView rightImg,
                                     ImageView leftFlag, ImageView rightFlag,
                                     ImageView hotImg,
                                     HorizontalScrollView horizontalScrollView
    ) {
        // The hot marker shows only when the hot symbol is exactly "1" (see isHot), and is hidden
        // otherwise, so a reused row never keeps an old marker.
        if (isHot(child.getMatch_hot_symbol())) {
            hotImg.setVisibility(View.VISIBLE);
        } else {
            hotImg.setVisibility(View.GONE);
        }

        // These are hidden here as well because bindStatus returns early on a null status without
        // touching any view.
        match_live_textView.setVisibility(View.GONE);
        live.setVisibility(View.GONE);

        // Row binding always allows the countdown/subscribe state and passes no countdown view.
        // Passing the scroll view also turns off the live-click tracking inside bindStatus.
        bindStatus(true, matchList, child, match_live_textView, live, subscribe, scoreText, title, null, horizontalScrollView);
        bindTeams(child, onlyOptions, flagOptions , leftImg, rightImg, leftFlag, rightFlag, leftName, rightName);
        // The video strip is optional; when present it starts hidden and emptied, and is shown
        // only once a playable video is added.
        if (horizontalScrollView != null) {
            horizontalScrollView.setVisibility(View.GONE);
            // The strip's first child must be a LinearLayout. Clearing it first keeps rebinding
            // the same row from stacking thumbnails from an earlier match.
            LinearLayout videoContainer = (LinearLayout) horizontalScrollView.getChildAt(0);
            videoContainer.removeAllViews();

            if (child != null) {
                ArrayList<MatchGameVideo> videoList = child.getMatchGameVideos();
                if (videoList.size() > 0) {

                    for (MatchGameVideo gameVideo : videoList) {
                        final String videoThumbImg = gameVideo.getImg_url();
                        final String videoId = gameVideo.getVideo_id();
                        // Entries without a video id cannot be played and are skipped. If every
                        // entry is skipped, the strip stays hidden even though the list was
                        // non-empty.
                        if(TextHelper.isBlank(videoId)) {
                            continue;
                        }

                        if (horizontalScrollView.getVisibility() != View.VISIBLE) {
                            horizontalScrollView.setVisibility(View.VISIBLE);
                        }
                        // trackOnce counts the strip being shown, while the click handler below
                        // sends a separate event each time a video is opened.
                        if (matchList != null)
                            AnalyticsTracker.trackOnce(activity, "P4_view_" + matchList.getName()
                                    + "对阵视频");
                        // Inflated without a parent; the item is attached explicitly by addView at
                        // the end of the loop.
                        View videoItem = activity.getLayoutInflater().inflate(R.layout.video_list_item_layout, null);
                        ImageView videoImageLogo = (ImageView) videoItem.findViewById(R.id.video_list_item_img);
                        ImageLoader.getInstance().displayImage(videoThumbImg, videoImageLogo, app.util2.ImageLoader.getPlainOptionsCached());
                        videoItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // videoId is captured per loop pass, so each thumbnail opens its
                                // own video.
                                VideoHelper.openMovie(view.getContext(), videoId, null);
                                if (matchList != null)
                                    AnalyticsTracker.trackEvent2("P4_view_" + matchList.getName()
                                            +"对阵视频");
                            }
                        });
                        videoContainer.addView(videoItem);
                    }
                } else {
                    horizontalScrollView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sizes the header image to the full screen width at a 2:1 ratio, loads bgImg into it, and,
     * when a link is given, shows a button that opens that link in a web page.
     */
    public static void bindHeader(Context context, View headerView, final String type, String bgImg, final String linkUrl) {
        // Without a context, header view or background image nothing is bound, including the link
        // button.
        if (context == null || headerView == null || TextHelper.isBlank(bgImg)) {
            return;
        }

        final ImageView imageView = (ImageView) headerView.findViewById(R.id.match_headerView_Image);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();

        DisplayMetrics dm = ViewUtils.getDisplayMetrics2();
        params.width = dm.widthPixels;
        // Height is half the width: on a 1080-pixel-wide screen the image is 1080 by 540.
        params.height = dm.widthPixels / 2;
        imageView.setLayoutParams(params);

        DisplayImageOptions options = app.util2.ImageLoader.getRoundedOptions(R.drawable.main_image_bg_defult);
        ImageLoader.getInstance().displayImage(bgImg, imageView, options);

        // The button is only made visible here; with a blank link it keeps whatever visibility the
        // layout gave it.
        if (!TextHelper.isBlank(linkUrl)) {
            TextView rightButton = (TextView) headerView.findViewById(R.id.match_headerView_Btn);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // type "0" and "1" each log their own rule-click event; any other type opens
                    // the page without an event.
                    if(type.equals("0")){
                        AnalyticsTracker.trackEvent2("公开赛规则点击数");
                    }else if (type.equals("1")){
                        AnalyticsTracker.trackEvent2("超级联赛规则点击数");
                    }

                    BaseWebViewActivity.start(context, "详情", linkUrl);
                }
            });
        }
    }

    //超级联赛(赛季)/公开赛(赛事)
    public static View createIntroductionView(Context context, LayoutInflater inflater, String type, String bgImg, String rightButtonUrl, String introText) {
        // Builds the introduction block: inflates the layout, binds its header through bindHeader,
        // and renders introText as HTML. It returns null only when context is null.
        if (context == null) {
            return null;
        }

        // Inflated without a parent, so the caller decides where the returned view goes.
        View view = inflater.inflate(R.layout.match_opentournament_introduction_layout, null);
        if (view != null) {
            MatchApi.bindHeader(context, view, type, bgImg, rightButtonUrl);

            TextView introductionText = (TextView) view.findViewById(R.id.match_description);
            // Self-closing img tags such as <img src="a.png"/> are removed before parsing, so no
            // images are rendered. An img tag not ending in "/>" is left in place. introText must
            // be non-null because replaceAll is called on it.
            introductionText.setText(Html.fromHtml(introText.replaceAll("<img[^>]*/>", ""), null, new ListTagHandler()));
        }
        return view;
    }

    /**
     * Removes a reminder set by subscribe: the pending alarm and its database row. A null context
     * or child does nothing and shows no toast.
     */
    public static void cancelSubscribe(Context context, MatchScheduleChild child) {
        if (context == null || child == null) {
            return;
        }

        // The alarm id has to match the one built in subscribe, "match_detail" plus the match id,
        // or the alarm stays scheduled.
        NativePushManager.removeAlarm("match_detail" + child.getMatch_id());

        SQLiteDatabase database = MatchSubscribeDbHelper.getDatabase(context);
        // Deletes by the same match id and type that isSubscribed queries, so after this call the
        // button reads as unsubscribed.
        database.delete("match_subscibe", " match_id = ? and type = ? ", new String[]{child.getMatch_id(), child.getMatch_flag_type()});
        Toaster.showText(context, "到点提醒已取消");
    }

    /**
     * Returns the logged-in user's btg, encoded by ByteCodec from its UTF-8 bytes. It returns ""
     * when no one is logged in or when the encoding throws.
     */
    public static String getEncodedBtg() {
        String encodeBtg = "";
        try {
            if (SessionState.loginInfo.isLoggedIn()) {
                encodeBtg = ByteCodec.encode(SessionState.userProfile.getInformation().getBtg().getBytes("utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodeBtg;
    }

    /**
     * The battletag parameter appended to match web pages: "&battletag=" plus getEncodedBtg().
     */
    public static String getCommonParams() {
        return "&battletag=" + getEncodedBtg();
    }

    public static void requestBnetId(AsyncHttpResponseHandler responseHandler) {
        String url = ServerUrls.hstgcepUrl;

        StringBuilder builder = new StringBuilder();
        // The query is built as "ts=<current millis>&uid=<user uid>". The timestamp makes each
        // request's signature different.
        builder.append("ts=").append(System.currentTimeMillis()).append("&uid=").append(SessionState.userProfile.getInformation().getUid());
        // The signature is Md5Util.md5 over the query plus "&" plus the configured sign key. The
        // key itself is never sent; only the resulting sign parameter is appended.
        String sign = Md5Util.md5(builder.toString() + "&" + ServerUrls.signKey);
        builder.append("&sign=").append(sign);
        url += "/webapi/bnetid?" + builder.toString();
        // The response arrives asynchronously on responseHandler; openRewardRecord and openMyGuess
        // read a "bnetid" field from it.
        NetUtils.get(url, responseHandler);
    }

    /**
     * Looks up the image for a hero name in the cached JSON list, where each element holds
     * "hero_name" and "hero_image". The map is rebuilt from PrefStore on every call.
     */
    public static String getHeroImage(String heroClass) {
        Map<String, String> heroMap = new HashMap<>();
        JSONArray jsonArray;
        try {
            // Depends on loadHeroImageList having stored the list. If the stored text does not
            // parse as a JSON array, the exception is logged and the map stays empty, so the
            // result is null.
            jsonArray = new JSONArray(PrefStore.getString("match_hero_image_resource_flag"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = (JSONObject) jsonArray.opt(i);
                // When a name appears twice, the later element wins. An element missing either key
                // stops the loop, so only earlier entries are available.
                heroMap.put(json.getString("hero_name"), json.getString("hero_image"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns null for any hero not in the list.
        return heroMap.get(heroClass);
    }

    /**
     * Downloads the hero image list and caches the raw response text under the key getHeroImage
     * reads.
     */
    public static void loadHeroImageList() {
        NetUtils.get(ServerUrls.serverBase + "/cdn/hsapp/json/hero_img_list.json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is stored as-is, without validation; getHeroImage copes with text that
                // does not parse.
                PrefStore.putString("match_hero_image_resource_flag", new String(responseBody));
            }

            // On failure nothing changes, so any previously cached list keeps being used.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Maps a numeric class id string to its icon: "1" through "10" each have their own drawable,
     * for example "6" gives the druid icon. Null or any other value, including " 1", gives the
     * default icon.
     */
    public static int getClassIconRes(String classId) {
        if (classId != null) {
            switch (classId) {
                case "1":
                    return R.drawable.icon_esports_class_warrior;
                case "2":
                    return R.drawable.icon_esports_class_shaman;
                case "3":
                    return R.drawable.icon_esports_class_rogue;
                case "4":
                    return R.drawable.icon_esports_class_paladin;
                case "5":
                    return R.drawable.icon_esports_class_hunter;
                case "6":
                    return R.drawable.icon_esports_class_druid;
                case "7":
                    return R.drawable.icon_esports_class_warlock;
                case "8":
                    return R.drawable.icon_esports_class_mage;
                case "9":
                    return R.drawable.icon_esports_class_priest;
                case "10":
                    return R.drawable.icon_esports_class_demonhunter;
                default:
                    return R.drawable.icon_esports_class_default;
            }
        }
        return R.drawable.icon_esports_class_default;
    }

    public static String buildGoldColumnsUrl(String column) {
        // String.replace swaps every "*" in the URL template, so a template with two asterisks
        // gets the column in both places.
        return ApiUrls.GOLD_COLUMNS_URL.replace("*", column);
    }

    public static boolean isHot(String hotSymbol) {
        // Only the exact string "1" counts as hot; null, "", "0" or "true" do not.
        if (hotSymbol != null && hotSymbol.equals("1")) {
            return true;
        }
        return false;
    }

    /**
     * Reports whether a reminder row exists for this match id and type. A null context or child
     * counts as not subscribed.
     */
    public static boolean isSubscribed(Context context, MatchScheduleChild child) {
        if (context == null || child == null) {
            return false;
        }

        SQLiteDatabase database = MatchSubscribeDbHelper.getDatabase(context);

        Cursor cursor = database.query("match_subscibe", null, " match_id = ? and type = ? ", new String[]{child.getMatch_id(), child.getMatch_flag_type()}, null, null, null);

        try {
            // The loop body returns on the first row, so this is simply "at least one row
            // matches"; duplicate rows still give true.
            while (cursor.moveToNext()) {
                return true;
            }
            return false;
        } finally {
            // The cursor is closed on both return paths.
            cursor.close();
        }
    }

    //fixme 切图，crop方法要统一。要抽取View数据绑定代码
    public static void setLeftHeroBackground(ImageView imageView, String heroClass) {
        // Sets a left-side background for the nine lower-case hero names listed. heroClass must be
        // non-null. Any other name, including a capitalised one, leaves the existing background in
        // place.
        if (heroClass.equals("druid")) {
            imageView.setBackgroundResource(R.drawable.game_detail_pic_left_druid);
        } else if (heroClass.equals("hunter")) {
            imageView.setBackgroundResource(R.drawable.game_detail_pic_left_hunter);
        } else if (heroClass.equals("mage")) {
            imageView.setBackgroundResource(R.drawable.game_detail_pic_left_mage);
        } else if (heroClass.equals("paladin")) {
            imageView.setBackgroundResource(R.drawable.game_detail_pic_left_paladin);
        } else if (heroClass.equals("priest")) {
            imageView.setBackgroundResource(R.drawable.game_detail_pic_left_priest);
        } else if (heroClass.equals("rogue")) {
            imageView.setBackgroundResource(R.drawable.game_detail_pic_left_rogue);
        } else if (heroClass.equals("shaman")) {
            imageView.setBackgroundResource(R.drawable.game_detail_pic_left_shaman);
        } else if (heroClass.equals("warlock")) {
            imageView.setBackgroundResource(R.drawable.game_detail_pic_left_warlock);
        } else if (heroClass.equals("warrior")) {
            imageView.setBackgroundResource(R.drawable.game_detail_pic_left_warrior);
        }
    }

    /**
     * Right-side counterpart of setLeftHeroBackground, using the same nine names. An unmatched
     * name also leaves the existing background unchanged.
     */
    public static void setRightHeroBackground(ImageView imageView, String heroClass) {
        if (heroClass.equals("druid")) {
            imageView.setBackgroundResource(R.drawable.game_detail_pic_right_druid);
        } else if (heroClass.equals("hunter")) {
            imageView.setBackgroundResource(R.drawable.game_detail_pic_right_hunter);
        } else if (heroClass.equals("mage")) {
            imageView.setBackgroundResource(R.drawable.game_detail_pic_right_mage);
        } else if (heroClass.equals("paladin")) {
            imageView.setBackgroundResource(R.drawable.game_detail_pic_right_paladin);
        } else if (heroClass.equals("priest")) {
            imageView.setBackgroundResource(R.drawable.game_detail_pic_right_priest);
        } else if (heroClass.equals("rogue")) {
            imageView.setBackgroundResource(R.drawable.game_detail_pic_right_rogue);
        } else if (heroClass.equals("shaman")) {
            imageView.setBackgroundResource(R.drawable.game_detail_pic_right_shaman);
        } else if (heroClass.equals("warlock")) {
            imageView.setBackgroundResource(R.drawable.game_detail_pic_right_warlock);
        } else if (heroClass.equals("warrior")) {
            imageView.setBackgroundResource(R.drawable.game_detail_pic_right_warrior);
        }
    }

    //解析JSON
    public static List<MatchScheduleChild> parseMatchList(JSONArray matchList, String matchFlagId, String matchDateid, String matchFlagType, List<MatchScheduleChild> scheduleChildList) throws JSONException {
        // Appends to the caller's list and returns that same list; a null array leaves it
        // unchanged. The first element that fails parseMatch throws, and elements parsed before it
        // stay appended.
        if (matchList != null) {
            for (int j = 0; j < matchList.length(); j++) {
                JSONObject matchObject = (JSONObject) matchList.opt(j);
                // Every child gets the same flag id, date id and flag type, which later key
                // reminders and push extras.
                scheduleChildList.add(MatchApi.parseMatch(matchObject, matchFlagId, matchDateid, matchFlagType));
            }
        }
        return scheduleChildList;
    }

    public static MatchScheduleChild parseMatch(JSONObject jsonObject, String matchFlagId, String matchDateId, String matchFlagType) throws JSONException {
        // optString and optJSONArray make matchid and game_videos optional: a missing matchid
        // becomes "" and missing videos give an empty list, so getMatchGameVideos is never null
        // for parsed matches.
        String match_id = jsonObject.optString("matchid");
        ArrayList<MatchGameVideo> gameVideos = new ArrayList<>();
        JSONArray videos = jsonObject.optJSONArray("game_videos");
        if (videos != null) {
            for (int i = 0; i < videos.length(); i++) {
                JSONObject obj = (JSONObject) videos.opt(i);
                String video_url = obj.optString("video_url");
                String img_url = obj.optString("img_url");
                // A video without video_id is kept here with "", and bindMatchItem later skips it.
                String videoId = obj.optString("video_id");

                MatchGameVideo gameVideo = new MatchGameVideo();
                gameVideo.setImg_url(img_url);
                gameVideo.setVideo_id(videoId);
                gameVideo.setVideo_url(video_url);
                gameVideos.add(gameVideo);
            }
        }

        // getString makes these fields required: if any one is missing, JSONException is thrown
        // and the whole match is rejected. A JSON null value comes back as the text "null".
        String status = jsonObject.getString("status");
        String kickoff = jsonObject.getString("kickoff");
        String score = jsonObject.getString("score");
        String match_name = jsonObject.getString("matchname");
        String match_liveurl = jsonObject.getString("liveurl");
        String intro = jsonObject.getString("intro");
        String hot_symbol = jsonObject.getString("hot_symbol");

        JSONObject player1Object = jsonObject.getJSONObject("player1");
        String match_left_team_name = player1Object.getString("name");
        String match_left_team_avatar = player1Object.getString("avatar");
        String match_left_team_country = player1Object.getString("country");
        // playerId is optional and defaults to "". bindTeams makes the avatar clickable only when
        // it is non-blank.
        String match_left_team_playerId = player1Object.optString("playerId");

        ArrayList<String> match_left_team_ban_list = new ArrayList<>();
        ArrayList<String> match_left_team_role_selected_list = new ArrayList<>();
        // The lists are filled in place; both players go through the same helper.
        parseBanAndRoles(player1Object, match_left_team_ban_list, match_left_team_role_selected_list);

        JSONObject player2Object = jsonObject.getJSONObject("player2");
        String match_right_team_name = player2Object.getString("name");
        String match_right_team_avatar = player2Object.getString("avatar");
        String match_right_team_country = player2Object.getString("country");
        String match_right_team_playerId = player2Object.optString("playerId");

        ArrayList<String> match_right_team_ban_list = new ArrayList<>();
        ArrayList<String> match_right_team_role_selected_list = new ArrayList<>();
        parseBanAndRoles(player2Object, match_right_team_ban_list, match_right_team_role_selected_list);

        ArrayList<MatchSequence> match_sequence_list = new ArrayList<>();
        // match_sequence is required, but it may be an empty array.
        JSONArray sequence = jsonObject.getJSONArray("match_sequence");
        for (int j = 0; j < sequence.length(); j++) {
            JSONObject sequenceObject = (JSONObject) sequence.opt(j);
            parseSequence(sequenceObject, match_sequence_list);
        }

        // Fields from the caller and from the JSON are combined into one object; no field is
        // derived or validated beyond the parsing above.
        MatchScheduleChild child = new MatchScheduleChild();
        child.setMatch_flag_id(matchFlagId);
        child.setMatch_dateid(matchDateId);
        child.setMatch_flag_type(matchFlagType);
        child.setMatch_id(match_id);
        child.setMatch_name(match_name);
        child.setMatch_kickoff(kickoff);
        child.setMatch_score(score);
        child.setMatch_status(status);
        child.setMatch_liveurl(match_liveurl);
        child.setMatchGameVideos(gameVideos);
        child.setMatch_intro(intro);
        child.setMatch_hot_symbol(hot_symbol);
        child.setMatch_left_team_name(match_left_team_name);
        child.setMatch_left_team_avatar(match_left_team_avatar);
        child.setMatch_left_team_country(match_left_team_country);
        child.setMatch_left_team_playerId(match_left_team_playerId);
        child.setMatch_left_team_ban_list(match_left_team_ban_list);
        child.setMatch_left_team_role_selected_list(match_left_team_role_selected_list);

        child.setMatch_right_team_name(match_right_team_name);
        child.setMatch_right_team_avatar(match_right_team_avatar);
        child.setMatch_right_team_country(match_right_team_country);
        child.setMatch_right_team_playerId(match_right_team_playerId);
        child.setMatch_right_team_ban_list(match_right_team_ban_list);
        child.setMatch_right_team_role_selected_list(match_right_team_role_selected_list);
        child.setMatch_sequence_list(match_sequence_list);
        return child;
    }

    /**
     * Fills the two caller-supplied lists from the player's "ban" and "role_selected" arrays,
     * keeping their order. Despite the parameter names, it is used for both players. Either array
     * being absent throws JSONException.
     */
    public static void parseBanAndRoles(JSONObject playerObject, ArrayList<String> match_left_team_ban_list, ArrayList<String> match_left_team_role_selected_list) throws JSONException {
        JSONArray leftTeamBans = playerObject.getJSONArray("ban");
        for (int j = 0; j < leftTeamBans.length(); j++) {
            String ban = leftTeamBans.getString(j);
            match_left_team_ban_list.add(ban);
        }

        JSONArray leftTeamRoleSelcet = playerObject.getJSONArray("role_selected");
        for (int j = 0; j < leftTeamRoleSelcet.length(); j++) {
            String role = leftTeamRoleSelcet.getString(j);
            match_left_team_role_selected_list.add(role);
        }
    }

    /**
     * Converts one round entry with two player entries into a MatchSequence and appends it. Every
     * key read here is required.
     */
    public static void parseSequence(JSONObject sequenceObject, ArrayList<MatchSequence> match_sequence_list) throws JSONException {
        MatchSequence sequence = new MatchSequence();
        String round = sequenceObject.getString("round");

        JSONObject sequenceItem1 = sequenceObject.getJSONObject("player1");
        String player1_name = sequenceItem1.getString("player_name");
        String player1_roleSelect = sequenceItem1.getString("role_selected");
        // result must be a number or numeric text; getInt turns "2" into 2 and throws on something
        // like "win".
        int player1_result = sequenceItem1.getInt("result");

        JSONObject sequenceItem2 = sequenceObject.getJSONObject("player2");
        String player2_name = sequenceItem2.getString("player_name");
        String player2_roleSelect = sequenceItem2.getString("role_selected");
        int player2_result = sequenceItem2.getInt("result");

        sequence.setMatch_round(round);
        sequence.setMatch_left_player_name(player1_name);
        sequence.setMatch_left_role_selected(player1_roleSelect);
        // Results are stored back as text, so a result of 1 becomes "1".
        sequence.setMatch_left_result(String.valueOf(player1_result));
        sequence.setMatch_right_player_name(player2_name);
        sequence.setMatch_right_role_selected(player2_roleSelect);
        sequence.setMatch_right_result(String.valueOf(player2_result));
        match_sequence_list.add(sequence);
    }

    /**
     * Sets the title, score and status controls from the match status and kickoff time, and
     * installs the subscribe toggle. Every control is reset first, so the view can be rebound to a
     * different match.
     */
    public static void bindStatus(boolean showCountdown, final MatchList matchList,
                                  final MatchScheduleChild child,
                                  TextView match_live_textView,
                                  TextView live,
                                  final TextView subscribe, StrokeTextView scoreView,
                                  TextView title,
                                  TextView countdown,
                                  final HorizontalScrollView horizontalScrollView) {
        String matchKickoff = child.getMatch_kickoff();
        String status = child.getMatch_status();
        final String liveUrl = child.getMatch_liveurl();
        // With no status the method stops before touching any view, including the subscribe
        // listener; callers hide the live views themselves beforehand.
        if (status == null) {
            return;
        }
        // The three status controls start hidden; the branches below show only the one that fits.
        live.setVisibility(View.GONE);
        subscribe.setVisibility(View.GONE);
        match_live_textView.setVisibility(View.GONE);

        // The score is outlined in opaque black with a stroke width of 6. showStroke applies the
        // new settings.
        scoreView.setStrokeColor(0xff000000);
        scoreView.setStrokeWidth(6);
        scoreView.showStroke();
        scoreView.setVisibility(View.VISIBLE);
        scoreView.setText(child.getMatch_score());

        // Clears any live listener left from a previous binding; it is reattached only while a
        // live stream is available.
        live.setOnClickListener(null);
        if(!TextUtils.isEmpty(matchKickoff)) {
            // Kickoff is epoch milliseconds in a string and is shown as "HH:mm" before the name,
            // for example "19:30 Final". A non-numeric kickoff makes Long.valueOf throw
            // NumberFormatException.
            String pattern = DateUtils.formatDate(new Date(Long.valueOf(matchKickoff)), "HH:mm");
            title.setText(pattern + " " + child.getMatch_name());
        } else {
            title.setText(child.getMatch_name());
        }
        // Status "0" is split by kickoff time: once it has passed, the live branch applies; before
        // it, countdown or subscribe applies; with no kickoff, a visible but empty status text is
        // shown. Status "1" shows the ended text, and any other status leaves only the score and
        // title.
        if (status.equals("0")) {

            if (!TextUtils.isEmpty(matchKickoff)) {
                // Compared against device time, so a wrong device clock moves a match between the
                // countdown and live states.
                if (System.currentTimeMillis() >= Long.valueOf(matchKickoff)) {
                    //当前比赛中的逻辑

                    if (!TextUtils.isEmpty(liveUrl)) {
                        live.setVisibility(View.VISIBLE);
                        live.setBackgroundResource(R.drawable.bg_esports_mode_live);

                        live.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The live click is tracked only when no video strip was passed
                                // in; bindMatchItem always passes its strip argument, and
                                // untracked clicks still open the stream.
                                if (horizontalScrollView == null) {
                                    AnalyticsTracker.trackEvent2("P1_click_赛事直播");
                                }

                                VideoFullPlayActivity.startPlay(view.getContext(), liveUrl);
                            }
                        });
                    } else {
                        match_live_textView.setVisibility(View.VISIBLE);
                        match_live_textView.setText("正在比赛");
                    }

                } else {
                    // Before kickoff, bindCountdown decides whether to show the subscribe button
                    // or the not-started text.
                    bindCountdown(showCountdown, matchList, child, scoreView, match_live_textView, subscribe, countdown);
                }
            } else {
                match_live_textView.setVisibility(View.VISIBLE);
                match_live_textView.setText("");
            }

        } else if (status.equals("1")) {
            match_live_textView.setVisibility(View.VISIBLE);
            match_live_textView.setText("已结束");
        }

        // Set for every status, but the button is visible only when bindCountdown shows it.
        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is read from the database at click time rather than captured at bind
                // time, so repeated taps alternate correctly. The background is flipped before the
                // database and alarm change.
                boolean subscribed = isSubscribed(subscribe.getContext(), child);
                if (subscribed) {
                    //fixme 取消逻辑
                    setSubscribeState(subscribe, false);

                    MatchApi.cancelSubscribe(view.getContext(), child);
                } else {
                    setSubscribeState(subscribe, true);
                    MatchApi.subscribe(view.getContext(), matchList, child);
                }
            }
        });
    }

    /**
     * Shows the pressed background for a subscribed match and the normal one otherwise; no other
     * state is kept.
     */
    public static void setSubscribeState(TextView subscribe, boolean subscribed) {
        if (!subscribed) {
            subscribe.setBackgroundResource(R.drawable.btn_esports_subscribe_normal);
        } else {
            subscribe.setBackgroundResource(R.drawable.btn_esports_subscribe_pressed);
        }
    }

    /**
     * For an upcoming match, either shows the subscribe button in place of the score
     * (showCountdown true) or shows the score with the not-started text. The countdown view, when
     * passed, is shown in both cases.
     */
    public static void bindCountdown(boolean showCountdown, final MatchList matchList, final MatchScheduleChild child, TextView scoreText, TextView match_live_textView, final TextView subscribe, TextView countdown) {
        if (showCountdown) {
            subscribe.setVisibility(View.VISIBLE);
            scoreText.setVisibility(View.GONE);
            if (matchList != null)
                AnalyticsTracker.trackOnce(MainApplication.getInstance(), "P4_view_+" + matchList.getName()
                        + "闹钟");

            // The initial look comes from the stored reminder, so reopening the list shows
            // reminders set earlier.
            setSubscribeState(subscribe, isSubscribed(subscribe.getContext(), child));
        } else {
            subscribe.setVisibility(View.GONE);
            scoreText.setVisibility(View.VISIBLE);
            match_live_textView.setVisibility(View.VISIBLE);
            match_live_textView.setText("未开赛");
        }
        // Callers such as bindMatchItem pass null here, so the countdown view is optional.
        if (countdown != null) {
            countdown.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills names, avatars, click targets and flags for both sides. Each side is handled
     * independently, and every branch sets or clears its view, so reused views keep nothing from
     * an earlier match.
     */
    public static void bindTeams(MatchScheduleChild child,
                                  DisplayImageOptions onlyOptions,
                                  DisplayImageOptions flagOptions,
                                  ImageView leftImg, ImageView rightImg,
                                  ImageView leftFlag, ImageView rightFlag,
                                  final TextView leftNameView,
                                  final TextView rightNameView
    ) {
        // An empty name shows a placeholder instead of a blank label.
        if (!TextUtils.isEmpty(child.getMatch_left_team_name())) {
            leftNameView.setText(child.getMatch_left_team_name());
        } else {
            leftNameView.setText("待定");
        }
        if (!TextUtils.isEmpty(child.getMatch_right_team_name())) {
            rightNameView.setText(child.getMatch_right_team_name());
        } else {
            rightNameView.setText("待定");
        }
        ImageLoader.getInstance().displayImage(child.getMatch_left_team_avatar(), leftImg, onlyOptions);
        ImageLoader.getInstance().displayImage(child.getMatch_right_team_avatar(), rightImg, onlyOptions);

        final String leftPlayerId = child.getMatch_left_team_playerId();
        final String rightPlayerId = child.getMatch_right_team_playerId();

        // The player name is read from the label when the click happens, so a side without a name
        // passes the placeholder text.
        if (!TextHelper.isBlank(leftPlayerId)) {
            leftImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //fixme 转向选手界面
                    MatchPlayerDetailActivity.startWithPlayer(v.getContext(), leftPlayerId, leftNameView.getText().toString());
                }
            });
        } else {
            // Clearing the listener matters when the view previously showed a player who had an
            // id.
            leftImg.setOnClickListener(null);
        }

        if (!TextHelper.isBlank(rightPlayerId)) {
            rightImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //fixme 转向选手界面
                    MatchPlayerDetailActivity.startWithPlayer(v.getContext(), rightPlayerId, rightNameView.getText().toString());
                }
            });
        } else {
            rightImg.setOnClickListener(null);
        }

        // The country value is loaded as an image URI. The flag is hidden when it is blank so no
        // empty image space remains.
        if (!TextHelper.isBlank(child.getMatch_left_team_country())) {
            leftFlag.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(child.getMatch_left_team_country(), leftFlag, flagOptions);
        } else {
            leftFlag.setVisibility(View.GONE);
        }
        if (!TextHelper.isBlank(child.getMatch_right_team_country())) {
            rightFlag.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(child.getMatch_right_team_country(), rightFlag, flagOptions);
        } else {
            rightFlag.setVisibility(View.GONE);
        }
    }

    //订阅到点提醒
    public static void subscribe(Context context, MatchList matchList, MatchScheduleChild child) {
        // Stores a reminder row and schedules an alarm for this match; cancelSubscribe undoes
        // both. A null context or child does nothing.
        if (context == null || child == null) {
            return;
        }
        String matchKickoff = child.getMatch_kickoff();
        // Without a kickoff time there is nothing to schedule, so only a toast is shown and no row
        // is written.
        if (TextHelper.isBlank(matchKickoff)) {
            Toaster.showText(context, "开赛时间未知不能预约");
            return;
        }

        if (matchList != null)
            AnalyticsTracker.trackEvent2("P4_view_+" + matchList.getName()
                    + "闹钟");

        String body = child.getMatch_left_team_name() + " vs " +
                child.getMatch_right_team_name() + "比赛即将开始，进入随身炉石传说查看详情。";
        // Pipe-separated extra carried by the alarm: "match_detail|<type>|<flag id>|<date id>".
        String push_Ext = "match_detail" + "|" + child.getMatch_flag_type() + "|" + child.getMatch_flag_id() + "|" + child.getMatch_dateid();

        ContentValues values = new ContentValues();
        values.put("flag_id", child.getMatch_flag_id());
        values.put("dateid", child.getMatch_dateid());
        values.put("type", child.getMatch_flag_type());
        values.put("match_id", child.getMatch_id());
        values.put("content", body);
        values.put("subscibe_time", matchKickoff);

        SQLiteDatabase database = MatchSubscribeDbHelper.getDatabase(context);
        // The row is written before the alarm is scheduled; isSubscribed finds it by match id and
        // type.
        database.insert("match_subscibe", null, values);
        long timeInMillis;
        long parseLong = Long.valueOf(matchKickoff);
        long cur = System.currentTimeMillis();
        //减去两分钟的时间
        if ((parseLong - cur) > 120000L) {
            // The alarm fires two minutes (120000 ms) early when there is room. For a kickoff
            // 600000 ms away, it fires after 480000 ms. For a kickoff only 90000 ms away, it fires
            // at kickoff itself.
            timeInMillis = parseLong - 120000L;
        } else {
            timeInMillis = parseLong;
        }

        // The alarm id is the one cancelSubscribe removes, so each match has one reminder alarm
        // id.
        AlarmScheduler.scheduleAlarmAt("match_detail" + child.getMatch_id(),
                context.getResources().getString(R.string.app_name),
                body, push_Ext, timeInMillis);
        Toaster.showText(context, "到点提醒设置成功，你将会收到该场赛事的推送通知");
    }

    //查看我的奖励
    public static void openRewardRecord(final Context appContext) {
        // Anonymous users go to login. Logged-in users trigger a signed bnetid request, and the
        // reward page opens only once the response arrives.
        if (!SessionState.loginInfo.isLoggedIn()) {
            Navigator.openLogin(appContext);
        } else {
            requestBnetId(new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (appContext != null) {
                        // The body must be JSON with a "bnetid" field. A parse error or missing
                        // field is caught and logged, and no page opens.
                        String str = new String(responseBody);

                        try {
                            JSONObject content = new JSONObject(str);
                            String bnetid = content.getString("bnetid");
                            // The bnetid is appended directly to the end of the reward URL.
                            BaseWebViewActivity.startWithRightButton(appContext, "我的中奖记录", ApiUrls.MY_REWARD_URL + bnetid, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (appContext != null) {
                        // Any network or server failure shows the same toast; no retry is made.
                        Toaster.showText(appContext, "用户信息获取失败，请检查网络。");
                    }
                }
            });
        }

    }

    //我的竞猜
    public static void openMyGuess(final Context appContext) {
        // Same flow as openRewardRecord: login check, signed bnetid request, then a web page, this
        // time for the guessing record.
        if (!SessionState.loginInfo.isLoggedIn()) {
            Navigator.openLogin(appContext);
        } else {
            requestBnetId(new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (appContext != null) {
                        String str = new String(responseBody);
                        try {
                            JSONObject content = new JSONObject(str);
                            String bnetid = content.getString("bnetid");
                            // As with the reward page, a missing bnetid field only logs the
                            // exception, and no page opens.
                            BaseWebViewActivity.startWithRightButton(appContext, "我的竞猜", ApiUrls.MY_LOTTERY_URL + bnetid, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (appContext != null) {
                        Toaster.showText(appContext, "用户信息获取失败，请检查网络。");
                    }
                }
            });
        }
    }
}
