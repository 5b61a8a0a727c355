/*
 * Searches for a player by BattleTag name and tag and opens OthersInfoDetailActivity with the
 * result. onClick, or a tap on a history row, calls searchPlayer, which fetches and parses the
 * reply on a new thread, writes bigData and userInfo, and posts a numbered message so the handler
 * can open the detail screen or show an error on the main thread. Successful searches are stored
 * through refreshHistory as a comma-joined list of up to five recent names in SharedPreferences.
 * When started with the big-data flag, the screen relabels its button, shows an introduction and
 * keeps a separate history.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.bean.OthersBigData;
import com.netease.hearthstoneapp.bigdata.loader.BigDataManager;

import app.account.SessionState;
import app.friend.store.FriendDao;
import app.net.api.UserApi;

import app.util2.AnalyticsTracker;
import app.util2.TextHelper;
import app.util2.Toaster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ne.sh.utils.commom.base.NeActivity;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

public class SearchPlayer2Activity extends NeActivity implements OnClickListener{

    /**
     * Extra key read by initViews; any non-null value under it switches the screen to big-data
     * mode.
     */
    public static final String FROM_BIG_DATA_EXTRA = "FROM_BIG_DATA_FLAG";
	
	private EditText nameEdit,endEdit;
	
	private List<String> storedHistory;
    private List<String> shownHistory;
    
    private LinearLayout historyLayout;
    private ListView historyListView;
    private StringListAdapter historyAdapter;
    
	/**
	 * Written by the search thread and read by the handler after the message that follows them.
	 */
	private UserInformation userInfo = null;
	private OthersBigData bigData = null;
	private Gson gson;
	private String searchAnswer;
	
	/**
	 * Non-null only in big-data mode; it also decides whether the analytics events are sent.
	 */
	private String fromBigDataFlag;
	
	/**
	 * Used as both the SharedPreferences file name and the key inside it; big-data mode appends
	 * "_bigData", so the two modes keep separate histories.
	 */
	private String historyKey = "search_history";
    
    /**
     * Message 0 opens details with profile and big data, 1 opens them with big data alone, 2 shows
     * a generic network error and 3 shows the server's own message carried in obj.
     */
    private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case 0:
				openDetail();
				break;
			case 1:
				startDetailWithBigData(getActivity(), bigData);
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "数据获取失败，请检查网络状态后重试", Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(getApplicationContext(), (String)msg.obj, Toast.LENGTH_LONG).show();
				break;
			}
    	}
    };
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_searPlayerFromBD:
			// Both halves are required, and the name searched is "name#tag" built from the trimmed
			// fields.
			if(TextHelper.isBlank(TextHelper.getTextTrimmed(nameEdit)) || TextHelper.isBlank(TextHelper.getTextTrimmed(endEdit))){
				Toaster.showText(getApplicationContext(), "请输入完整的战网昵称#0000");
				return;
			}
			String name = TextHelper.getTextTrimmed(nameEdit) + "#" + TextHelper.getTextTrimmed(endEdit);
			searchPlayer(name);
			break;
		case R.id.mian_title_bar_left_view:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void initViews(){
		Button searchButton = (Button) findViewById(R.id.button_searPlayerFromBD);
		searchButton.setOnClickListener(this);
		nameEdit = (EditText) findViewById(R.id.et_searchFromBD);
		endEdit = (EditText) findViewById(R.id.et_searchFromBD_end);
		TextView backButton = (TextView) findViewById(R.id.mian_title_bar_left_view);
		TextView mTitle=(TextView)findViewById(R.id.main_title_bar_title);
		mTitle.setText("搜索玩家");
		backButton.setOnClickListener(this);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if(null != extras){
			fromBigDataFlag = extras.getString(FROM_BIG_DATA_EXTRA);
			if(null != fromBigDataFlag){
				searchButton.setText("查看TA的炉石大数据");
				TextView desTv = (TextView) findViewById(R.id.bg_data_playersearch_introduce);
				desTv.setVisibility(View.VISIBLE);
				// Runs before prefs is opened below, so big-data mode reads its own history file.
				historyKey = historyKey + "_bigData";
			}
		}
		
		historyLayout = (LinearLayout) findViewById(R.id.searPlayerFromBD_searched_player_layout);
		historyListView = (ListView) findViewById(R.id.searPlayerFromBD_searched_player_lv);
		
        prefs = getSharedPreferences(historyKey, 0);
        storedHistory = new ArrayList<String>();
        shownHistory = new ArrayList<String>();
        
        this.loadHistory();
        // The adapter gets shownHistory, a copy of the stored list that refreshHistory later
        // clears and refills in place.
        for (int i = 0; i < storedHistory.size(); i++) {
            shownHistory.add(storedHistory.get(i));
        }

        historyAdapter = new StringListAdapter(this, shownHistory);
        historyListView.setAdapter(historyAdapter);
        
        // With no history, the list section stays hidden until the first successful search.
        if (shownHistory.size() < 1) {
        	historyLayout.setVisibility(View.GONE);	
        }
		
		historyListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Tapping a row repeats the search with that stored name.
				searchPlayer(shownHistory.get(arg2));
			}
		});
	}
	
	/**
	 * Opens the detail screen with big data only and tells it not to fetch again; a null context
	 * does nothing.
	 */
	public static void startDetailWithBigData(Context context, OthersBigData bigData) {
		if(null != context){
			Intent intent = new Intent(context, OthersInfoDetailActivity.class);
			intent.putExtra("search_NeedGetDataFromNet", false);
			intent.putExtra("search_OthersBigData", bigData);
			context.startActivity(intent);
		}
	}
	
	/**
	 * 打开查看详情的界面
	 */
	private void openDetail() {
		Intent intent = new Intent(SearchPlayer2Activity.this, OthersInfoDetailActivity.class);
		intent.putExtra("search_NeedGetDataFromNet", false);
		intent.putExtra("search_UserInformation", userInfo);
		intent.putExtra("search_OthersBigData", bigData);
		startActivity(intent);
	}
	
	/**
	 * Called from the search thread, so it moves to the UI thread before touching prefs, the lists
	 * and the adapter; it saves the name, reloads, copies into shownHistory and shows the section
	 * if it was hidden.
	 */
	private void refreshHistory(final String playerName) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                saveHistory(playerName);
                loadHistory();
                shownHistory.clear();
                for (int i = 0; i < storedHistory.size(); i++) {
                    shownHistory.add(storedHistory.get(i));
                }
                if (shownHistory.size() > 0 && historyLayout.getVisibility() == View.GONE){
                	historyLayout.setVisibility(View.VISIBLE);
                }
                historyAdapter.notifyDataSetChanged();
            }
        });
    }
	
	private SharedPreferences prefs;
	   /**
	    * Moves or adds playerName to the front and keeps five entries. With "a,b,c,d,e," stored,
	    * searching "c" gives c,a,b,d,e, while searching "f" gives f,a,b,c,d,e, whose last entry is
	    * dropped, so "f,a,b,c,d," is written.
	    */
	   private void saveHistory(String playerName) {
	        String string[] = prefs.getString(historyKey, "").split(",");
	        List<String> list = new ArrayList<String>(Arrays.<String> asList(string));
	        if (list.size() > 0) {
	            for (int i = 0; i < list.size(); i++) {
	                if (playerName.equals(list.get(i))) {
	                    list.remove(i); // 去除重复的历史记录
	                    break;
	                }
	            }
	            list.add(0, playerName);// 添加最近输入到0这个位置
	        }
	        if (list.size() > 0) {
	            StringBuilder sb = new StringBuilder();
	            // Each entry gets a trailing comma; split drops the trailing empty field when the
	            // list is loaded.
	            for (int i = 0; i < list.size() && i < 5; i++) { // 只添加5项保留下来
	                sb.append(list.get(i) + ",");
	            }
	            SharedPreferences.Editor editor = prefs.edit();
	            editor.putString(historyKey, sb.toString()).commit();
	        } else {
	            prefs.edit().putString(historyKey, playerName + ",").commit();
	        }
	    }
	
	private void searchPlayer(final String name){
		if(fromBigDataFlag != null){
			AnalyticsTracker.trackEvent2("P2_click_查看TA的大数据");
		}
		
		// Both network calls run on this new thread, never on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// searchAnswer holds the raw JSON reply, which is parsed next as OthersBigData.
				searchAnswer = BigDataManager.getInstance().searchUser(name, SearchPlayer2Activity.this.getApplicationContext());
				
				bigData = gson.fromJson(searchAnswer, OthersBigData.class);
				// Status "200" means found; the uid is then parsed with Integer.valueOf, and only
				// a positive uid leads to a profile fetch through UserApi.
				if (null != bigData && "200".equals(bigData.getSc())) {
					if(bigData != null && Integer.valueOf(bigData.getUid()) > 0){
						String others_information = UserApi.getVcardDirect(""+bigData.getUid());
						userInfo = gson.fromJson(others_information, UserInformation.class);
						
						if (userInfo != null) {
							// When logged in, the found player's record is refreshed in FriendDao;
							// any exception there is ignored, and the search still goes on to the
							// detail screen.
							try {
								if (SessionState.loginInfo.isLoggedIn()) {
									FriendDao.getInstance(getApplicationContext()).updateFriend(userInfo, SessionState.userProfile.getInformation().getUid());
								}
							} catch (Exception e) {
							}
							handler.sendEmptyMessage(0);
							// History is recorded only for searches that reach the detail screen.
							refreshHistory(name);
						} else {
							handler.sendEmptyMessage(1);
							refreshHistory(name);
						}
					}else if(bigData != null && Integer.valueOf(bigData.getUid()) <= 0){
						handler.sendEmptyMessage(1);
						refreshHistory(name);
					}else{
						handler.sendEmptyMessage(2);
					}
				} else {
					// A parsed reply with another status shows its msg, while an unparseable reply
					// falls back to the network error.
					if(null != bigData){
						handler.obtainMessage(3, bigData.getMsg()).sendToTarget();
					}else{
						handler.sendEmptyMessage(2);
					}
				}
			}
		}).start();
	}

	/**
	 * Puts the flag under a key equal to its own value, so initViews sees big-data mode only when
	 * the caller passes FROM_BIG_DATA_EXTRA.
	 */
	public static void start8(Context context, String fromBigDataFlag){
		if(null != context){
			Intent intent = new Intent(context, SearchPlayer2Activity.class);
			if(null != fromBigDataFlag){
				intent.putExtra(fromBigDataFlag, fromBigDataFlag);
			}
			context.startActivity(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchplayer_frombigdata);
		// Created before initViews; the search thread uses it to parse both replies.
		gson = new Gson();
		initViews();
	}

    /**
     * 清空历史搜索列表
     */
    public void clearHistory() {
        // Clears every key in this mode's prefs file; the shown list stays as it is until the next
        // reload.
        SharedPreferences.Editor sharedata = prefs.edit();
        sharedata.clear();
        sharedata.commit();
    }
    /**
     * Rebuilds storedHistory from the stored comma string; with nothing stored, the list is left
     * empty.
     */
    public void loadHistory() {
        if (storedHistory.size() > 0) {
            storedHistory.clear();
        }
        String string = prefs.getString(historyKey, "");
        if (TextUtils.isEmpty(string)) {
            return;
        }
        String string2[] = string.split(",");
        for (int i = 0; i < string2.length; i++) {
            storedHistory.add(string2[i]);
        }

    }
    
	@Override
	public void onResume() {
	    // The page event is recorded only in big-data mode.
	    if(fromBigDataFlag != null){
	        AnalyticsTracker.trackEvent2("P2_page_搜对手");
	    }
	    
		super.onResume();
	}
}
