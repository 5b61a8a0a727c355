/*
 * Shows the signed-in player's statistics screen inside a pull-to-refresh scroll view. Each load
 * goes through BigDataManager to messageHandler, which updates the announcement panel and then
 * re-reads the cached record from UserBigDataDao to fill the header, spider chart, statistics and
 * achievement grid. A receiver registered in onActivityCreated re-inflates the content and reloads
 * on a login broadcast, and pull-down starts the same load on a background task. The share button
 * restyles the content, captures it after a short delay, then saves and compresses it off the main
 * thread before opening a share dialog. Every view field comes from the latest inflation in
 * bindViews.
 */
package com.netease.hearthstoneapp.common.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.config.ServerUrls;
import app.config.loading.LoadingIndicator;
import app.config.login.SocialApi;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.account.SessionState;
import share.callback.ShareCallback;
import share.callback.ShareMenuListener;
import app.share.model.ShareInfo;
import share.sdk.base.ui.dialog.ShareDialog;
import share.util.ShareUtils;
import app.util2.AnalyticsTracker;
import app.util2.BitmapUtil;
import app.util2.FileUtils;
import app.util2.TextHelper;
import app.util2.Toaster;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.activity.ChooseBigDataActivity;
import com.netease.hearthstoneapp.bigdata.bean.Statistic;
import com.netease.hearthstoneapp.bigdata.bean.UserBigData2;
import com.netease.hearthstoneapp.bigdata.ui.SpiderChartView;
import com.netease.hearthstoneapp.bigdata.ui.achievementtag.AchievementTagHelper;
import com.netease.hearthstoneapp.bigdata.view.AchievementListLayout;
import com.netease.hearthstoneapp.bigdata.view.FunFactsLayout;
import com.netease.hearthstoneapp.bigdata.view.GameStatisticLayout;
import com.netease.hearthstoneapp.common.activity.MainActivity;
import com.netease.hearthstoneapp.bigdata.dao.UserBigDataDao;
import com.netease.hearthstoneapp.bigdata.loader.AchievementGridAdapter;
import com.netease.hearthstoneapp.bigdata.loader.BigDataManager;
import com.netease.hearthstoneapp.bigdatashare.BigDataShareDialog;
import com.netease.hearthstoneapp.personalcenter.activity.SearchPlayer2Activity;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshScrollView;

import java.util.List;

import ne.sh.utils.commom.base.NeFragment;
import ne.sh.utils.view.GridScrollView;

/**
 * 大数据界面
 */
