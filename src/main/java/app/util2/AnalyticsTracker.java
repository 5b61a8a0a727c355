/*
 * Reports analytics events through DATracker, with helpers that limit how often an event is sent.
 * trackOnce and trackDailyEvent remember what they sent as StatisticsPrefs flags, with daily keys
 * prefixed by the date. The send-count helpers keep their markers in PrefStore strings, compared
 * against "-1" or TimeFormatter.today(). Because the marker is stored on the first call, a repeat
 * call with the same key on the same day sends nothing.
 */
package app.util2;

import android.content.Context;

import app.statistics.StatisticsPrefs;

import com.netease.mobidroid.DATracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;


public class AnalyticsTracker {

	// 上报事件
	public static void trackEvent2(String event) {
		DATracker.getInstance().trackEvent(event);
	}

	public static void trackEventWithParam(String event, String key, String value) {
		HashMap<String, String> eventValueMap = new HashMap<String, String>();
		eventValueMap.put(key, value);

		DATracker.getInstance().trackEvent(event, eventValueMap);
	}

	/**
	 * 每天只统计一次
	 */
	public static void trackDailyEvent(Context context, String act) {
		if (context == null) {
			return;
		}
		// The key is the local date as yyyyMMdd, then "_", then act, so every day brings a fresh
		// key for the same act. Flags from earlier days are never removed here.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		Date date = new Date();
		String current = format.format(date);
		String tag = current + "_" + act;
		if (!StatisticsPrefs.getInstance(context).isRecorded(tag)) {
			// The flag is written before the event is sent.
			StatisticsPrefs.getInstance(context).markRecorded(tag);
			DATracker.getInstance().trackEvent(act);
		}

	}
	/*
	 *上报事件带值
	 */
	public static void trackEventWithValue(String event, int value) {
		DATracker.getInstance().trackEvent(event,value);
	}

	public static void trackOnce(Context context, String act) {
		if (context == null) {
			return;
		}
		// Unlike trackDailyEvent, the key is act itself, so the event is sent once until
		// StatisticsPrefs.clearAll wipes the flags.
		if (!StatisticsPrefs.getInstance(context).isRecorded(act)) {
			StatisticsPrefs.getInstance(context).markRecorded(act);
			DATracker.getInstance().trackEvent(act);
		}

	}

	public static void trackSendCount(String fuhao,String eventId){
		// --------------------------发送消息人数 start-----------------------------------
		if(PrefStore.getString("SendAld" + eventId).equals("-1")){//发送消息人数
			PrefStore.putString("SendAld" + eventId, "1");
			trackEvent2("P5_use_发送消息人数");
		}
		if(!PrefStore.getString("DailySendAld").equals(TimeFormatter.today())){//发送消息的每日人数
			PrefStore.putString("DailySendAld", TimeFormatter.today());
			trackEvent2("P5_use_每日发送消息人数");
		}
		//每日重置
		if(!PrefStore.getString("DailySendAld_").equals(TimeFormatter.today())){//发送消息的每日人数
			PrefStore.putString("DailySendAld_", TimeFormatter.today());
			trackEvent2("P5_use_每日发送消息人数");
		}
		// --------------------------发送消息人数 end-----------------------------------
		// --------------------------发送消息数量 start-----------------------------------
		trackEvent2("消息发送数量");
		trackEvent2("P5_use_消息发送数量");
		// --------------------------发送消息数量 end-----------------------------------
	}

	public static void trackSendCountByKey(String fuhao,String eventId){
		// --------------------------发送消息人数 start-----------------------------------
		if(PrefStore.getString("SendAld" + fuhao+eventId).equals("-1")){//发送消息人数
			PrefStore.putString("SendAld" + fuhao+eventId, "1");
			trackEvent2(fuhao + "_发送消息人数");
		}
		if(!PrefStore.getString("DailySendAld" + fuhao).equals(TimeFormatter.today())){//发送消息的每日人数
			PrefStore.putString("DailySendAld" + fuhao, TimeFormatter.today());
			trackEvent2(fuhao + "_每日发送消息人数");
		}
		//每日重置
		if(!PrefStore.getString("DailySendAld_").equals(TimeFormatter.today())){//发送消息的每日人数
			PrefStore.putString("DailySendAld_", TimeFormatter.today());
			trackEvent2(fuhao + "_每日发送消息人数");
		}
		// --------------------------发送消息人数 end-----------------------------------
		// --------------------------发送消息数量 start-----------------------------------
		trackEvent2(fuhao + "_消息发送数量");
		trackEvent2("_消息发送数量");
		// --------------------------发送消息数量 end-----------------------------------
	}

	public static void trackSendMsgOnce(){
		// Here the marker is stored after the event is reported, not before.
		if(PrefStore.getString("SendMsg").equals("-1")) {//发送消息
			trackEvent2("消息发送人数");
			PrefStore.putString("SendMsg", "1");
		}
	}

}
