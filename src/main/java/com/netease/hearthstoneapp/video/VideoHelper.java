/*
 * Static helpers for the video section. They open detail screens from server ids, parse video and
 * live-stream items from JSON or database cursors into bean objects and optionally store them,
 * format play counts, and pick tag and platform backgrounds. Play counts live in the local
 * "video_statistics" table, which keeps two numbers per video: play_amount, the last count taken
 * from the server, and play_increment, plays counted locally but not yet uploaded.
 * incrementPlayCount raises the increment. uploadPlayStatistics sends all non-zero increments and,
 * on success, folds them into play_amount and resets them to zero. loadPlayStatistics overwrites
 * play_amount from the server and shows amount plus increment.
 */
package com.netease.hearthstoneapp.video;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.BaseAdapter;

import app.config.ArticleUrls;
import app.config.ServerUrls;
import app.database.StatisticsHelper;
import app.text.util.StringUtils2;
import app.util2.DateUtils;
import app.util2.NetUtils;
import app.util2.ResourceUtils;
import app.util2.TextHelper;
import app.util2.Toaster;
import app.util2.ViewUtils;
import app.lib.core.helper.util.download.Releasable;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.homepage.ArticleDetailActivity;
import com.netease.hearthstoneapp.homepage.bean.ArticleBean;
import com.netease.hearthstoneapp.video.bean.VideoLive;
import com.netease.hearthstoneapp.video.bean.VideoMovieNew;
import com.netease.hearthstoneapp.video.videomodel.VideoDetailActivity;
import com.netease.hearthstoneapp.video.videomodel.VideoDetailLiveActivity;

import lib.base.common.callback.DeckDownloadCallback;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so it is never instantiated; the shared state it works
 * on is the statistics database and the download maps in VideoDownloadConstants.
 */
public class VideoHelper {