public class BigDataFragment extends NeFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Pull-down starts a RefreshDataTask; pull-up does nothing.
	 */
	private PullToRefreshScrollView refreshLayout;


	/**
	 * Inner ScrollView of refreshLayout; resetScrollContent replaces its single child on each
	 * reset.
	 */
	private ScrollView scrollContainer;

	/**
	 * Set only in registerLoginReceiver, so it stays null, and is skipped in onDestroyView, if
	 * onActivityCreated never ran.
	 */
	private BigDataReceiver receiver;

	/**
	 * Record last read from UserBigDataDao; null until the first load; read by the binding
	 * methods, the share title and the chooser intent.
	 */
	private UserBigData2 userData;

	private TextView userNameText;

	private TextView updateTimeText;

	private TextView rankText;

	/**
	 * Created in onCreateView, shown before each async load and hidden at the end of loadUserData
	 * whether or not binding succeeded.
	 */
	private LoadingIndicator loadingHelper;

	private AchievementGridAdapter achievementAdapter;

	/**
	 * Handed to achievementList on every refreshAchievements call.
	 */
	private BigDataShareDialog achievementDialogHelper;

	private GridScrollView gridView;

	private AchievementListLayout achievementList;

	/**
	 * The loader calls pass 1 and this 0; these are the two what codes messageHandler switches on.
	 */
	private final int initialWhat = 0;

	/**
	 * Re-read from SessionState before every cache lookup, so it follows account changes.
	 */
	private String uid;

	/**
	 * Visible only while the share capture is being made.
	 */
	private ImageView watermark;

	/**
	 * Holds the screen capture, then the decoded compressed image; recycled after sharing, on
	 * share failure and in onDestroyView.
	 */
	private Bitmap screenshotBitmap;

	/**
	 * View that is captured for sharing; looked up inside the inflated content, not the outer
	 * layout.
	 */
	private ScrollView contentScrollView;

	/**
	 * Announcement panel, shown only when a what-1 message carries an announcement.
	 */
	private LinearLayout fixLayout;

	private ImageView fixImage;

	private TextView fixDescription;

	/**
	 * Career icons filled by AchievementTagHelper from userData.getCareers().
	 */
	private ImageView commonImage1, commonImage2, commonImage3;

	/**
	 * 游戏统计栏
	 */
	private GameStatisticLayout gameStatisticLayout;

	/**
	 * 情况速览
	 */
	private FunFactsLayout funFactsLayout;

	/**
	 * Wrapper of the fun-facts section, hidden when the list is null or empty.
	 */
	private LinearLayout funFactsTopLayout;

	/**
	 * 蜘蛛图
	 */
	private SpiderChartView spiderChart;

	/**
	 * Its background image depends on the size of the achievement list (see
	 * updateAchievementBackground).
	 */
	private LinearLayout achievementBackgroundLayout;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		registerLoginReceiver();

		// 载入并显示 大数据栏位

		loadingHelper.show();
		// loadingHelper already exists here because onCreateView runs before onActivityCreated.
		BigDataManager.getInstance().loadUserDataAsync(getActivity(), messageHandler, 1, initialWhat);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Requires SessionState.userProfile to be populated; otherwise this throws before any view
		// is built.
		uid = SessionState.userProfile.information.getUid();
		achievementDialogHelper = new BigDataShareDialog(getActivity());
		View layout = inflater.inflate(R.layout.fragment_mian_bigdata, container, false);
		TextView titlebariView = (TextView) layout.findViewById(R.id.mian_title_bar_left_view);
		titlebariView.setVisibility(View.GONE);
		TextView titlebarRightiView = (TextView) layout.findViewById(R.id.mian_title_bar_right_view);

		TextView mainTitleBarTitle = (TextView) layout.findViewById(R.id.main_title_bar_title);
		mainTitleBarTitle.setBackgroundResource(R.drawable.bg_title_data_logo);

		// The right title-bar view acts as the share button; onClick matches it by the id
		// mian_title_bar_right_view.
		shareButton = titlebarRightiView;
		shareButton.setBackgroundResource(R.drawable.movie_btn_share_normal);
		shareButton.setOnClickListener(this);

		loadingHelper = new LoadingIndicator(layout, true);
		refreshLayout = (PullToRefreshScrollView) layout.findViewById(R.id.bigdata_scrollView);
		refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Each pull starts a new task; its onPostExecute ends the refresh animation.
				new RefreshDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}
		});
		scrollContainer = refreshLayout.getRefreshableView();
		scrollContainer.setVerticalScrollBarEnabled(false);
		scrollContainer.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Must run before scroll events arrive, because the scroll listener reads
		// gameStatisticLayout, spiderChart and achievementList, which bindViews sets.
		resetScrollContent();

		setupScrollListener();
		return layout;
	}

	/**
	 * A ScrollView may host only one direct child, so the old content is removed before the fresh
	 * inflation is added and rebound.
	 */
	private void resetScrollContent() {
		if (scrollContainer != null) {
			scrollContainer.removeAllViews();
			View contentView = getActivity().getLayoutInflater().inflate(R.layout.bigdata_scrollview_item_layout, null);
			scrollContainer.addView(contentView);
			bindViews(contentView);
		}
	}

	@Override
	public void onDestroyView() {
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}

		// Frees the last share bitmap held by this fragment.
		BitmapUtil.recycle(screenshotBitmap);

		super.onDestroyView();

	}

	/**
	 * Each share target only logs an analytics event; preview, save, copy-link and SMS have empty
	 * bodies.
	 */
	private ShareMenuListener shareMenuListener = new ShareMenuListener() {

		@Override
		public void onTiebaShare() {
			AnalyticsTracker.trackEvent2("分享至百度贴吧大数据");
		}

		@Override
		public void onEmailShare() {
			AnalyticsTracker.trackEvent2("分享至邮件大数据");
		}

		@Override
		public void onNgaShare() {
			AnalyticsTracker.trackEvent2("分享至NGA大数据");
		}

		@Override
		public void onQqFriend() {
			AnalyticsTracker.trackEvent2("分享至QQ大数据");
		}

		@Override
		public void onWeiboShare() {
			AnalyticsTracker.trackEvent2("分享至微博大数据");
		}

		@Override
		public void onWechatFriend() {
			AnalyticsTracker.trackEvent2("分享至微信好友大数据");
		}

		@Override
		public void onWechatCircle() {
			AnalyticsTracker.trackEvent2("分享至微信朋友圈大数据");
		}

		@Override
		public void onYixinFriend() {
			AnalyticsTracker.trackEvent2("分享至易信好友大数据");
		}

		@Override
		public void onYixinCircle() {
			AnalyticsTracker.trackEvent2("分享至易信朋友圈大数据");
		}

		@Override
		public void onQzoneShare() {
			AnalyticsTracker.trackEvent2("分享至QQ大数据");
		}

		@Override
		public void onPreview() {

		}

		@Override
		public void onSaveImage() {

		}

		@Override
		public void onCopyLink() {

		}

		@Override
		public void onSmsShare() {

		}
	};
	/**
	 * Both cases do nothing once the destroyed flag is set, so late loads never touch released
	 * views.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (!destroyed) {
						UserBigData2 ubd = (UserBigData2) msg.obj;
						// The panel is shown only when both the data and its announcement are
						// non-null; a blank image URL hides just the image.
						if (ubd != null && ubd.getAnnouncement() != null) {
							fixLayout.setVisibility(View.VISIBLE);
							fixDescription.setText(ubd.getAnnouncement().getDescription());
							//设置图片
							String url = ubd.getAnnouncement().getImg();
							if (!TextHelper.isBlank(url)) {
								fixImage.setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage(url, fixImage, app.util2.ImageLoader.getRoundedOptions(R.drawable.bg_data_fixing));
							}else {
								fixImage.setVisibility(View.GONE);
							}
						} else {
							fixLayout.setVisibility(View.GONE);
						}

						// The screen is filled from the DAO cache via loadUserData, not from
						// msg.obj.
						loadUserData();
						// Casts the host to MainActivity and hides its notification dot if it is
						// showing.
						MainActivity activity = (MainActivity) getActivity();
						ImageView notification = activity.bigDataNotification;
						if (notification != null && notification.getVisibility() == View.VISIBLE) {
							notification.setVisibility(View.GONE);
						}


					}
					break;
				// Failure path: hides the announcement, toasts a network error and still renders
				// whatever the cache holds.
				case 0:
					if (!destroyed) {
						fixLayout.setVisibility(View.GONE);
						Toaster.showResource(getActivity(), R.string.net_error_refresh);
						loadUserData();
					}
					break;
			}
		}
	};

	private TextView shareButton;


	/**
	 * After layout, scrolling to 1 and back to 0 leaves the content in place but changes the
	 * offset twice, so the listener below fires and sections visible on first show get tracked.
	 */
	private void setupScrollListener() {
		scrollContainer.post(new Runnable() {
			@Override
			public void run() {
				scrollContainer.scrollTo(0,1);
				scrollContainer.scrollTo(0,0);

			}
		});
		scrollContainer.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				Rect localRect = new Rect();
				scrollContainer.getHitRect(localRect);
				// Each check is true while any part of that section is on screen; trackOnce sends
				// each event name once.
				if (gameStatisticLayout.getLocalVisibleRect(localRect)) {
					AnalyticsTracker.trackOnce(getActivity(), "P2_view_基础数据");
				}
				if (spiderChart.getLocalVisibleRect(localRect)) {
					AnalyticsTracker.trackOnce(getActivity(), "P2_view_蛛网图");
				}
				if (achievementList.getLocalVisibleRect(localRect)) {
					AnalyticsTracker.trackOnce(getActivity(), "P2_view_成就");
				}
			}
		});
	}

	/**
	 * Any exception, for example no cached record or a null btg, is only printed; the loading
	 * indicator is still hidden afterwards.
	 */
	private void loadUserData() {
		try {
			uid = SessionState.userProfile.information.getUid();
			userData = UserBigDataDao.getInstance().loadUserBigData(getActivity(), uid);
			// Compares the text before the first '#' of the session btg and the cached btg, so
			// "abc#123" compares as "abc"; on a mismatch it sends an update with the current
			// millis on a new thread.
			if (!SessionState.userProfile.information.getBtg().split("#")[0].equals(userData.getBtg().split("#")[0])) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (userData != null) {
							SocialApi.sendUpdateBtg(String.valueOf(System.currentTimeMillis()), userData.getAccid());
						}
					}
				}).start();
			}

			//更新成就界面
			refreshAchievements();
			//更新数据
			refreshViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (loadingHelper != null) {
			loadingHelper.hide();
		}
	}

	/**
	 * Needs userData to be non-null; called from loadUserData after refreshAchievements.
	 */
	private void refreshViews() {
		bindUserInfo();

		spiderChart.setAdapter(userData.getScore());

		bindStatistics();

	}


	/**
	 * The grid shows the achievements filtered by the chosen ac_list; clicking any cell opens the
	 * chooser through onItemClick.
	 */
	private void refreshAchievements() {
		achievementAdapter = new AchievementGridAdapter(BigDataManager.getInstance().filterAchievements(userData
				.getAchievement(), userData.getAc_list()), getActivity());
		gridView.setAdapter(achievementAdapter);
		gridView.setOnItemClickListener(this);

		updateAchievementBackground(userData);

		achievementList.setAchievementDialogHelper(achievementDialogHelper);
		achievementList.bindAchievements(userData.getAccid(), userData.getAchievement());

	}

	/**
	 * Sizes 0 to 2 choose the 3-slot background, 3 to 5 the 6-slot one, and more the 9-slot one;
	 * for example, a size of 4 gives showachievement6.
	 */
	private void updateAchievementBackground(UserBigData2 data) {
		if (data.getAc_list().size() <= 2) {
			achievementBackgroundLayout.setBackgroundResource(R.drawable.bg_data_showachievement3);
		} else if (data.getAc_list().size() <= 5) {
			achievementBackgroundLayout.setBackgroundResource(R.drawable.bg_data_showachievement6);
		} else {
			achievementBackgroundLayout.setBackgroundResource(R.drawable.bg_data_showachievement9);
		}

	}

	private void bindViews(View contentLayout) {
		fixLayout = (LinearLayout) contentLayout.findViewById(R.id.bigdata_fix_layout);
		fixImage = (ImageView) contentLayout.findViewById(R.id.bigdata_fix_image);
		fixDescription = (TextView) contentLayout.findViewById(R.id.bigdata_fix_des);
		userNameText = (TextView) contentLayout.findViewById(R.id.bigdata_username);
		updateTimeText = (TextView) contentLayout.findViewById(R.id.bigdata_time);
		rankText = (TextView) contentLayout.findViewById(R.id.bigdata_usernumber);
		gridView = (GridScrollView) contentLayout.findViewById(R.id.gridview);
		achievementList = (AchievementListLayout) contentLayout.findViewById(R.id.bigdata_achievement_list);

		watermark = (ImageView) contentLayout.findViewById(R.id.watermark);

		commonImage1 = (ImageView) contentLayout.findViewById(R.id.common1);
		commonImage2 = (ImageView) contentLayout.findViewById(R.id.common2);
		commonImage3 = (ImageView) contentLayout.findViewById(R.id.common3);

		contentScrollView = (ScrollView) contentLayout.findViewById(R.id.bigdata_scrollView);

		// A transparent selector hides the grid's press highlight.
		gridView.setSelector(new ColorDrawable(0));

		View searchButton = contentLayout.findViewById(R.id.bigdata_search);
		searchButton.setOnClickListener(this);

		funFactsTopLayout = (LinearLayout) contentLayout.findViewById(R.id.bigdata_fun_facts_top_layout);
		gameStatisticLayout = (GameStatisticLayout) contentLayout.findViewById(R.id.bigdata_game_statistics);
		funFactsLayout = (FunFactsLayout) contentLayout.findViewById(R.id.bigdata_fun_facts);
		spiderChart = (SpiderChartView) contentLayout.findViewById(R.id.spider);
		achievementBackgroundLayout = (LinearLayout) contentLayout.findViewById(R.id.bg_data_showachievement);
	}

	private void bindUserInfo() {
		userNameText.setText(userData.getUname());
		updateTimeText.setText("更新时间：" + userData.getLast_update());

		try {
			// The rank is shown only when it is not null, not the text "null" and not "-1"; "35"
			// becomes "35%", and "-1" becomes "--%".
			if (userData.getRank() != null && !"null".equals(userData.getRank()) && !"-1".equals(userData.getRank())) {
				rankText.setText(userData.getRank() + "%");
			} else {
				rankText.setText("--%");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindStatistics() {
		AchievementTagHelper.loadCareerIcons(userData.getCareers(),getActivity(), commonImage1, commonImage2, commonImage3);

		gameStatisticLayout.showStatistics(userData.getGame_statistics());
		List<Statistic> list = userData.getFun_facts();
		// Fun facts are shown only for a non-empty list; otherwise the whole top section is
		// hidden.
		if (list != null && list.size() > 0) {
			funFactsLayout.setStatistics(list);
			funFactsTopLayout.setVisibility(View.VISIBLE);
		} else {
			funFactsTopLayout.setVisibility(View.GONE);
		}

	}

	private void registerLoginReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// The fragment reloads whenever this broadcast action is sent.
		intentFilter.addAction("afterLoginGetAllInfo_hstgc");
		receiver = new BigDataReceiver();
		getActivity().registerReceiver(receiver, intentFilter);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bigdata_search:
				AnalyticsTracker.trackEvent2("P2_click_搜玩家");
				SearchPlayer2Activity.start8(getActivity(), "FROM_BIG_DATA_FLAG");
				break;
			// Disables the share button until the share finishes or fails, so repeated taps cannot
			// start overlapping captures.
			case R.id.mian_title_bar_right_view:
				AnalyticsTracker.trackEvent2("P2_click_大数据分享");
				Toaster.showText(getActivity(), "正在生成图片，请耐心等候");
				shareButton.setClickable(false);
				// Temporary capture styling: opaque background, watermark on, achievement list
				// hidden; ShareImageTask.onPostExecute reverses all three.
				contentScrollView.setBackgroundResource(R.drawable.main_bg_xxhdpi);
				watermark.setVisibility(View.VISIBLE);
				achievementList.setVisibility(View.GONE);

				// The 500 ms delay gives the restyled views time to lay out and draw before
				// captureView reads them.
				messageHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						screenshotBitmap = ShareUtils.captureView(contentScrollView, false);
						new ShareImageTask("temp.png").execute();
					}
				}, 500);
				break;
		}
	}


	private class BigDataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-inflates the content so all view fields are rebound, then starts the same async
			// load as onActivityCreated.
			if (intent.getAction().equals("afterLoginGetAllInfo_hstgc") && !isDestroyed()) {
				if (loadingHelper != null) {
					loadingHelper.show();
				}
				resetScrollContent();
				BigDataManager.getInstance().loadUserDataAsync(getActivity(), messageHandler, 1, initialWhat);
			}
		}
	}

	/**
	 * Takes screenshotBitmap, writes it to dataDirPath plus fileName, compresses it in the
	 * background, then builds the share payload on the main thread.
	 */
	public class ShareImageTask extends AsyncTask<Void, Void, String> {

		private String fileName;

		public ShareImageTask(String fileName) {
			this.fileName = fileName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The saved file is compressed with arguments 1080 and 70, and the resulting path is
			// decoded back into screenshotBitmap, replacing the raw capture.
			BitmapUtil.saveBitmap(getActivity(), screenshotBitmap, ServerUrls.dataDirPath, fileName);
			String path = BitmapUtil.compressImage(getActivity(), ServerUrls.dataDirPath + fileName, 1080, 70, false);
			screenshotBitmap = BitmapFactory.decodeFile(path);
			return "";

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The title combines the btg text before '#' with userData's rank.
			String title = SessionState.userProfile.getInformation().getBtg().split("#")[0] + "的炉石成就超过" + userData.getRank() + "%的玩家，快来【随身炉石传说】和我一战！";
			ShareInfo shareInfo = new ShareInfo();
			shareInfo.title = title;
			shareInfo.webUrl = "https://share.example/minisite/appsite";
			shareInfo.thumbnail = screenshotBitmap;
			// compressBitmap returns a scaled copy for the payload; a null result is reported
			// below as low memory.
			shareInfo.bitmap = ShareUtils.compressBitmap(screenshotBitmap, 15.0);
			// View styling is restored before the null check, so both outcomes leave the screen as
			// it was.
			achievementList.setVisibility(View.VISIBLE);
			watermark.setVisibility(View.GONE);
			contentScrollView.setBackgroundResource(R.color.translucent_background);
			if (shareInfo.bitmap == null) {
				Toast.makeText(getActivity(), "内存不足，请稍后再试", Toast.LENGTH_LONG).show();
				shareButton.setClickable(true);
				BitmapUtil.recycle(screenshotBitmap);
				return;
			}

			// Only onShareDone re-enables the button, recycles the bitmap and deletes the temp
			// file.
			ShareDialog.show(getActivity(), shareInfo, new ShareCallback() {
				@Override
				public void onShareDone() {
					shareButton.setClickable(true);
					BitmapUtil.recycle(screenshotBitmap);
					FileUtils.deleteFile(ServerUrls.dataDirPath + fileName);
				}
			}, shareMenuListener);

		}
	}

	/**
	 * Runs the blocking load on a worker thread; messageHandler delivers results on the thread
	 * that created it.
	 */
	private class RefreshDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			BigDataManager.getInstance().loadUserData(getActivity(), messageHandler, 1, initialWhat);
			return null;
		}


		@Override
		protected void onPostExecute(String[] result) {
			refreshLayout.onRefreshComplete();
			super.onPostExecute(result);
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs only on RESULT_OK from the chooser; it rereads the cache and rebuilds only the grid
		// and its background, with the last item shown.
		if (resultCode == Activity.RESULT_OK) {
			uid = SessionState.userProfile.information.getUid();
			userData = UserBigDataDao.getInstance().loadUserBigData(getActivity(), uid);

			achievementAdapter = new AchievementGridAdapter(BigDataManager.getInstance().filterAchievements(userData.getAchievement(), userData.getAc_list()), getActivity());
			achievementAdapter.setShowLastItem(true);
			gridView.setAdapter(achievementAdapter);

			updateAchievementBackground(userData);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only grid clicks act: the current record goes to ChooseBigDataActivity with request code
		// 0, and its result comes back in onActivityResult.
		if (parent instanceof GridView)//成就选中后跳转选择界面
		{
			Intent intent = new Intent(getActivity(), ChooseBigDataActivity.class);
			intent.putExtra("urBigData", userData);
			startActivityForResult(intent, 0);
			AnalyticsTracker.trackEvent2("P2_click_成就编辑");
		} else if (parent instanceof ListView) {
			// list items have no click action
		}
	}

	@Override
	public void onResume() {
		// Logs a page-view event each time the fragment resumes.
		AnalyticsTracker.trackEvent2("P2_page_大数据");
		super.onResume();
	}
}
