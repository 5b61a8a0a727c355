/*
 * Listens at runtime for the in-app broadcast whose action is AdViewNames.touchViewName and turns
 * each one into navigation. The integer extra "type" picks a target screen, other string extras
 * carry its ids, titles and URLs, and an analytics event is logged for the click. register builds
 * a fresh AdReceiver and registers it with the given Context. unregister then removes that same
 * instance. The receiver field is the only state the two calls share, and Android expects
 * unregister to use the Context the receiver was registered with.
 */
package com.netease.hearthstoneapp.adpop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import com.netease.hearthstoneapp.common.activity.WebViewShareActivity;
import com.netease.hearthstoneapp.match.bean.MatchList;
import com.netease.hearthstoneapp.match.opentournament.MatchOpenTournamentActivity2;
import com.netease.hearthstoneapp.match.superleague.MatchSuperLeagueActivity2;
import com.netease.hearthstoneapp.video.VideoHelper;
import com.netease.hearthstoneapp.video.bean.VideoMovieNew;
import com.netease.hearthstoneapp.video.videomodel.VideoDetailActivity;
import com.netease.ssapp.resource.adview.AdViewNames;

import app.util2.AnalyticsTracker;

public class AdReceiverManager {


    /**
     * Set by register and read by unregister; it stays null until register runs, so calling
     * unregister first does nothing.
     */
    private AdReceiver receiver;

   /**
    * The filter holds the single ad-touch action, so other broadcasts never reach onReceive. Each
    * call replaces receiver with a new instance.
    */
   public void register(Context context){
       IntentFilter itf = new IntentFilter();
       itf.addAction(AdViewNames.touchViewName);
       receiver=new AdReceiver();
       // From Android 13 a receiver registered at runtime must declare whether it is exported;
       // RECEIVER_NOT_EXPORTED keeps other apps from sending to it. Before that, a signature
       // permission that only this app holds does the same.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
           context.registerReceiver(receiver, itf, Context.RECEIVER_NOT_EXPORTED);
       } else {
           context.registerReceiver(receiver, itf, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
       }
   }
   public void unregister(Context context){
       // Android throws IllegalArgumentException when the receiver is not currently registered,
       // for example on a second unregister. The catch only logs it, so teardown continues.
       try {
           if (receiver!=null) {
               context.unregisterReceiver(receiver);
           }
       } catch (Exception e) {
           e.printStackTrace();
       }
   }


   /**
    * Each branch reads its own set of extras, starts one screen and logs an event named
    * "P1_click_广告_" plus the type, an underscore and a title or id. A missing string extra arrives
    * as null and appears as "null" in that name.
    */
   public class AdReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(AdViewNames.touchViewName)){
                // Defaults to 0 when the extra is absent. That matches no case and falls to the
                // default branch, so the broadcast is ignored.
                int type= intent.getIntExtra("type",0);
                switch (type){
                    case 1://资讯
                        String url= intent.getStringExtra("url");
                        String title_news = intent.getStringExtra("title_news");
                        WebViewShareActivity.startShare(context,title_news,url,null,null,null);
                        AnalyticsTracker.trackEvent2("P1_click_广告_1_"+title_news);
                        break;
                    case 2://论坛
                        String url_forum = intent.getStringExtra("url_forum");
                        String title_forum = intent.getStringExtra("title_forum");
                        if (context != null){
                            try {
                                // A null url_forum, or no installed app able to view the URI,
                                // throws here. The catch logs it, and the analytics event below is
                                // still sent.
                                Intent intent1 =new  Intent(Intent.ACTION_VIEW, Uri.parse(url_forum));
                                // NEW_TASK lets the start succeed even when the receiving context
                                // is not an Activity, which this receiver cannot know in advance.
                                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        AnalyticsTracker.trackEvent2("P1_click_广告_2_"+title_forum);
                        break;
                    case 3://视频
                        String title_vedio = intent.getStringExtra("title_vedio");
                        String id_vedio = intent.getStringExtra("id_vedio");

                        //以下是内部跳转实现参数
                        String publishTime = intent.getStringExtra("publishTime");
                        String videoUrl = intent.getStringExtra("videoUrl");
                        String description = intent.getStringExtra("description");
                        String thumbnailUrl = intent.getStringExtra("thumbnailUrl");
                        String label = intent.getStringExtra("label");
                        String columnAlias = intent.getStringExtra("columnAlias");
                        String publisher = intent.getStringExtra("publisher");
                        String videoLength = intent.getStringExtra("videoLength");
                        String videoUrl_middle = intent.getStringExtra("videoUrl_middle");
                        String videoUrl_high = intent.getStringExtra("videoUrl_high");
                        String shareUrl = intent.getStringExtra("shareUrl");
                        String keywords = intent.getStringExtra("keywords");

                        // The video object is built locally from the broadcast extras rather than
                        // fetched by id, and the detail screen opens with it directly.
                        VideoMovieNew videoMovieNew = new VideoMovieNew();
                        VideoHelper.fillMovie(videoMovieNew, id_vedio, title_vedio, label, publishTime,
                                videoUrl, description, thumbnailUrl, columnAlias, publisher, videoLength, "0",
                                videoUrl_middle, videoUrl_high, shareUrl, keywords);

                        VideoDetailActivity.startVideoDetail(context,videoMovieNew);

                        AnalyticsTracker.trackEvent2("P1_click_广告_3_"+title_vedio);
                        break;
                    // Types 7, 14 and 9999 pass only an id to VideoHelper, which resolves the
                    // content itself. Each reads a different extra key ("videoId",
                    // "article_videoId", "_id_live") and calls a different helper method.
                    case 7:
                        String videoId = intent.getStringExtra("videoId");
                        VideoHelper.openMovie(context,videoId,null);
                        AnalyticsTracker.trackEvent2("P1_click_广告_7_"+videoId);
                        break;
                    // Only the id is set on a fresh MatchList before launching. Type 12 also
                    // passes the dateid extra to the super-league screen, while type 13 opens the
                    // open-tournament screen with the id alone. Unlike the other branches, both
                    // log the event before launching.
                    case 12:
                        String tournid = intent.getStringExtra("flag_id");
                        String dateid = intent.getStringExtra("dateid");
                        AnalyticsTracker.trackEvent2("P1_click_广告_12_"+tournid);
                        MatchList data = new MatchList();
                        data.setId(tournid);
                        MatchSuperLeagueActivity2.launch(context,data,null,dateid);
                        break;
                    case 13:
                        String tournid13 = intent.getStringExtra("flag_id");
                        AnalyticsTracker.trackEvent2("P1_click_广告_13_"+tournid13);
                        MatchList data13 = new MatchList();
                        data13.setId(tournid13);
                        MatchOpenTournamentActivity2.start(context,data13,null);
                        break;
                    case 14:
                        String articleId = intent.getStringExtra("article_videoId");
                        VideoHelper.openVideo(context, articleId, null);
                        AnalyticsTracker.trackEvent2("P1_click_广告_14_"+articleId);
                        break;
                    case 9999:
                        String liveId = intent.getStringExtra("_id_live");
                        String title_live = intent.getStringExtra("title_live");
                        VideoHelper.openLive(context, liveId);
                        AnalyticsTracker.trackEvent2("P1_click_广告_9999_"+title_live);
                        break;
                    default:
                        break;
                }
            }

        }
    }
}