    /**
     * Raises only the in-memory hot count by one and redraws the list, without touching the
     * database; a null adapter or movie makes it do nothing.
     */
    public static void incrementHot(BaseAdapter adapter, VideoMovieNew movie){
        if (adapter != null && movie != null) {
            movie.setHot(movie.getHot()+1);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps a server item type to the code that openVideo routes on. "1", "11" and "12" give "1",
     * which opens the article screen, and "3" gives "0", which opens the video screen. Any other
     * value, or null, gives "", and openVideo then opens nothing.
     */
    public static String toVideoTypeCode(String type) {
        if (type != null) {
            if (type.equals("1") || type.equals("11") || type.equals("12")) {
                return "1";// article
            } else if (type.equals("3")) {
                return "0";// real video
            }
        }
        return "";
    }

    // 从服务器同步视频播放量
    public static void loadPlayStatistics(final SQLiteDatabase database,
                                   String ids, final List<String> videoIds, final Map<String, VideoMovieNew> movieMap, final BaseAdapter adapter, String fromApp) {
        // The URL is the base URL followed by "vodvs?ids=<ids>&type=vod", with "&fromapp=" added
        // only when fromApp is non-null. ids is appended unchanged, so it is expected to be the
        // comma-joined string built by addVideoToList.
        StringBuilder url = new StringBuilder();
        url.append(ServerUrls.hosappBaseUrl);
        url.append("vodvs?");
        url.append("ids=");
        url.append(ids);
        url.append("&type=vod");
        if (fromApp != null) {
            url.append("&fromapp=");
            url.append(fromApp);
        }
        String stringUrl = url.toString();
        // The request is asynchronous and its failure handler is empty, so on a network error
        // every movie keeps the hot value loadHotFromDatabase gave it.
        NetUtils.get(stringUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String html = new String(responseBody);
                // Each id is handled inside its own try block, so an id missing from the response
                // makes getInt throw and skips only that id; the other ids are still updated.
                for (String videoId : videoIds) {
                    JSONObject object;
                    try {
                        object = new JSONObject(html);
                        int amount = object.getInt(videoId);
                        // videoIds and movieMap are filled together by addVideoToList, so each id
                        // here is expected to have a movie in the map.
                        VideoMovieNew movie = movieMap.get(videoId);
                        ContentValues values = new ContentValues();
                        // When a row exists, the local play_increment is kept and added to the
                        // server count for display; for example, server 120 plus 3 unsent local
                        // plays shows 123. The update rewrites only play_amount and get_time, so
                        // unsent plays are not lost.
                        Cursor cursor = database.query("video_statistics", null, " video_id=? ", new String[]{videoId}, null, null, null);
                        if (cursor.moveToNext()) {
                            int increment = cursor.getInt(cursor.getColumnIndex("play_increment"));
                            movie.setHot(amount + increment);
                            values.put("play_amount", amount);
                            values.put("get_time", DateUtils.todayString());
                            database.update("video_statistics", values, " video_id=? ", new String[]{videoId});
                        } else {
                            // With no local row the server count is shown as is, and the new row
                            // gets no play_increment value.
                            movie.setHot(amount);
                            values.put("video_id", videoId);
                            values.put("play_amount", amount);
                            values.put("get_time", DateUtils.todayString());
                            database.insert("video_statistics", null, values);
                        }
                        cursor.close();
                        // The adapter is refreshed after each id, not once at the end, so the list
                        // redraws once per video in the response.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    // 格式化播放量
    public static String formatPlayCount(double amount) {
        // "#" prints whole numbers and "#.#" prints at most one decimal, both rounding half-even.
        // Below 10000 the number prints as is, for example 9999 gives "9999". Below 100000000 it
        // is shown in units of 10000 (万): 30000 gives "3万" and 12000 gives "1.2万". At 100000000
        // and above it is shown in units of 100000000 (亿): 200000000 gives "2亿" and 150000000
        // gives "1.5亿".
        DecimalFormat format1 = new DecimalFormat("#.#");
        DecimalFormat format2 = new DecimalFormat("#");
        String result;
        if (amount < 10000) {
            result = String.valueOf(format2.format(amount));
        } else if (amount < 100000000) {
            if (amount % 10000 == 0) {
                result = String.valueOf(format2.format(amount / 10000) + "万");
            } else {
                // Rounding to one decimal can push a value just under 100000000 up to a full 亿.
                // For example, 99999999 / 10000 = 9999.9999, which formats to "10000", so this
                // check prints "1亿" instead of "10000万". By contrast, 99995000 gives 9999.5 and
                // prints "9999.5万".
                if (Double.valueOf(format1.format(amount / 10000.0)) < 10000) {
                    result = String.valueOf(format1.format(amount / 10000.0) + "万");
                } else {
                    result = "1亿";
                }
            }
        } else {
            if (amount % 100000000 == 0) {
                result = String.valueOf(format2.format(amount / 100000000) + "亿");
            } else {
                result = String.valueOf(format1.format(amount / 100000000.0) + "亿");
            }
        }
        return result;
    }

    /**
     * Only an empty tag hides the view; every other branch only sets a background colour and
     * leaves visibility as it was. Each known label gets its own colour, and any unknown label
     * falls back to the same blue used for "直播".
     */
    public static void setTagBackground(String tag, View tagView) {
        if (tag.equals("")) {
            tagView.setVisibility(View.GONE);
        } else if (tag.equals("新闻")) {
            tagView.setBackgroundColor(Color.parseColor("#8d8c43"));
        } else if (tag.equals("博文")) {
            tagView.setBackgroundColor(Color.parseColor("#54788f"));
        } else if (tag.equals("专题")) {
            tagView.setBackgroundColor(Color.parseColor("#23617a"));
        } else if (tag.equals("活动")) {
            tagView.setBackgroundColor(Color.parseColor("#b75e33"));
        } else if (tag.equals("媒体")) {
            tagView.setBackgroundColor(Color.parseColor("#8cb34e"));
        }else if (tag.equals("心得")) {
            tagView.setBackgroundColor(Color.parseColor("#db6a6a"));
        }else if (tag.equals("视频")) {
            tagView.setBackgroundColor(Color.parseColor("#2a2a2a"));
        } else if (tag.equals("推荐")) {
            tagView.setBackgroundColor(Color.parseColor("#d86bab"));
        } else if (tag.equals("新手")) {
            tagView.setBackgroundColor(Color.parseColor("#398455"));
        } else if (tag.equals("玩家")) {
            tagView.setBackgroundColor(Color.parseColor("#5ea7a6"));
        } else if (tag.equals("官方")) {
            tagView.setBackgroundColor(Color.parseColor("#654c8f"));
        } else if (tag.equals("解说")) {
            tagView.setBackgroundColor(Color.parseColor("#b17c16"));
        } else if (tag.equals("赛事")) {
            tagView.setBackgroundColor(Color.parseColor("#ce3d3d"));
        } else if (tag.equals("直播")) {
            tagView.setBackgroundColor(Color.parseColor("#5268c6"));
        }else if (tag.equals("最新")) {
            tagView.setBackgroundColor(Color.parseColor("#a743ae"));
        } else if (tag.equals("集锦")) {
            tagView.setBackgroundColor(Color.parseColor("#6c6c6c"));
        }  else {
            tagView.setBackgroundColor(Color.parseColor("#5268c6"));
        }
    }

    // 判断发布时间是否在一周内
    @SuppressLint("SimpleDateFormat")
    public static boolean isWithinWeek(String publishTime) {
        // publishTime must be a "yyyyMMddHHmmss" string. It is cut down to its day and passed to
        // DateUtils.countPeriods, and the result counts as within a week when it is at most 7. A
        // blank or unparsable value returns false.
        if (!TextHelper.isBlank(publishTime)) {
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss");
            try {
                Date date = simpleDate.parse(publishTime);
                String pDate = DateUtils.formatDate(date, "yyyyMMdd");
                int count = DateUtils.countPeriods(pDate, null, 0);
                if (count <= 7) {
                    return true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The id replaces "*" in the article detail URL template. The JSON response is read with Gson
     * into a VideoMovieNew, and toVideoTypeCode decides whether the video screen, the article
     * screen or neither is opened. A null context or id sends no request and never calls the
     * callback.
     */
    public static void openVideo(final Context context, String id, final DeckDownloadCallback callback) {
        if (context != null && id != null) {
            NetUtils.get(ArticleUrls.articleDetailUrl.replace("*", id), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String html = new String(responseBody);
                    Gson parser = new Gson();
                    VideoMovieNew movie = parser.fromJson(html, VideoMovieNew.class);
                    if (movie != null) {
                        String videoTypeCode = toVideoTypeCode(movie.getType());
                        if (videoTypeCode.equals("0")) {
                            movie.setVideoType("0");
                            // publishTime arrives as a millisecond timestamp string and is turned
                            // into "MM-dd" before the detail screen opens. Long.valueOf needs that
                            // string to be numeric.
                            movie.setPublishTime(DateUtils.formatDate(new Date(Long.valueOf(movie.getPublishTime())), "MM-dd"));
                            VideoDetailActivity.startVideoDetail(context, movie);
                        } else if (videoTypeCode.equals("1")) {
                            ArticleBean article = new ArticleBean(movie);
                            ArticleDetailActivity.start(context, article);
                        }
                    } else {
                        // Gson gives null for an empty body, so the missing-resource toast covers
                        // an empty response.
                        Toaster.showText(context, "资源不存在");
                    }
                    // callback.onSuccess runs after any successful HTTP response, even when
                    // nothing was opened because the type code was "".
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            });
        }
    }

    // 打开视频ID跳转
    public static void openMovie(final Context context, String id, final DeckDownloadCallback callback) {
        // Works like openVideo, but first checks the body with NetUtils.isValid and shows a
        // network-error toast when that fails. It also always opens the video detail screen,
        // forcing video type "0", without looking at the item type.
        if (context != null && id != null) {
            NetUtils.get(ArticleUrls.articleDetailUrl.replace("*", id), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String html = new String(responseBody);
                    if (NetUtils.isValid(html)) {
                        Gson parser = new Gson();
                        VideoMovieNew movie = parser.fromJson(html, VideoMovieNew.class);
                        if (movie != null) {
                            movie.setVideoType("0");
                            movie.setPublishTime(DateUtils.formatDate(new Date(Long.valueOf(movie.getPublishTime())), "MM-dd"));
                            VideoDetailActivity.startVideoDetail(context, movie);
                        } else {
                            Toaster.showResource(context, R.string.menu_video_not_exist);
                        }
                    } else {
                        Toaster.showResource(context, R.string.net_error);
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            });
        }
    }
    // 打开视频ID跳转(从Fragment)
    public static void openMovieFromFragment(final Fragment fragment, String id, final DeckDownloadCallback callback) {
        // Same flow as openMovie, but the detail screen is started for a result from the fragment,
        // so that fragment receives the result. Toasts use fragment.getActivity() as their
        // context.
        if (fragment != null && id != null) {
            NetUtils.get(ArticleUrls.articleDetailUrl.replace("*", id), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String html = new String(responseBody);
                    if (NetUtils.isValid(html)) {
                        Gson parser = new Gson();
                        VideoMovieNew movie = parser.fromJson(html, VideoMovieNew.class);
                        if (movie != null) {
                            movie.setVideoType("0");
                            movie.setPublishTime(DateUtils.formatDate(new Date(Long.valueOf(movie.getPublishTime())), "MM-dd"));
                            VideoDetailActivity.startVideoDetailForResult(fragment, movie);//跳转视频详情
                        } else {
                            Toaster.showResource(fragment.getActivity(), R.string.menu_video_not_exist);
                        }
                    } else {
                        Toaster.showResource(fragment.getActivity(), R.string.net_error);
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            });
        }
    }
    //打开直播ID跳转
    public static void openLive(final Context context, String id) {
        // Loads a live stream by id through the live-detail URL template, reads its "livetv"
        // object and fills a VideoLive through parseLive without storing it, because database is
        // null and storeToDb is false. There is no callback, and network failure is ignored.
        if (context != null && id != null) {
            NetUtils.get(ArticleUrls.liveTvDetailUrl.replace("*", id), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String html = new String(responseBody);
                    VideoLive live = null;
                    try {
                        JSONObject object = new JSONObject(html);
                        object = object.getJSONObject("livetv");
                        if (!TextHelper.isBlank(object.toString())) {
                            live = new VideoLive();
                            VideoHelper.parseLive(context, null, live, object, false);
                        } else {
                            Toaster.showResource(context, R.string.menu_video_not_exist);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // live stays null when the response lacks a "livetv" object or the JSON cannot
                    // be parsed, and then the not-found toast is shown instead of opening the
                    // screen.
                    if (live != null) {
                        VideoDetailLiveActivity.launch(context, live);//直播详情跳转
                    } else {
                        Toaster.showResource(context, R.string.menu_video_not_exist);
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        }
    }
    /**
     * Every non-null Releasable in downloadTasks is released before the map is cleared, so no task
     * is dropped while still holding resources. progressBars is then emptied. Either map may be
     * null and is then skipped.
     */
    public static void clearCaches() {
        // release and clear download tasks
        if (VideoDownloadConstants.downloadTasks != null) {
            for (Map.Entry<String, Releasable> entry : VideoDownloadConstants.downloadTasks
                    .entrySet()) {
                Releasable r = entry.getValue();
                if (r != null) {
                    r.release();
                }
            }
            VideoDownloadConstants.downloadTasks.clear();
        }
        if (VideoDownloadConstants.progressBars != null) {
            VideoDownloadConstants.progressBars.clear();
        }
    }

    // 发送视频刷新广播
    public static void sendRefreshBroadcast(Context context) {
        // Receivers must register for exactly "video_refresh_action" to get this broadcast. The
        // intent names no package or component.
        Intent intent = new Intent();
        intent.setAction("video_refresh_action");
        context.sendBroadcast(intent);
    }
    /**
     * Prepares one movie for a later loadPlayStatistics call. hot is reset to 0 and then replaced
     * from the local table when a row exists, and the id is recorded in the list, the id string
     * and the map. Pass addComma as false for the last id so the string has no trailing comma; for
     * example, "a" and "b" build "a,b".
     */
    public static void addVideoToList(SQLiteDatabase database, String videoId, VideoMovieNew movie,
                                      List<String> videoIds, StringBuilder videoIdsSrc, Map<String, VideoMovieNew> movieMap, boolean addComma) {
        movie.setHot(0);
        loadHotFromDatabase(database,videoId, movie);
        videoIds.add(videoId);
        videoIdsSrc.append(videoId);
        if (addComma) {
            videoIdsSrc.append(",");
        }
        movieMap.put(videoId, movie);
    }
    //直播平台背景更新
    public static void setPlatformBackground(View platformView,String platform) {
        // Each known platform key gets its own badge drawable, and any other key removes the
        // background.
        if (platform.equals("zhanqi")) {
            platformView.setBackgroundResource(R.drawable.bg_video_mode_zq);
        } else if (platform.equals("panda")) {
            platformView.setBackgroundResource(R.drawable.bg_video_mode_xm);
        } else if (platform.equals("douyu")) {
            platformView.setBackgroundResource(R.drawable.bg_video_mode_dy);
        } else if (platform.equals("huya")) {
            platformView.setBackgroundResource(R.drawable.bg_video_mode_hy);
        } else if (platform.equals("longzhu")) {
            platformView.setBackgroundResource(R.drawable.bg_video_mode_lz);
        } else if (platform.equals("quanmin")) {
            platformView.setBackgroundResource(R.drawable.bg_video_mode_qm);
        } else if (platform.equals("zhangyu")) {
            platformView.setBackgroundResource(R.drawable.bg_video_mode_zy);
        } else if (platform.equals("huomao")) {
            platformView.setBackgroundResource(R.drawable.bg_video_mode_hm);
        } else if (platform.equals("cc")) {
            platformView.setBackgroundResource(R.drawable.bg_video_mode_wycc);
        }else if (platform.equals("twitch")) {
            platformView.setBackgroundResource(R.drawable.bg_video_mode_twitch);
        }else if (platform.equals("pptv")) {
            platformView.setBackgroundResource(R.drawable.bg_video_mode_pptv);
        } else {
            ViewUtils.setBackgroundCompat(platformView, null);
        }
    }
    // 从数据库读取直播信息
    public static void readLiveFromCursor(Context context, VideoLive live, Cursor cursor) {
        // The cursor must already sit on a row of the live-stream table with the columns written
        // by parseLive. The values are passed to fillLive in its positional order, and click is
        // read as an int and widened to long. A null live returns before the cursor is read.
        if (live == null) {
            return;
        }
        String id = cursor.getString(cursor.getColumnIndex("_id"));
        String platform = cursor.getString(cursor.getColumnIndex("platform"));
        String status = cursor.getString(cursor.getColumnIndex("status"));
        String livetv_period = cursor.getString(cursor.getColumnIndex("livetv_period"));
        String platform_desc = cursor.getString(cursor.getColumnIndex("platform_desc"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String barrage_url = cursor.getString(cursor.getColumnIndex("barrage_url"));
        String livetv_icon_url = cursor.getString(cursor.getColumnIndex("livetv_icon_url"));
        String livetv_480p_url = cursor.getString(cursor.getColumnIndex("livetv_480p_url"));
        String livetv_720p_url = cursor.getString(cursor.getColumnIndex("livetv_720p_url"));
        String livetv_1080p_url = cursor.getString(cursor.getColumnIndex("livetv_1080p_url"));
        String up_order = cursor.getString(cursor.getColumnIndex("up_order"));
        String up_platform_id = cursor.getString(cursor.getColumnIndex("up_platform_id"));
        String up_icon = cursor.getString(cursor.getColumnIndex("up_icon"));
        String up_tag = cursor.getString(cursor.getColumnIndex("up_tag"));
        String up = cursor.getString(cursor.getColumnIndex("up"));
        String up_desc = cursor.getString(cursor.getColumnIndex("up_desc"));

        int click = cursor.getInt(cursor.getColumnIndex("click"));
        String im_chatroom_id = cursor.getString(cursor.getColumnIndex("im_chatroom_id"));

        fillLive(context, live, id, platform, status, livetv_720p_url, livetv_480p_url, livetv_1080p_url, up_order, platform_desc, livetv_period, up_platform_id, up_icon, up_tag, up, barrage_url, title, livetv_icon_url, up_desc, click, im_chatroom_id);
    }
    // 解析直播信息
    public static void parseLive(Context context, SQLiteDatabase database, VideoLive live, JSONObject object, boolean storeToDb) throws JSONException {
        String id = object.getString("id");
        String livetv_1080p_url = object.getString("livetv_1080p_url");
        String platform = object.getString("platform");
        String status = object.getString("status");
        String livetv_720p_url = object.getString("livetv_720p_url");
        String livetv_480p_url = object.getString("livetv_480p_url");
        String up_order = object.getString("up_order");
        String platform_desc = object.getString("platform_desc");
        String livetv_period = object.getString("livetv_period");
        String up_platform_id = object.getString("up_platform_id");
        String up_icon = object.getString("up_icon");
        String up_tag = object.getString("up_tag");
        String up = object.getString("up");
        String barrage_url = object.getString("barrage_url");
        String title = object.getString("title");
        String livetv_icon_url = object.getString("livetv_icon_url");
        String up_desc = object.getString("up_desc");
        long click = object.getLong("click");
        String im_chatroom_id = object.optString("im_chatroom_id");
        fillLive(context, live, id, platform, status, livetv_720p_url, livetv_480p_url, livetv_1080p_url, up_order, platform_desc, livetv_period, up_platform_id, up_icon, up_tag, up, barrage_url, title, livetv_icon_url, up_desc, click, im_chatroom_id);
        if (database != null && storeToDb) {
            ContentValues values2 = new ContentValues();
            values2.put("_id", id);
            values2.put("platform", platform);
            values2.put("status", status);
            values2.put("livetv_period", livetv_period);
            values2.put("platform_desc", platform_desc);
            values2.put("title", title);
            values2.put("barrage_url", barrage_url);
            values2.put("livetv_icon_url", livetv_icon_url);
            values2.put("livetv_480p_url", livetv_480p_url);
            values2.put("livetv_720p_url", livetv_720p_url);
            values2.put("livetv_1080p_url", livetv_1080p_url);
            values2.put("up_order", up_order);
            values2.put("up_platform_id", up_platform_id);
            values2.put("up", up);
            values2.put("up_icon", up_icon);
            values2.put("up_tag", up_tag);
            values2.put("up_desc", up_desc);

            values2.put("click", click);
            values2.put("im_chatroom_id", im_chatroom_id);

            database.insert("video_live", null, values2);
        }
    }
    /**
     * Copies each live field onto the bean and also maps them onto the generic video fields so
     * live items can be shown like videos. publishTime takes livetv_period; videoUrl,
     * videoUrl_middle and videoUrl_high take the 480p, 720p and 1080p streams; description takes
     * up_desc; thumbnailUrl takes the icon; source takes up; and label is a localized string.
     * videoType "1" here marks a live item in the bean and is a different code from the ones
     * toVideoTypeCode returns.
     */
    public static void fillLive(Context context, VideoLive live, String id, String platform, String status, String livetv_720p_url, String livetv_480p_url, String livetv_1080p_url, String up_order, String platform_desc, String livetv_period, String up_platform_id, String up_icon, String up_tag, String up, String barrage_url, String title, String livetv_icon_url, String up_desc, long click, String im_chatroom_id) {
        live.setId(id);
        live.setPlatform(platform);
        live.setStatus(status);
        live.setLivetv_720p_url(livetv_720p_url);
        live.setLivetv_480p_url(livetv_480p_url);
        live.setLivetv_1080p_url(livetv_1080p_url);
        live.setUp_order(up_order);
        live.setPlatform_desc(platform_desc);
        live.setLivetv_period(livetv_period);
        live.setUp_platform_id(up_platform_id);
        live.setUp_icon(up_icon);
        live.setUp_tag(up_tag);
        live.setUp(up);
        live.setBarrage_url(barrage_url);
        live.setTitle(title);
        live.setLivetv_icon_url(livetv_icon_url);
        live.setUp_desc(up_desc);
        live.setClick(click);

        live.setIm_chatroom_id(im_chatroom_id);

        live.setColumnAlias("live");
        live.setVideoType("1");// 1代表直播
        live.setTitle(title);
        live.setPublishTime(livetv_period);
        live.setVideoUrl(livetv_480p_url);
        live.setVideoUrl_middle(livetv_720p_url);
        live.setVideoUrl_high(livetv_1080p_url);
        live.setDescription(up_desc);// 直播的description存主播描述
        live.setThumbnailUrl(livetv_icon_url);
        live.setLabel(ResourceUtils.getString(context, R.string.menu_video_title_live));
        live.setSource(up);
    }

    // 用直播信息填充VideoMovieNew对象
    public static void fillLiveMovie(Context context, VideoMovieNew movie, String id, String title, String publishTime, String videoUrl, String description, String thumbnailUrl, String up) {
        movie.setId(id);
        movie.setTitle(title);
        movie.setPublishTime(publishTime);
        movie.setVideoUrl(videoUrl);
        movie.setDescription(description);// 直播的description存主播描述
        movie.setThumbnailUrl(thumbnailUrl);
        movie.setLabel(ResourceUtils.getString(context, R.string.menu_video_title_live));
        movie.setSource(up);
        movie.setColumnAlias("live");
        movie.setVideoType("1");// 1代表直播
    }
    // 从数据库读取视频
    public static void readMovieFromCursor(VideoMovieNew movie, Cursor movieCursor) {
        if (movie == null) {
            return;
        }
        // The columns are those written by parseAndSaveMovie. Some names differ from the bean
        // fields: publisher holds source, videoUrl_middle and videoUrl_high hold the two
        // higher-quality URLs, and type holds videoType. A null movie returns before the cursor is
        // read.
        String id = movieCursor.getString(movieCursor.getColumnIndex("_id"));
        String title = movieCursor.getString(movieCursor.getColumnIndex("title"));
        String publishTime = movieCursor.getString(movieCursor.getColumnIndex("publishTime"));
        String description = movieCursor.getString(movieCursor.getColumnIndex("description"));
        String videoUrl = movieCursor.getString(movieCursor.getColumnIndex("videoUrl"));
        String thumbnailUrl = movieCursor.getString(movieCursor.getColumnIndex("thumbnailUrl"));
        String label = movieCursor.getString(movieCursor.getColumnIndex("label"));
        String columnAlias = movieCursor.getString(movieCursor.getColumnIndex("columnAlias"));
        String source = movieCursor.getString(movieCursor.getColumnIndex("publisher"));
        String videoLength = movieCursor.getString(movieCursor.getColumnIndex("videoLength"));
        String DL_url = movieCursor.getString(movieCursor.getColumnIndex("videoUrl_middle"));
        String LL_url = movieCursor.getString(movieCursor.getColumnIndex("videoUrl_high"));
        String type = movieCursor.getString(movieCursor.getColumnIndex("type"));

        String shareUrl = movieCursor.getString(movieCursor.getColumnIndex("shareUrl"));
        String keywords = movieCursor.getString(movieCursor.getColumnIndex("keywords"));

        fillMovie(movie, id, title, label, publishTime, videoUrl, description, thumbnailUrl, columnAlias, source, videoLength, type, DL_url, LL_url, shareUrl,keywords);
    }
    // 解析视频
    public static void parseMovie(VideoMovieNew movie, JSONObject object, String videoType, String time, String columnAlias) {
        if (movie == null) {
            return;
        }
        try {
            String id = object.getString("id");
            String title = object.getString("title");
            String label = object.getString("label");
            String videoUrl = object.getString("videoUrl");
            String description = object.getString("description");
            String thumbnailUrl = object.getString("thumbnailUrl");
            String source = object.getString("source");
            String videoLength = object.getString("videoLength");
            String DL_url = object.getString("highVideoUrl");
            String LL_url = object.getString("superVideoUrl");
            String shareUrl = object.getString("shareUrl");
            String keywords = object.getString("keywords");

            fillMovie(movie, id, title, label, time, videoUrl, description, thumbnailUrl, columnAlias, source, videoLength, videoType, DL_url, LL_url, shareUrl, keywords);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 解析视频(并保存到数据库)
    public static void parseAndSaveMovie(SQLiteDatabase database, VideoMovieNew movie, ContentValues values, JSONObject object, String videoType, String time, String columnAlias) {
        if (movie == null) {
            return;
        }
        try {
            String id = object.getString("id");
            String title = object.getString("title");
            String label = object.getString("label");
            String videoUrl = object.getString("videoUrl");
            String description = object.getString("description");
            String thumbnailUrl = object.getString("thumbnailUrl");
            String source = object.getString("source");
            String videoLength = object.getString("videoLength");
            String DL_url = object.getString("highVideoUrl");
            String LL_url = object.getString("superVideoUrl");
            String shareUrl = object.getString("shareUrl");
            String keywords = object.getString("keywords");

            fillMovie(movie, id, title, label, time, videoUrl, description, thumbnailUrl, columnAlias, source, videoLength, videoType, DL_url, LL_url, shareUrl, keywords);
            values.put("_id", id);
            values.put("title", title);
            values.put("label", label);
            values.put("publishTime", time);
            values.put("videoUrl", videoUrl);
            values.put("description", description);
            values.put("thumbnailUrl", thumbnailUrl);
            values.put("columnAlias", columnAlias);
            values.put("publisher", source);
            values.put("videoLength", videoLength);
            values.put("type", videoType);
            values.put("videoUrl_middle", DL_url);
            values.put("videoUrl_high", LL_url);
            values.put("shareUrl", shareUrl);
            values.put("keywords", keywords);
            database.insert("video", null, values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The parameters are positional and several are strings in a nearby order; label comes before
     * publishTime and type after videoLength, so callers must match this order exactly. DL_url
     * fills videoUrl_middle and LL_url fills videoUrl_high.
     */
    public static void fillMovie(VideoMovieNew movie, String id, String title, String label, String publishTime, String videoUrl, String description, String thumbnailUrl, String columnAlias, String source, String videoLength, String type, String DL_url, String LL_url, String shareUrl, String keywords) {
        movie.setId(id);
        movie.setTitle(title);
        movie.setLabel(label);
        movie.setPublishTime(publishTime);
        movie.setVideoUrl(videoUrl);
        movie.setDescription(description);
        movie.setThumbnailUrl(thumbnailUrl);
        movie.setColumnAlias(columnAlias);
        movie.setSource(source);
        movie.setVideoLength(videoLength);
        movie.setVideoType(type);
        movie.setVideoUrl_middle(DL_url);
        movie.setVideoUrl_high(LL_url);
        movie.setShareUrl(shareUrl);
        movie.setKeywords(keywords);
    }
    // 从数据库读取视频播放次数
    public static void loadHotFromDatabase(SQLiteDatabase database, String videoId, VideoMovieNew movie) {
        String tableName = "video_statistics";
        Cursor hotsCursor = database.query(tableName, null, " video_id=? ", new String[]{videoId}, null, null, null);
        if (hotsCursor.moveToNext()) {
            int amount = hotsCursor.getInt(hotsCursor.getColumnIndex("play_amount"));
            int increment = hotsCursor.getInt(hotsCursor.getColumnIndex("play_increment"));
            movie.setHot(amount + increment);
        }
        hotsCursor.close();
    }
    // 更新播放统计(累加1)
    public static void incrementPlayCount(Context context, String videoId) {
        String tableName = "video_statistics";
        SQLiteDatabase database = StatisticsHelper.getDatabase(context);
        ContentValues values = new ContentValues();
        Cursor cursor = database.query(tableName, null, " video_id=? ", new String[]{videoId}, null, null, null);
        if (cursor.moveToNext()) {
            int play_increment = cursor.getInt(cursor.getColumnIndex("play_increment")) + 1;
            values.put("play_increment", play_increment);
            database.update(tableName, values, " video_id=? ", new String[]{videoId});
        } else {
            values.put("video_id", videoId);
            values.put("play_increment", "1");
            database.insert(tableName, null, values);
        }
        cursor.close();
    }
    // 上报播放统计(如果有增量(play_increment), 则播放量(play_amount)加上增量(play_increment))
    public static void uploadPlayStatistics(final Context context, String fromApp) {
        String tableName = "video_statistics";
        final SQLiteDatabase database = StatisticsHelper.getDatabase(context);
        JSONObject object = new JSONObject();
        Cursor cursor = database.query(tableName, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String videoId = cursor.getString(cursor.getColumnIndex("video_id"));
            int increment = cursor.getInt(cursor.getColumnIndex("play_increment"));
            if (increment != 0) {
                try {
                    object.put(videoId, increment);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        cursor.close();
        String json = object.toString();
        // An empty object serializes as "{}", which this check reduces to "", so no request is
        // sent when there is nothing to report.
        if (!json.replace("{}", "").equals("")) {
            StringBuilder url = new StringBuilder();
            url.append(ServerUrls.hosappBaseUrl);
            url.append("rstats?");
            url.append("kv=");
            url.append(StringUtils2.urlEncode(json));
            url.append("&type=vod");
            if (fromApp != null) {
                url.append("&fromapp=");
                url.append(fromApp);
            }
            String urlSt = url.toString();

            NetUtils.get(urlSt, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String html = new String(responseBody);
                    boolean success = NetUtils.isSuccess(html);
                    if (success) {
                        String changeTableName = "video_statistics";
                        // The table is queried again when the response arrives, so the values
                        // folded in are those present at that moment. For example, amount 120 with
                        // increment 3 becomes amount 123 with increment 0.
                        Cursor c = database.query(changeTableName, null, null, null, null, null, null);
                        while (c.moveToNext()) {
                            String videoId = c.getString(c.getColumnIndex("video_id"));
                            int play_increment = c.getInt(c.getColumnIndex("play_increment"));
                            int play_amount = c.getInt(c.getColumnIndex("play_amount"));
                            if (play_increment != 0) {
                                ContentValues values = new ContentValues();
                                values.put("play_amount", play_amount + play_increment);
                                values.put("play_increment", 0);
                                database.update(changeTableName, values, " video_id=? ", new String[]{videoId});
                            }
                        }
                        c.close();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        }
    }
}
