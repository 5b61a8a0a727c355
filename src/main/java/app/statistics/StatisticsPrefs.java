/*
 * Stores boolean "already recorded" flags in a private SharedPreferences file through one lazily
 * created, process-wide instance. getInstance uses double-checked locking on the volatile field.
 * It builds the instance from the application context, so the first caller's context is not
 * retained.
 */
package app.statistics;

import android.content.Context;
import android.content.SharedPreferences;

public class StatisticsPrefs {
    // 使用volatile修饰实例

	private static volatile StatisticsPrefs instance;
	private SharedPreferences prefs;
	private Context context = null;
    public StatisticsPrefs(Context context) {
    	
    	this.context = context;
    	
    	prefs = context.getSharedPreferences("StatisticsSharedPreferences",
				Context.MODE_PRIVATE);
    }
	public static StatisticsPrefs getInstance(Context context) {
		if (instance == null) {
			// 同步代码块
			synchronized (SharedPreferences.class) {
				if (instance == null) {
					// 为了在StatisticsPrefs为单例的情况下，获取的Context生命周期与应用的生命周期一致
					instance = new StatisticsPrefs(context.getApplicationContext());
				}
			}
		}
		return instance;
	}
	public void clearAll(){
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		// commit writes to disk synchronously, on the calling thread, before returning.
		editor.commit();
	}
	public boolean isRecorded(String key) {
		// A key that was never marked reads as false.
		return prefs.getBoolean(key, false);
	}
    public void markRecorded(String key){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key , true);
		editor.commit();
	}
   

   
}
