/*
 * Shows a paged, pull-to-refresh list of videos for one column alias, fetched over HTTP and
 * mirrored into the SQLite "video" table so the last list can still be shown when the network
 * fails. onActivityCreated takes the URL prefix and database from the parent
 * VideoMainBaseFragment, wires the click and refresh listeners, and starts loadFirstPage. The HTTP
 * callbacks hand their results to the handler, and the message's what code picks the path. Code 4
 * replaces the cached rows with page one, 0 appends a later page, 1 falls back to the cached rows,
 * and 3 undoes a failed page step. parseVideoList both fills videoList and saves each new row, and
 * the adapter shares that same list.
 */
package com.netease.hearthstoneapp.video.videomodel;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.config.ServerUrls;
import app.database.StatisticsHelper;
import app.config.loading.LoadingIndicator;
import app.util2.DateUtils;
import app.util2.NetUtils;
import app.util2.Toaster;
import app.util2.ViewUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.video.VideoHelper;
import com.netease.hearthstoneapp.video.VideoMainBaseFragment;
import com.netease.hearthstoneapp.video.bean.VideoMovieNew;
import com.netease.hearthstoneapp.video.bean.VideoType;
import com.netease.hearthstoneapp.video.videomodel.adapter.VideoMovieAdapter;
import com.netease.ssapp.resource.adview.HomePageBanner;
import com.netease.ssapp.resource.adview.HomePageData;
import com.netease.ssapp.resource.adview.ItemClickListener;
import com.netease.ssapp.resource.adview.ViewReadyListener;
import com.netease.ssapp.resource.adview.AdClickHandler;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ne.sh.utils.commom.base.NeFragment;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the banner callbacks: onViewReady adds the banner as a list header, and onItemClick2
 * receives taps on its items.
 */
public class FragmentMenuVideoMovie extends NeFragment implements ItemClickListener, ViewReadyListener {
	
	/** 数据 */
	private PullToRefreshListView refreshListView; 	/* ListView刷新控件 */
	private SQLiteDatabase database; 				/* SQLite数据库 */
	private ListView listView;						/* ListView控件 */
	private VideoMovieAdapter adapter;				/* 视频列表适配器 */
	/**
	 * The adapter holds this same list object, so the handler clears and refills it in place
	 * rather than replacing it.
	 */
	private List<VideoMovieNew> videoList = new ArrayList<VideoMovieNew>();	/* 视频列表数据 */
	private VideoType videoType;					/* 视频类型 */
	private int videoIndex; 
	/**
	 * Stays 0 until a page has been parsed, so a pull-up before any successful load finds
	 * currentPage >= totalPages and reports no more data.
	 */
	private int totalPages = 0; /* 总分页数 */
	/**
	 * One-based page number appended to the end of baseUrl for each request.
	 */
	private int currentPage = 1;
	private int pageSize = 20;
	/**
	 * Holds a "*" placeholder that is replaced with the column alias at request time, and ends
	 * with "p=" so the page number can be appended.
	 */
	private String baseUrl = ""; /* 请求列表的路径 */
	private String channelParam = "";
	
	/** 广告栏 */
	private boolean hasHeader; /* 是否有广告栏 */
	
	/** 统计数据 */
	private SQLiteDatabase cacheDb; 
	private Map<String, VideoMovieNew> videoMap;
	
	/** 绑定控件 */
	private TextView errorTitle;
	private LinearLayout errorLayout;
	private LoadingIndicator loadingView;
	
