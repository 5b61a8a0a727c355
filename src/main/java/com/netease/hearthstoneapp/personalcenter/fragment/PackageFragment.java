/*
 * Builds the personal "bag" screen: rows that open recent, downloaded and collected videos, the
 * guess and reward-record pages and a security web page, plus a list of campaign rows fetched in
 * the background. onCreateView inflates the layout and keeps the inflater and rounded image
 * options. onActivityCreated then relies on those when it opens the video database, wires the
 * click rows, registers a broadcast receiver and starts a thread that fetches events. That thread
 * posts message 1 to the main-thread handler, which adds one row per campaign. The counting
 * helpers share the database field and read the video_state table, and onClick dispatches taps by
 * view id, sending an analytics event for each.
 */
package com.netease.hearthstoneapp.personalcenter.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.loader.BigDataManager;
import com.netease.hearthstoneapp.event.util.EventFetcher;
import com.netease.hearthstoneapp.event.bean.Events;
import com.netease.hearthstoneapp.match.database.MatchApi;
import com.netease.hearthstoneapp.mine.activity.MyCollectionActivity;
import com.netease.hearthstoneapp.mine.activity.RecentBrowseActivity;
import com.netease.hearthstoneapp.qr.activity.ScanWebViewActivity;
import com.netease.hearthstoneapp.video.VideoHelper;
import com.netease.hearthstoneapp.video.videomodel.MyVideoDownLoadActivity;
import com.netease.ssapp.resource.activity.BaseWebViewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import app.database.VideoDatabaseHelper;
import app.config.login.LoginRequester;
import app.config.login.LoginStatus;

import app.util2.AnalyticsTracker;
import app.util2.ImageLoader;
import app.util2.ResourceUtils;
import app.util2.Toaster;

import ne.sh.utils.commom.base.NeFragment;

import app.account.SessionState;
import app.net.api.UserApi;

public class PackageFragment extends NeFragment implements View.OnClickListener {


	private View rootView;
	private TextView recentWatchText;
	private TextView cacheText;
	private TextView collectionText;
	private RelativeLayout videoLayout;
	private RelativeLayout videoCacheLayout;
	private RelativeLayout videoCollectionLayout;
    private RelativeLayout safeLayout;
	/**
	 * Video database handle set in onActivityCreated; every counting helper reads through it, so
	 * none of them may run before that callback.
	 */
	private SQLiteDatabase database;

	/**
	 * Registered on the host activity in registerVideoReceiver; the null check in onDestroyView
	 * covers a view destroyed before onActivityCreated ran.
	 */
	private VideoRefreshReceiver receiver;

	private LinearLayout activitiesLayout;
    /**
     * Written by the worker thread started in onActivityCreated and read on the main thread only
     * after message 1 arrives; it stays null until then.
     */
    private Events events;
    /**
     * Kept from onCreateView so refreshCampaigns can inflate campaign rows later.
     */
    private LayoutInflater inflater;
    private DisplayImageOptions displayOptions;
    