	/** 防止点击视频过快 */
	private long lastClickTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// The arguments bundle must carry "videoType" and "videoIndex"; a fragment created without
		// arguments fails here on the null bundle.
		videoType = (VideoType) bundle.getSerializable("videoType");
		videoIndex = bundle.getInt("videoIndex");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/** 绑定控件，并且设置样式 */
		View view = inflater.inflate(R.layout.menu_video_movie, container, false);
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_menu_video_movie);
		errorLayout = (LinearLayout) view.findViewById(R.id.error_layout_top);
		errorTitle = (TextView) view.findViewById(R.id.error_layout_title);
		errorTitle.setText(R.string.error_video);

		loadingView = new LoadingIndicator(view);
		return view;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		/** 得到数据 */
		channelParam = ((VideoMainBaseFragment)getParentFragment()).extraParam;
		database = ((VideoMainBaseFragment)getParentFragment()).db;
		// For example, with column alias X and page 3 the request becomes liveUrl +
		// "columnAlias=X&pageSize=20&p=3".
		baseUrl = ((VideoMainBaseFragment)getParentFragment()).liveUrl + "columnAlias=*&pageSize=" + pageSize + "&p=";
		hasHeader = false;
		refreshListView.setPullRefreshEnabled(true);
		// Further pages load when the list is scrolled to its end, not by a pull-up gesture.
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		
		/** 初始化ListView */
		listView = refreshListView.getRefreshableView();
		setupListView(listView);
		cacheDb = StatisticsHelper.getDatabase(getActivity());
		videoMap = new HashMap<String, VideoMovieNew>();
		
		// The banner is built only on the first tab and only when showLive is false; once its view
		// is ready it calls onViewReady, which inserts it as a header.
		if (!VideoMainBaseFragment.showLive && videoIndex == 0) {
			/** 广告栏 */
			new HomePageBanner(getActivity(), R.drawable.main_image_bg_defult, R.drawable.main_image_bg_defult,
					R.drawable.main_image_bg_defult, ServerUrls.scrollJsonUrl,
					FragmentMenuVideoMovie.this, 2, 1, false, "vedio", true)
			.setItemClickListener(this);
		}
		
		/** 处理点击事件 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 防止点击太快
				if (System.currentTimeMillis() - lastClickTime > 1000) {
					// The banner header takes list position 0. With a banner, tapping the third
					// visible video (position 3) therefore reads videoList index 2.
					if (hasHeader) {
						position--;
					}
					// The time is recorded only for accepted taps, so every tap within one second
					// of the last accepted one is ignored.
					lastClickTime = System.currentTimeMillis();
					// Rejects the header itself (position -1 after the shift) and any footer row
					// past the data.
					if (position >= 0 && position < videoList.size()) {
						VideoMovieNew videoMovieNew = videoList.get(position);
						VideoHelper.incrementHot(adapter, videoMovieNew);
						VideoDetailActivity.startVideoDetail(getActivity(), videoMovieNew);
					}
				}
			}
		});
		
		/** 刷新控件 */
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// For example, with totalPages 3 and currentPage 3 there is nothing left, so
				// loading stops and the footer shows that no more data exists.
				if (currentPage >= totalPages) {
					refreshListView.onPullUpRefreshComplete();
					refreshListView.setHasMoreData(false);
				} else {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The page number is advanced before the request; message 3 steps it back on
					// failure so the next scroll asks for the same page again.
					currentPage++;
					NetUtils.get(baseUrl.replace("*", videoType.getColumnAlias()) + currentPage,
							new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							String value = new String(responseBody);
							if (NetUtils.isValid(value)) {
								Message msg = handler.obtainMessage(0);
								msg.obj = value;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(3);
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							handler.sendEmptyMessage(3);
						}
					});
				}				
			}
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resets paging and turns scroll loading back on, since the offline fallback
				// (message 1) turns it off.
				currentPage = 1;
				totalPages = 0;
				refreshListView.setScrollLoadEnabled(true);
				loadFirstPage();
			}
		});
		// If the view is rebuilt while this instance still holds its adapter, the existing list is
		// reattached instead of being fetched again.
		if (adapter == null) {
			loadingView.show();
			loadFirstPage();
		} else {
			listView.setAdapter(adapter);
			if (adapter.getCount() == 0) {
				errorLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/** 加载第一页 */
	private void loadFirstPage() {
		errorLayout.setVisibility(View.GONE);
		NetUtils.get(baseUrl.replace("*", videoType.getColumnAlias()) + currentPage,
				new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				refreshListView.onPullDownRefreshComplete();
				// Both a failed request and an invalid body end in message 1, which shows the
				// cached rows instead.
				handler.sendEmptyMessage(1);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = new String(responseBody);
				if (NetUtils.isValid(content)) {
					// Code 4, not 0, so the handler deletes the cached rows for this column before
					// parsing page one.
					Message msg = handler.obtainMessage(4);
					msg.obj = content;
					handler.sendMessage(msg);
				} else {
					refreshListView.onPullDownRefreshComplete();
					handler.sendEmptyMessage(1);
				}
			}
		});
	}
	
	/** 根据json解析视频列表 */
	private void parseVideoList(String value) {
		try {
			ArrayList<String> publishList = new ArrayList<String>();
			StringBuilder ids = new StringBuilder();
			JSONObject json = new JSONObject(value);
			// totalPages is refreshed from every page response, so a change in the server's total
			// takes effect on the next pull-up.
			totalPages = json.getInt("totalPage");
			JSONArray videos = json.getJSONArray("articles");
			for (int i = 0; i < videos.length(); i++) {
				JSONObject me = (JSONObject) videos.opt(i);
				String id = me.getString("id");
				
				// Articles already stored under the same id, type "0" and column alias are
				// skipped. This drops any article that an earlier page of this refresh already
				// saved.
				Cursor cursor = database.query("video", null,
						" _id = ? and type = ? and columnAlias = ? ",
						new String[]{ id, "0", videoType.getColumnAlias() }, null, null, null);
				if (cursor.getCount() <= 0) {
					VideoMovieNew videoMovieNew = new VideoMovieNew();
					// The last argument is false only for the final article of the page.
					VideoHelper.addVideoToList(cacheDb, id, videoMovieNew, publishList, ids, videoMap, i < videos.length() - 1);
					// publishTime is read as epoch milliseconds and shown as month-day, for
					// example "03-07".
					String createTime = DateUtils.formatDate(new Date(Long.valueOf(me.getString("publishTime")).longValue()), "MM-dd");
					String columnAlias = videoType.getColumnAlias();
					ContentValues values = new ContentValues();
					VideoHelper.parseAndSaveMovie(database, videoMovieNew,
							values, me, "0", createTime, columnAlias);	
					videoList.add(videoMovieNew);
				}
				cursor.close();
			}
			// An empty page shows the error layout, even when it is a later page appended below
			// existing rows.
			if (videos.length() == 0) {
				errorLayout.setVisibility(View.VISIBLE);
			}
			// Runs once, after every new article's id has been collected, so play statistics are
			// requested for the whole page together.
			VideoHelper.loadPlayStatistics(cacheDb, ids.toString(), publishList, videoMap, adapter, "hstgc");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/** ListView的常量设置 */
	private void setupListView(ListView listView) {
		listView.setCacheColorHint(getResources().getColor(R.color.transparent));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		listView.setLayoutParams(params);
		listView.setDivider(null);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setPadding(0, ViewUtils.dpToPx(8.0F), 0, 0);
		listView.setClipToPadding(false);
		listView.setClipChildren(false);
		listView.setSelector(R.color.transparent);
		listView.setVerticalScrollBarEnabled(false);
	}
	
	/** 广告库的消息 */
	@Override
	public void onItemClick2(int position, HomePageData mHomePageData) {
		if (mHomePageData != null) {
			try {
				AdClickHandler.handleClick(getActivity(), position, mHomePageData);
			} catch (final Exception e) {
			}
		}
	}
	
	@Override
	public void onViewReady(View res) {
		if (listView != null && res != null) {
			// This flag makes the list click listener shift positions by one to skip the header.
			hasHeader = true;
			res.setPadding(0, 0, 0, ViewUtils.dpToPx(6.0F));
			listView.addHeaderView(res);
			/**最上方的提示框下移*/
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) errorLayout.getLayoutParams();
			// Moves the error layout 100dp down so it sits below the banner rather than behind it.
			params.topMargin =	ViewUtils.dpToPx(100.0F);
			errorLayout.setLayoutParams(params);
		}
	}
	
	/** 定义Handler */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 向下加载更多数据
				if (refreshListView != null) {
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
					refreshListView.setHasMoreData(true);
				}
				parseVideoList((String) msg.obj);
				// The adapter may still be missing if no first page ever arrived. It is created
				// only while an activity is attached, because the constructor needs one.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else if (getActivity() != null) {
					adapter = new VideoMovieAdapter(videoList, getActivity());
					listView.setAdapter(adapter);
				}
				loadingView.hide();
				break;
			case 1: // 网络异常，读取数据库
				// Offline results cannot be paged, so scroll loading stays off until a pull-down
				// turns it back on.
				refreshListView.setScrollLoadEnabled(false);
				videoList.clear();
				loadingView.hide();
				Cursor cursor = database.query("video", null, " type = ? and columnAlias = ? ",
					new String[]{"0", videoType.getColumnAlias()}, null, null, null);
				// Rebuilds the list from every cached row of this column and attaches each row's
				// hot count from the statistics database.
				while (cursor.moveToNext()) {
					VideoMovieNew videoMovieNew = new VideoMovieNew();
					VideoHelper.readMovieFromCursor(videoMovieNew, cursor);
					VideoHelper.loadHotFromDatabase(cacheDb, videoMovieNew.getId(), videoMovieNew);
					videoList.add(videoMovieNew);
				}
				if (cursor.getCount() == 0) {
					errorLayout.setVisibility(View.VISIBLE);
				}
				cursor.close();
				// A new adapter is created over the refilled list, replacing any earlier one.
				adapter = new VideoMovieAdapter(videoList, getActivity());
				listView.setAdapter(adapter);
				Toaster.showResource(getActivity(), R.string.net_error_refresh);
				break;
			case 2: // 请求数据成功，更新数据库
				videoList.clear();
				database.delete("video", "type = ? and columnAlias = ?",
						new String[]{"0", videoType.getColumnAlias()});
				Message message = handler.obtainMessage(0);
				message.obj = (String) msg.obj;
				handler.sendMessage(message);
				break;
			case 3: // 向下加载更多数据
				// 加载数据失败
				currentPage--;
				refreshListView.onPullUpRefreshComplete();
				break;
			case 4: // 第一页加载成功，替换缓存数据
				// Deleting first matters: otherwise the duplicate check in parseVideoList would
				// find every first-page article already cached and add none of them.
				database.delete("video", "type = ? and columnAlias = ?",
						new String[]{"0", videoType.getColumnAlias()});
				if (refreshListView != null) {
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
					refreshListView.setHasMoreData(true);
				}
				// Cleared in place so that an existing adapter, which holds this list, shows the
				// new contents after notifyDataSetChanged.
				videoList.clear();
				if (adapter == null) {
					adapter = new VideoMovieAdapter(videoList, getActivity());
					listView.setAdapter(adapter);
				}
				parseVideoList((String) msg.obj);
				adapter.notifyDataSetChanged();
				loadingView.hide();
				break;

			default:
				break;
			}
		}
	};
}