    /** 在主线程从handler获得消息的方法 */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				refreshCampaigns();
			}
		}
	};
    /**
     * Runs on the main thread after the fetch. A null events shows nothing, and the container is
     * made visible only when there is at least one campaign. Each campaign gets its own inflated
     * row with title, tag, icon and a click listener.
     */
    private void refreshCampaigns(){
        activitiesLayout = (LinearLayout) rootView.findViewById(R.id.bagActivities);
		if ((events != null)) {
			if (events.getCampaign().size() > 0) {
				activitiesLayout.setVisibility(View.VISIBLE);

			}

			for (int index = 0; index < events.getCampaign().size(); index++) {
				RelativeLayout relativeLayout = (RelativeLayout) inflater
						.inflate(R.layout.activitiesxml, null);

				TextView eventNameTextView = (TextView) relativeLayout
						.findViewById(R.id.event_name);
				ImageView eventLogo = (ImageView) relativeLayout
						.findViewById(R.id.event_logo);
				TextView eventDes = (TextView) relativeLayout
						.findViewById(R.id.event_des);
				eventNameTextView
						.setText(events.getCampaign().get(index).getTitle());
				eventDes.setText(events.getCampaign().get(index).getTag());

				// Anonymous classes need an effectively final copy of the loop index; the click
				// reads the campaign from events at tap time using this index.
				final int finalI = index;
				relativeLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AnalyticsTracker.trackEvent2("P5_click_"+events.getCampaign().get(finalI).getTitle());
						ScanWebViewActivity.start(getActivity(), events
								.getCampaign().get(finalI).getTitle(), events
								.getCampaign().get(finalI).getUrl());
					}
				});

                // The icon loads asynchronously through Universal Image Loader, using the rounded
                // options and placeholder set in onCreateView.
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(events.getCampaign().get(index).getIcon(), eventLogo, displayOptions);

				activitiesLayout.addView(relativeLayout);
			}

		}
    }
    //视频 已下载数量
	private int countDownloadedVideos() {
		// Matches either download state 1 or 2. The count comes from the cursor's row count rather
		// than SQL COUNT; for example, rows with isDownload 0, 1 and 2 give 2.
		String countSql=" select a._id  from video_state a  where  a.isDownload = 1 OR a.isDownload = 2  ";
		Cursor cursor=database.rawQuery(countSql, null);
		int count=cursor.getCount();
		cursor.close();
		return count;
	}

    //视频 收藏的数量
	private int countCollectedVideos() {
		String countSql= " select  a._id  from video_state a  where a.isCollect = ? ";
		// The collect flag is bound as the string "1" through the selection argument.
		Cursor cursor=database.rawQuery(countSql, new String[] {"1"});
		int count=cursor.getCount();
		cursor.close();
		return count;
	}

	//广播 通知
	private void registerVideoReceiver(){
		receiver=new VideoRefreshReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// The action string must match the one the sender broadcasts.
		intentFilter.addAction("video_refresh_action");
		this.getActivity().registerReceiver(receiver, intentFilter);
	}

	/**
	 * Needs rootView from onCreateView. All six rows route taps to this fragment's onClick; the
	 * prize and record layouts stay local because only their listener is needed.
	 */
	private void initViews(){

		recentWatchText = (TextView) rootView.findViewById(R.id.myViedoRecentWatch);
		cacheText = (TextView) rootView.findViewById(R.id.myViedoCache);
		collectionText = (TextView) rootView.findViewById(R.id.myViedoCollection);

		videoLayout = (RelativeLayout) rootView.findViewById(R.id.package_layout_video);
		videoCacheLayout = (RelativeLayout) rootView.findViewById(R.id.package_layout_video_cache);
		videoCollectionLayout = (RelativeLayout) rootView.findViewById(R.id.package_layout_video_collection);
        videoLayout.setOnClickListener(this);
		videoCacheLayout.setOnClickListener(this);
		videoCollectionLayout.setOnClickListener(this);

        safeLayout = (RelativeLayout) rootView.findViewById(R.id.package_safe_layout);
        safeLayout.setOnClickListener(this);

		RelativeLayout myPrizeLayout = (RelativeLayout) rootView.findViewById(R.id.package_prize_layout);
		myPrizeLayout.setOnClickListener(this);

		RelativeLayout prizeRecordLayout = (RelativeLayout) rootView.findViewById(R.id.package_record_layout);
		prizeRecordLayout.setOnClickListener(this);

	}

    /**
     * Selects watch_date for type 0 rows and filters them in Java, counting only dates
     * VideoHelper.isWithinWeek accepts.
     */
    private int countRecentWatchedVideos() {
	int count = 0;
		Cursor cursor = database.query("video_state", new String[]{"watch_date"}, " type = ? ",
				new String[]{"0"}, null, null, null);

		while (cursor.moveToNext()) {
			String watchDate = cursor.getString(cursor.getColumnIndex("watch_date"));
			if (VideoHelper.isWithinWeek(watchDate)) {
				count++;
			}
		}
cursor.close();
		return count;
	}

    /**
     * Does nothing when detached. Each label is emptied when its count is zero, otherwise
     * formatted with menu_video_count; four downloaded videos give that string formatted with 4.
     */
    private void updateCounts(){
		if (getActivity() != null) {
			if (recentWatchText != null) {
				if (countRecentWatchedVideos() != 0) {
					recentWatchText.setText(ResourceUtils.getString(getActivity(), R.string.menu_video_count, countRecentWatchedVideos()));
				} else {
					recentWatchText.setText("");
				}
			}

			if (cacheText != null) {
				if (countDownloadedVideos() != 0) {
					cacheText.setText(ResourceUtils.getString(getActivity(), R.string.menu_video_count, countDownloadedVideos()));
				} else {
					cacheText.setText("");
				}
			}

			if (collectionText != null) {
				if (countCollectedVideos() != 0) {
					collectionText.setText(ResourceUtils.getString(getActivity(), R.string.menu_video_count, countCollectedVideos()));
				} else {
					collectionText.setText("");
				}
			}
		}
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		database = VideoDatabaseHelper.getDatabase(getActivity());
		initViews();
		registerVideoReceiver();

		// The fetch runs off the main thread, and the view work is handed back through message 1
		// because views may only be touched on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {

				events= EventFetcher.fetchEvents(getActivity());
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.package_layout_video:
			RecentBrowseActivity.start(getActivity());
			AnalyticsTracker.trackEvent2("P5_click_最近浏览");
			break;
		case R.id.package_layout_video_cache:
			Intent intent =new Intent(rootView.getContext(),MyVideoDownLoadActivity.class);
			startActivity(intent);
			AnalyticsTracker.trackEvent2("P5_click_视频缓存");
			break;
		case R.id.package_layout_video_collection:
			// Collections need two checks: without an account session the login screen opens. With
			// a session but no LoginStatus login, a worker thread first obtains an access token
			// through BigDataManager. Success opens the collection; failure posts a toast to the
			// UI thread and returns early if the fragment is already detached.
			if(!SessionState.loginInfo.isLoggedIn()){
				UserApi.startLoginActivity();
			}else {
				if(!LoginStatus.isLoggedIn()){
					new Thread(new Runnable() {
						@Override
						public void run() {
							BigDataManager.withAccessToken(new LoginRequester.LoginCallback() {
								@Override
								public void onLoginSuccess() {
									AnalyticsTracker.trackEvent2("P5_click_我的收藏");
									MyCollectionActivity.start(getActivity());
								}

								@Override
								public void onFailed() {
									if (getActivity() == null)
										return;
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toaster.showText(
													getActivity(),
													"请稍后再试，或者退出APP重新尝试。");
										}
									});
								}
							});
						}
					}).start();
				}else {
					AnalyticsTracker.trackEvent2("P5_click_我的收藏");
					MyCollectionActivity.start(getActivity());
				}
			}
			break;
		case R.id.package_prize_layout:
			MatchApi.openMyGuess(getContext());
			AnalyticsTracker.trackEvent2("P5_click_我的竞猜");
			break;
		case R.id.package_record_layout:
			MatchApi.openRewardRecord(getContext());
			AnalyticsTracker.trackEvent2("P5_click_中奖纪录");
			break;
        case  R.id.package_safe_layout://服务进度查询
			// Opens a fixed security service page in a web view titled with the package_safe
			// string.
			BaseWebViewActivity.start(getActivity(), getResources().getString(R.string.package_safe),"https://wow.blizzard.cn/services/security/management");
			AnalyticsTracker.trackEvent2("P5_click_服务进度查询");
        	break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflated without a parent container, so layout params come from no parent.
        rootView = inflater.inflate(R.layout.pc_packge_fragment_hs, null);
        displayOptions = ImageLoader.getRoundedOptions(R.drawable.data_pic_achievement_replace);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		super.onDestroyView();
	}

	@Override
    public void onResume() {
        super.onResume();
    }




	private class VideoRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction().equals("video_refresh_action");
		}

	}


}
