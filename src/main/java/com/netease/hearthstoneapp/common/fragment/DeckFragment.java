/*
 * Shows a paged, filterable list of decks fetched from the social API, with four dropdown panels
 * (class, format, sort order, tag) that each set one shared query field and then reload the first
 * page. onActivityCreated builds the filter panels before initViews, because initViews reads their
 * panel views and item lists to restore saved selections. loadDecks builds the request from the
 * shared filter fields and page counter. parseDecks appends the results to the decks list that
 * backs the adapter, and saves the server's reported selection and first page to PrefStore.
 * Without a connection, initViews restores filters and decks from those saved values instead of
 * requesting, and a login broadcast unlocks the integrity sort and reloads.
 */
package com.netease.hearthstoneapp.common.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.config.login.LoginStatus;
import app.config.login.SocialApi;
import app.config.loading.LoadingIndicator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.deck.activity.DeckDetailActivity;
import com.netease.hearthstoneapp.deck.activity.DeckSearchActivity;
import com.netease.hearthstoneapp.deck.activity.MyGameDeckActivity;
import com.netease.hearthstoneapp.deck.adapter.ClassFilterAdapter;
import com.netease.hearthstoneapp.deck.adapter.DeckListAdapter;
import com.netease.hearthstoneapp.deck.bean.DeckSummary;
import com.netease.hearthstoneapp.deck.bean.Decks;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import app.util2.AnalyticsTracker;
import app.util2.NetUtils;
import app.util2.PrefStore;
import app.util2.Toaster;
import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import ne.sh.utils.commom.base.NeFragment;
import ne.sh.utils.view.CustomerTextView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeckFragment extends NeFragment implements View.OnClickListener {

	/**
	 * 当前页数
	 */
	private int page = 1;
	/**
	 * 每页显示条数
	 */
	private int pageSize = 20;
	/**
	 * 总数
	 */
	private int totalCount = 0;
	/**
	 * 职业
	 */
	private String classId = "";
	/**
	 * 模式
	 */
	private String format = "";
	/**
	 * 排序方式
	 */
	private String orderType = "time";
	/**
	 * 标签
	 */
	private String tags = "";

	/**
	 * Order matters: entry i corresponds to grid item i built in initClassFilter, and
	 * getClassIndex returns these positions. The empty first entry is the all-classes choice.
	 */
	private String[] classIds = { "", "2", "3", "4", "5", "6", "7", "8", "9",
			"10", "14" };
	/**
	 * Positions match formatItems (all, standard, wild, classic); the empty first entry requests
	 * all modes.
	 */
	private String[] formats = { "","standard", "wild", "classic" };
	/**
	 * Positions match orderTypeItems; the first entry is also the initial orderType.
	 */
	private String[] orderTypes = { "time", "hot", "mana", "integrity" };

	private LinearLayout classIdLayout;
	private LinearLayout formatLayout;
	private LinearLayout orderTypeLayout;
	private FrameLayout tagsLayout;
	private LinearLayout tagsContent;
	private TextView tagsErrorText;

	private LinearLayout classIdItem;
	private LinearLayout formatItem;
	private LinearLayout orderTypeItem;
	private LinearLayout tagsTypeItem;

	private LinearLayout integrityLayout;
	private ImageView integrityImage;
	private TextView integrityText;

	private TextView classIdText;
	private TextView formatText;
	private TextView orderTypeText;
	private TextView tagsTypeText;

	private ClassFilterAdapter classGridAdapter;
	private DeckListAdapter deckAdapter;
	private List<DeckSummary> classItems;
	/**
	 * Filled in initViews in the same header order as filterTexts, so hideFilterPanels can reset
	 * all four headers with one loop each.
	 */
	private List<LinearLayout> filterLayouts;
	private List<TextView> filterTexts;
	private List<Decks> decks;
	/**
	 * Rebuilt by each loadTags call; the first view is the all-tags entry, because that label is
	 * added to the tag list before the server's tags.
	 */
	private List<TextView> tagViews;
	private List<LinearLayout> formatItems;
	private List<LinearLayout> orderTypeItems;

	/**
	 * Holds the format the user last picked by hand; only this filter is restored on an online
	 * start.
	 */
	private final String formatRecordKey = "deck_filter_format_record_flag";
	/**
	 * These keys hold what parseDecks last saved from a response, and the offline branch of
	 * initViews reads them back; the code treats the value "-1" as nothing saved.
	 */
	private final String decksListKey = "deck_cache_decks_list_record_flag";

	private final String classIdKey = "deck_cache_class_id_record_flag";
	private final String formatKey = "deck_cache_format_record_flag";
	private final String orderKey = "deck_cache_order_record_flag";
	private final String tagsKey = "deck_cache_tags_record_flag";

	private LoginReceiver loginReceiver;
	private String networkErrorMessage = "无法连接网络，请检查网络后重新尝试";
	private PullToRefreshListView pullRefreshListView;
	private ListView listView;

	private LoadingIndicator pageLoader;
	private LinearLayout errorLayout;

	private View rootView;

	public static final String FROM_DECK_FRAGMENT = "FROM_DECK_FRAGMENT";

	/**
	 * Returns the filter bar to its idle state: all four headers deselected, all header texts
	 * given the normal shadow colour, and all four panels hidden. Every filter choice calls this
	 * before reloading, and onClick calls it before opening a panel, so at most one panel is open
	 * at a time.
	 */
	private void hideFilterPanels() {
		for (LinearLayout item : filterLayouts) {
			item.setSelected(false);
		}

		for (TextView textView : filterTexts) {
			textView.setShadowLayer(
					25,
					0,
					2,
					getResources().getColor(
							R.color.deck_filter_class_text_normal_color));
		}

		classIdLayout.setVisibility(View.GONE);
		formatLayout.setVisibility(View.GONE);
		orderTypeLayout.setVisibility(View.GONE);
		tagsLayout.setVisibility(View.GONE);
	}

	/**
	 * Maps a class id to its display label by its position in classIds. For example, "4" matches
	 * classIds[3] and returns that entry's label, while any id not in the array returns the
	 * unknown label. classId must not be null.
	 */
	private String getClassName(String classId) {
		if (classId.equals(classIds[0])) {
			return "全部职业";
		} else if (classId.equals(classIds[1])) {
			return "德鲁伊";
		} else if (classId.equals(classIds[2])) {
			return "猎人";
		} else if (classId.equals(classIds[3])) {
			return "法师";
		} else if (classId.equals(classIds[4])) {
			return "圣骑士";
		} else if (classId.equals(classIds[5])) {
			return "牧师";
		} else if (classId.equals(classIds[6])) {
			return "潜行者";
		} else if (classId.equals(classIds[7])) {
			return "萨满祭司";
		} else if (classId.equals(classIds[8])) {
			return "术士";
		} else if (classId.equals(classIds[9])) {
			return "战士";
		} else if (classId.equals(classIds[10])) {
			return "恶魔猎手";
		} else {
			return "未知";
		}
	}

	/**
	 * Returns the position of classId in classIds, for example "14" gives 10. An unrecognised id
	 * falls back to 0, so restoring an unexpected cached id selects the all-classes grid item
	 * instead of indexing past the list.
	 */
	private int getClassIndex(String classId) {
		if (classId.equals(classIds[0])) {
			return 0;
		} else if (classId.equals(classIds[1])) {
			return 1;
		} else if (classId.equals(classIds[2])) {
			return 2;
		} else if (classId.equals(classIds[3])) {
			return 3;
		} else if (classId.equals(classIds[4])) {
			return 4;
		} else if (classId.equals(classIds[5])) {
			return 5;
		} else if (classId.equals(classIds[6])) {
			return 6;
		} else if (classId.equals(classIds[7])) {
			return 7;
		} else if (classId.equals(classIds[8])) {
			return 8;
		} else if (classId.equals(classIds[9])) {
			return 9;
		} else if (classId.equals(classIds[10])) {
			return 10;
		} else {
			return 0;
		}
	}

	private String getTagsUrl() {
		return SocialApi.baseUrl + "tags";
	}

	/**
	 * Fetches one page for the current filters. With refresh set it restarts at page 1, and scroll
	 * loading stays off until the response decides whether more pages exist. Without refresh it
	 * requests the next page and appends to it. Both callbacks update the same decks list and
	 * adapter and stop the loading and refresh indicators.
	 */
	private void loadDecks(final boolean refresh) {
		if (refresh) {
			page = 1;
			pullRefreshListView.setScrollLoadEnabled(false);
		} else {
			// Raised before the request so buildDecksUrl sends the next page number; onFailure
			// lowers it again.
			page++;
			pullRefreshListView.setScrollLoadEnabled(true);
		}

		NetUtils.get(buildDecksUrl(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// A.负责解析出当前环境（职业、模式）等
				// B.解析牌组数据
				String json = new String(responseBody);

				if (refresh) {
					// Clearing only once the response arrives keeps the current rows on screen
					// while the request is in flight.
					decks.clear();
				}

				// parseDecks appends to decks and updates totalCount; on a JSON error it appends
				// nothing and totalCount keeps its old value.
				parseDecks(json);
				deckAdapter.changeData(decks);

				// 当网络数据和缓存数据都没有任何数据的时候，展现默认没有网络连接的样式
				if (decks.size() == 0) {
					errorLayout.setVisibility(View.VISIBLE);
				} else {
					errorLayout.setVisibility(View.GONE);
					if (refresh) {
						// 如果是刷新模式，则需要将数据移动到最上面
						listView.setSelection(0);
					}
				}

				// Both completion calls run whichever gesture started the request, so neither
				// indicator is left spinning.
				pageLoader.hide();
				pullRefreshListView.onPullDownRefreshComplete();
				pullRefreshListView.onPullUpRefreshComplete();

				// 判断点击加载更多的时候，不在产生请求
				if (page >= totalCount) {
					pullRefreshListView.setHasMoreData(false);
				} else {
					pullRefreshListView.setScrollLoadEnabled(true);
					pullRefreshListView.setHasMoreData(true);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failed load-more restores page so the next attempt asks for the same page
				// again. A failed refresh empties the list, which then shows the error layout.
				if (!refresh) {
					page--;
				} else {
					decks.clear();
				}

				deckAdapter.changeData(decks);

				if (decks.size() == 0) {
					errorLayout.setVisibility(View.VISIBLE);
				} else {
					errorLayout.setVisibility(View.GONE);
				}

				pageLoader.hide();
				pullRefreshListView.onPullDownRefreshComplete();
				pullRefreshListView.onPullUpRefreshComplete();

				Toaster.showResource(getActivity(), R.string.net_error_refresh);
			}
		});
	}

	/**
	 * Builds the list request from the shared fields, for example page 2 with defaults gives
	 * list?page=2&pagesize=20&class_id=&format=&order_type=time&tags= after the base URL. Empty
	 * filters still send their key with an empty value, and format is trimmed before it is
	 * appended.
	 */
	private String buildDecksUrl() {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(SocialApi.baseUrl).append("list?");
		urlBuilder.append("page").append("=").append(page);
		urlBuilder.append("&");
		urlBuilder.append("pagesize").append("=").append(pageSize);
		urlBuilder.append("&");
		urlBuilder.append("class_id").append("=").append(classId);
		urlBuilder.append("&");
		urlBuilder.append("format").append("=").append(format.trim());
		urlBuilder.append("&");
		urlBuilder.append("order_type").append("=").append(orderType);
		urlBuilder.append("&");
		urlBuilder.append("tags").append("=").append(tags);

		// The session id is appended only while logged in; otherwise the request carries no
		// session.
		if (LoginStatus.isLoggedIn()) {
			if (LoginStatus.isLoggedIn()) {
				urlBuilder.append("&");
				urlBuilder.append("sessionid").append("=");
				urlBuilder.append(LoginStatus.getSessionId());
			}
		}
		return urlBuilder.toString();
	}

	/**
	 * Maps a format value to its label by position in formats; any value outside the array gets
	 * the unknown label.
	 */
	private String getFormatName(String format) {
		if (format.equals(formats[0])) {
			return "全部模式";
		} else if (format.equals(formats[1])) {
			return "标准模式";
		} else if (format.equals(formats[2])) {
			return "狂野模式";
		} else if (format.equals(formats[3])) {
			return "经典模式";
		} else {
			return "未知";
		}
	}

	/**
	 * Maps a sort value to its label by position in orderTypes; any value outside the array gets
	 * the unknown label.
	 */
	private String getOrderTypeName(String orderType) {
		if (orderType.equals(orderTypes[0])) {
			return "最新发布";
		} else if (orderType.equals(orderTypes[1])) {
			return "人气最高";
		} else if (orderType.equals(orderTypes[2])) {
			return "造价最低";
		} else if (orderType.equals(orderTypes[3])) {
			return "完整度";
		} else {
			return "未知";
		}
	}

	/**
	 * Registers on the hosting activity for the login-complete action. onDestroyView unregisters
	 * it from the same activity.
	 */
	private void registerLoginReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("afterLoginGetAllInfo_hstgc");
		loginReceiver = new LoginReceiver();
		getActivity().registerReceiver(loginReceiver, intentFilter);
	}

	/**
	 * 解析数据
	 * 
	 * @param json
	 */
	@SuppressWarnings("unchecked")
	private void parseDecks(String json) {
		// Reads the response in two steps: first the total and the selection the server reports,
		// which it saves for offline restore, then the decks array, which it appends to decks.
		// Each field is read before decks are appended, so a missing field stops the parse before
		// anything is added.
		try {
			/*
			 * 解析数据 <br>（1）第一步，解析Header，然后设置总数目 <br>（2）第二步，解析Body,然后加载数据
			 */
			JSONObject jsonHeaderObject = new JSONObject(json);
			// getInt throws when "total" is missing or not a number; the catch below then leaves
			// decks unchanged.
			totalCount = jsonHeaderObject.getInt("total");

			// 第一步，获取解析到的各种相关信息
			JSONObject selectJsonObject = jsonHeaderObject.getJSONObject("select");
			// Saving an empty string instead of skipping the write replaces any earlier class, so
			// a later offline start falls back to all classes.
			if (!selectJsonObject.has("class_id")) {
				PrefStore.putString(classIdKey, "");
			} else {
				PrefStore.putString(classIdKey,
						selectJsonObject.optString("class_id"));
			}

			// optString yields an empty string for a missing key, so format and order are always
			// overwritten.
			PrefStore.putString(formatKey, selectJsonObject.optString("format"));

			PrefStore.putString(orderKey,
					selectJsonObject.optString("order_type"));

			if (!selectJsonObject.has("tags")) {
				PrefStore.putString(tagsKey, "");
			} else {
				PrefStore.putString(tagsKey,
						selectJsonObject.optString("tags"));
			}

			// 第二步，加载牌组数据
			JSONArray jsonArray = jsonHeaderObject.getJSONArray("decks");
			// The array is turned back into text so the same string can be cached and then handed
			// to Gson.
			String cacheJson = jsonArray.toString();

			// 只有加载第一页时才缓存数据
			if (page == 1) {
				PrefStore.putString(decksListKey, cacheJson);
			}

			List<Decks> tempdecks = (List<Decks>) new Gson().fromJson(cacheJson,
					new TypeToken<List<Decks>>() {
					}.getType());

			// Appends without clearing; on refresh, loadDecks has already cleared the list before
			// this call.
			decks.addAll(tempdecks);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initTagViews() {
		tagsLayout = (FrameLayout) rootView
				.findViewById(R.id.deck_filter_tags_layout);
		tagsContent = (LinearLayout) rootView
				.findViewById(R.id.deck_filter_tags_layout_content);
		tagsErrorText = (TextView) rootView
				.findViewById(R.id.deck_filter_tags_layout_error_text);

		tagViews = new ArrayList<TextView>();
	}

	/**
	 * Wires the title bar, filter headers, list and refresh gestures, then either loads online or
	 * restores from cache. It must run after the init methods for the four panels:
	 * hideFilterPanels uses their panel views, and the restore code indexes classItems,
	 * formatItems and orderTypeItems.
	 */
	private void initViews() {
		TextView leftView = (TextView) rootView
				.findViewById(R.id.mian_title_bar_left_view);
		leftView.setBackgroundResource(R.drawable.icon_title_mydeck);
		leftView.setOnClickListener(this);
		// The left button gets a click handler but starts hidden.
		leftView.setVisibility(View.GONE);

		TextView titleView = (TextView) rootView
				.findViewById(R.id.main_title_bar_title);
		titleView.setBackgroundResource(R.drawable.bg_title_deck_logo);

		TextView rightView = (TextView) rootView
				.findViewById(R.id.mian_title_bar_right_view);
		rightView.setBackgroundResource(R.drawable.icon_title_search);
		rightView.setOnClickListener(this);
		
		filterLayouts = new ArrayList<LinearLayout>();

		classIdItem = (LinearLayout) rootView
				.findViewById(R.id.llyt_deck_filter_classId);
		classIdItem.setOnClickListener(this);
		filterLayouts.add(classIdItem);

		formatItem = (LinearLayout) rootView
				.findViewById(R.id.llyt_deck_filter_format);
		formatItem.setOnClickListener(this);
		filterLayouts.add(formatItem);

		orderTypeItem = (LinearLayout) rootView
				.findViewById(R.id.llyt_deck_filter_order_type);
		orderTypeItem.setOnClickListener(this);
		filterLayouts.add(orderTypeItem);

		tagsTypeItem = (LinearLayout) rootView
				.findViewById(R.id.llyt_deck_filter_tags_type);
		tagsTypeItem.setOnClickListener(this);
		filterLayouts.add(tagsTypeItem);

		filterTexts = new ArrayList<TextView>();
		classIdText = (TextView) rootView
				.findViewById(R.id.tv_deck_filter_classId);
		filterTexts.add(classIdText);

		formatText = (TextView) rootView
				.findViewById(R.id.tv_deck_filter_format);
		filterTexts.add(formatText);

		orderTypeText = (TextView) rootView
				.findViewById(R.id.tv_deck_filter_order_type);
		filterTexts.add(orderTypeText);

		tagsTypeText = (TextView) rootView
				.findViewById(R.id.tv_deck_filter_tags_type);
		filterTexts.add(tagsTypeText);

		hideFilterPanels();

		// The adapter receives this same list instance, and changeData is called after each change
		// to it.
		decks = new ArrayList<Decks>();
		deckAdapter = new DeckListAdapter(decks, getActivity());
		deckAdapter.setSource(FROM_DECK_FRAGMENT);

		pageLoader = new LoadingIndicator(rootView, true);
		errorLayout = (LinearLayout) rootView
				.findViewById(R.id.deck_error_layout);

		pullRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.lv_deck_list);

		// Pull-down refresh is on and pull-up is off. Scroll loading is turned on later by
		// loadDecks once a response shows that more pages exist.
		pullRefreshListView.setPullRefreshEnabled(true);
		pullRefreshListView.setPullLoadEnabled(false);
		pullRefreshListView.setScrollLoadEnabled(false);

		listView = pullRefreshListView.getRefreshableView();
		styleListView(listView);

		listView.setAdapter(deckAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes decks directly; this works because the list has no header
				// views.
				Decks deck = decks.get(position);
				AnalyticsTracker.trackEvent2("P3_click_套牌_" + deck.getName());
				DeckDetailActivity.startForResult(getActivity(), deck);
			}
		});

		pullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					/**
		             * 上拉刷新牌组列表时候产生事件
		             * @param refreshView
		             */
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadDecks(false);
					}

					/**
		             * 下拉刷新牌组列表时候产生事件
		             * @param refreshView
		             */
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Without a connection the pull-down indicator is stopped at once, so the
						// list does not stay in the refreshing state.
						if (!NetUtils.isNetworkConnected(rootView.getContext())) {
							pullRefreshListView.onPullDownRefreshComplete();
							Toaster.showText(rootView.getContext(),
									networkErrorMessage);
						} else {
							loadDecks(true);
						}
					}
				});

		// 缓存数据加载逻辑
		if (NetUtils.isNetworkConnected(getActivity())) {
			// "-1" means no format has been picked yet; an empty string is a valid pick meaning
			// all modes.
			if (!PrefStore.getString(formatRecordKey).equals("-1")) {
				format = PrefStore.getString(formatRecordKey);
				formatText.setText(getFormatName(format));

				for (LinearLayout item : formatItems) {
					item.setSelected(false);
				}

				if (format.equals(formats[0])) {// 全部模式下
					formatItems.get(0).setSelected(true);
				} else if (format.equals(formats[1])) {// 标准模式下
					formatItems.get(1).setSelected(true);
				} else if (format.equals(formats[2])) {// 狂野模式下
					formatItems.get(2).setSelected(true);
				} else if (format.equals(formats[3])) {// 经典模式下
					formatItems.get(3).setSelected(true);
				}
			}

			pageLoader.show();
			loadDecks(true);
		} else {
			// Offline start: restores class, format, order and tags from the selection parseDecks
			// last saved, then shows the cached first page.
			if (!PrefStore.getString(classIdKey).equals("-1")) {
				classId = PrefStore.getString(classIdKey);
				classIdText.setText(getClassName(classId));

				for (DeckSummary deckSummaryItem : classItems) {
					deckSummaryItem.setEnabled(false);
				}

				// getClassIndex falls back to 0, so an unknown cached id highlights the
				// all-classes item.
				classItems.get(getClassIndex(classId)).setEnabled(true);
				deckAdapter.changeData(decks);
			}

			if (!PrefStore.getString(formatKey).equals("-1")) {
				format = PrefStore.getString(formatKey);
				formatText.setText(getFormatName(format));

				for (LinearLayout item : formatItems) {
					item.setSelected(false);
				}

				if (format.equals(formats[0])) {
					formatItems.get(0).setSelected(true);
				} else if (format.equals(formats[1])) {
					formatItems.get(1).setSelected(true);
				} else if (format.equals(formats[2])) {
					formatItems.get(2).setSelected(true);
				} else if (format.equals(formats[3])) {
					formatItems.get(3).setSelected(true);
				}
			}

			// 取得上次排序方式的缓存
			if (!PrefStore.getString(orderKey).equals("-1")) {
				orderType = PrefStore.getString(orderKey);
				orderTypeText.setText(getOrderTypeName(orderType));

				for (LinearLayout item : orderTypeItems) {
					item.setSelected(false);
				}

				if (orderType.equals(orderTypes[0])) {
					orderTypeItems.get(0).setSelected(true);
				} else if (orderType.equals(orderTypes[1])) {
					orderTypeItems.get(1).setSelected(true);
				} else if (orderType.equals(orderTypes[2])) {
					orderTypeItems.get(2).setSelected(true);
				} else if (orderType.equals(orderTypes[3])) {
					orderTypeItems.get(3).setSelected(true);
				}
			}

			// 上次选择的标签
			if (!PrefStore.getString(tagsKey).equals("-1")) {
				tags = PrefStore.getString(tagsKey);
				// A blank tag filter shows the generic filter label instead of empty text.
				if (tags.trim().equals("")) {
					tagsTypeText.setText(R.string.filtrate);
				} else {
					tagsTypeText.setText(tags);
				}
			}

			/*
			 * 从缓存数据中取牌组数据
			 */
			String decksJSON = PrefStore.getString(decksListKey);
			// No cached list was ever saved, so the error layout stands in for the list.
			if (decksJSON.equals("-1")) {
				errorLayout.setVisibility(View.VISIBLE);
			} else {
				// 如果在缓存中读取到有数据，则加载TA
				@SuppressWarnings("unchecked")
				List<Decks> tempdecks = (List<Decks>) new Gson().fromJson(
						decksJSON, new TypeToken<List<Decks>>() {
						}.getType());

				// 先尝试缓存中读取，如果读取到的tempdecks为null，则表示为缓存不成功
				if (tempdecks != null) {
					if (tempdecks.size() == 0) {
						errorLayout.setVisibility(View.VISIBLE);
					} else {
						decks.addAll(tempdecks);
						deckAdapter.changeData(decks);
					}
				} else {
					errorLayout.setVisibility(View.VISIBLE);
				}
			}

			// The offline branch always ends with the network error toast, even when cached decks
			// are shown.
			Toaster.showResource(getActivity(), R.string.net_error_refresh);
		}
	}

	/**
	 * Builds the class grid from classIds in order. Each DeckSummary is used as a cell model: the
	 * label holds the class id, the tag holds the display name, the count holds a drawable
	 * resource id, and enabled marks the selected cell.
	 */
	private void initClassFilter() {
		classIdLayout = (LinearLayout) rootView
				.findViewById(R.id.deck_filter_classid_layout);

		classItems = new ArrayList<DeckSummary>();

		DeckSummary all = new DeckSummary();
		all.setLabel(classIds[0]);
		all.setTag(getClassName(classIds[0]));
		all.setCount(R.drawable.icon_deck_menu_all);
		// Matches the initial empty classId, so the all-classes cell starts selected.
		all.setEnabled(true);//默认选中
		classItems.add(all);

		DeckSummary dly = new DeckSummary();
		dly.setLabel(classIds[1]);
		dly.setTag(getClassName(classIds[1]));
		dly.setCount(R.drawable.icon_deck_menu_dly);
		classItems.add(dly);

		DeckSummary lr = new DeckSummary();
		lr.setLabel(classIds[2]);
		lr.setTag(getClassName(classIds[2]));
		lr.setCount(R.drawable.icon_deck_menu_lr);
		classItems.add(lr);

		DeckSummary fs = new DeckSummary();
		fs.setLabel(classIds[3]);
		fs.setTag(getClassName(classIds[3]));
		fs.setCount(R.drawable.icon_deck_menu_fs);
		classItems.add(fs);

		DeckSummary qs = new DeckSummary();
		qs.setLabel(classIds[4]);
		qs.setTag(getClassName(classIds[4]));
		qs.setCount(R.drawable.icon_deck_menu_qs);
		classItems.add(qs);

		DeckSummary ms = new DeckSummary();
		ms.setLabel(classIds[5]);
		ms.setTag(getClassName(classIds[5]));
		ms.setCount(R.drawable.icon_deck_menu_ms);
		classItems.add(ms);

		DeckSummary dz = new DeckSummary();
		dz.setLabel(classIds[6]);
		dz.setTag(getClassName(classIds[6]));
		dz.setCount(R.drawable.icon_deck_menu_dz);
		classItems.add(dz);

		DeckSummary sm = new DeckSummary();
		sm.setLabel(classIds[7]);
		sm.setTag(getClassName(classIds[7]));
		sm.setCount(R.drawable.icon_deck_menu_sm);
		classItems.add(sm);

		DeckSummary ss = new DeckSummary();
		ss.setLabel(classIds[8]);
		ss.setTag(getClassName(classIds[8]));
		ss.setCount(R.drawable.icon_deck_menu_ss);
		classItems.add(ss);

		DeckSummary zs = new DeckSummary();
		zs.setLabel(classIds[9]);
		zs.setTag(getClassName(classIds[9]));
		zs.setCount(R.drawable.icon_deck_menu_zs);
		classItems.add(zs);

		DeckSummary dh = new DeckSummary();
		dh.setLabel(classIds[10]);
		dh.setTag(getClassName(classIds[10]));
		dh.setCount(R.drawable.icon_deck_menu_dh);
		classItems.add(dh);

		GridView gv = (GridView) rootView
				.findViewById(R.id.gv_deck_filter_classid);
		classGridAdapter = new ClassFilterAdapter(classItems, getActivity());
		gv.setAdapter(classGridAdapter);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Offline taps only show a toast and leave the selection and classId unchanged.
				// Online, every cell is deselected before the tapped one is marked, so exactly one
				// cell is selected.
				if (NetUtils.isNetworkConnected(view.getContext())) {
					for (DeckSummary ds : classItems) {
						ds.setEnabled(false);
					}

					// 统计分析信息
					AnalyticsTracker.trackEvent2("P3_use_职业筛选");

					DeckSummary selectedItem = classItems.get(position);
					selectedItem.setEnabled(true);
					classGridAdapter.notifyDataSetChanged();

					classIdText.setText(selectedItem.getTag());
					// classId is updated before loadDecks, which reads it while building the URL.
					classId = selectedItem.getLabel();

					hideFilterPanels();
					pageLoader.show();
					loadDecks(true);
				} else {
					Toaster.showText(view.getContext(), networkErrorMessage);
				}
			}
		});
	}

	/**
	 * Wires the four format items. Each online tap selects only its own item, sets format from
	 * formats by the same position, closes the panels and reloads page 1. Offline taps only show a
	 * toast.
	 */
	private void initFormatFilter() {
		formatItems = new ArrayList<LinearLayout>();

		formatLayout = (LinearLayout) rootView
				.findViewById(R.id.deck_filter_format_layout);

		final LinearLayout all = (LinearLayout) rootView
				.findViewById(R.id.deck_filter_format_layout_item_all);
		final LinearLayout standard = (LinearLayout) rootView
				.findViewById(R.id.deck_filter_format_layout_item_standard);
		final LinearLayout wild = (LinearLayout) rootView
				.findViewById(R.id.deck_filter_format_layout_item_wild);
		final LinearLayout classic = (LinearLayout) rootView
				.findViewById(R.id.deck_filter_format_layout_item_classic);

		formatItems.add(all);
		formatItems.add(standard);
		formatItems.add(wild);
		formatItems.add(classic);

		// Matches the initial empty format, so the all-modes item starts selected.
		all.setSelected(true);

		all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (NetUtils.isNetworkConnected(view.getContext())) {
					all.setSelected(true);
					standard.setSelected(false);
					wild.setSelected(false);
					classic.setSelected(false);

					// 统计分析信息
					AnalyticsTracker.trackEvent2("P3_use_模式筛选");

					hideFilterPanels();
					format = formats[0];
					formatText.setText(getFormatName(format));

					pageLoader.show();
					loadDecks(true);

					// Saved after loadDecks has already built its URL; this value is read back
					// only on the next online start.
					PrefStore.putString(formatRecordKey, format);
				} else {
					Toaster.showText(rootView.getContext(), networkErrorMessage);
				}
			}
		});

		standard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (NetUtils.isNetworkConnected(view.getContext())) {
					all.setSelected(false);
					standard.setSelected(true);
					wild.setSelected(false);
					classic.setSelected(false);

					// 统计分析信息
					AnalyticsTracker.trackEvent2("P3_use_模式筛选");

					hideFilterPanels();
					format = formats[1];
					formatText.setText(getFormatName(format));

					pageLoader.show();
					loadDecks(true);

					PrefStore.putString(formatRecordKey, format);
				} else {
					Toaster.showText(rootView.getContext(), networkErrorMessage);
				}
			}
		});

		wild.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (NetUtils.isNetworkConnected(view.getContext())) {
					all.setSelected(false);
					standard.setSelected(false);
					wild.setSelected(true);
					classic.setSelected(false);

					// 统计分析信息
					AnalyticsTracker.trackEvent2("P3_use_模式筛选");

					hideFilterPanels();
					format = formats[2];
					formatText.setText(getFormatName(format));

					pageLoader.show();
					loadDecks(true);

					PrefStore.putString(formatRecordKey, format);
				} else {
					Toaster.showText(rootView.getContext(), networkErrorMessage);
				}
			}
		});

		classic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (NetUtils.isNetworkConnected(view.getContext())) {
					all.setSelected(false);
					standard.setSelected(false);
					wild.setSelected(false);
					classic.setSelected(true);

					// 统计分析信息
					AnalyticsTracker.trackEvent2("P3_use_模式筛选");

					hideFilterPanels();
					format = formats[3];
					formatText.setText(getFormatName(format));

					pageLoader.show();
					loadDecks(true);

					PrefStore.putString(formatRecordKey, format);
				} else {
					Toaster.showText(rootView.getContext(), networkErrorMessage);
				}
			}
		});
	}

	/**
	 * Wires the four sort items the same way as the format filter, except that no choice is saved.
	 * The integrity item is the fourth entry to match orderTypes[3], and it starts hidden.
	 */
	private void initOrderFilter() {
		orderTypeItems = new ArrayList<LinearLayout>();

		orderTypeLayout = (LinearLayout) rootView
				.findViewById(R.id.deck_filter_order_type_layout);

		final LinearLayout time = (LinearLayout) rootView
				.findViewById(R.id.deck_filter_order_type_layout_item_time);
		final LinearLayout hot = (LinearLayout) rootView
				.findViewById(R.id.deck_filter_order_type_layout_item_hot);
		final LinearLayout mana = (LinearLayout) rootView
				.findViewById(R.id.deck_filter_order_type_layout_item_mana);
		integrityLayout = (LinearLayout) rootView
				.findViewById(R.id.deck_filter_order_type_layout_item_integrity);
		integrityImage = (ImageView) rootView
				.findViewById(R.id.deck_filter_order_type_layout_item_integrity_img);
		integrityText = (TextView) rootView
				.findViewById(R.id.deck_filter_order_type_layout_item_integrity_text);

		// 默认是隐藏的
		integrityLayout.setVisibility(View.GONE);

		// The integrity item is enabled and fully opaque when logged in, and disabled at half
		// opacity otherwise; LoginReceiver switches it on after a login.
		LoginStatus loginStatus = null;
		if (!loginStatus.isLoggedIn()) {
			integrityLayout.setEnabled(false);
			integrityImage.setAlpha(0.5f);
			integrityText.setAlpha(0.5f);
		} else {
			integrityLayout.setEnabled(true);
			integrityImage.setAlpha(1f);
			integrityText.setAlpha(1f);
		}

		orderTypeItems.add(time);
		orderTypeItems.add(hot);
		orderTypeItems.add(mana);
		orderTypeItems.add(integrityLayout);

		time.setSelected(true);

		time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (NetUtils.isNetworkConnected(view.getContext())) {
					time.setSelected(true);
					hot.setSelected(false);
					mana.setSelected(false);
					integrityLayout.setSelected(false);

					// 统计分析信息
					AnalyticsTracker.trackEvent2("P3_use_排序筛选_最新发布");

					hideFilterPanels();
					orderType = orderTypes[0];
					orderTypeText.setText(getOrderTypeName(orderType));

					pageLoader.show();
					loadDecks(true);
				} else {
					Toaster.showText(rootView.getContext(), networkErrorMessage);
				}
			}
		});

		hot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (NetUtils.isNetworkConnected(view.getContext())) {
					time.setSelected(false);
					hot.setSelected(true);
					mana.setSelected(false);
					integrityLayout.setSelected(false);

					// 统计分析信息
					AnalyticsTracker.trackEvent2("P3_use_排序筛选_人气最高");

					hideFilterPanels();
					orderType = orderTypes[1];
					orderTypeText.setText(getOrderTypeName(orderType));

					pageLoader.show();
					loadDecks(true);
				} else {
					Toaster.showText(rootView.getContext(), networkErrorMessage);
				}
			}
		});

		mana.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (NetUtils.isNetworkConnected(view.getContext())) {
					time.setSelected(false);
					hot.setSelected(false);
					mana.setSelected(true);
					integrityLayout.setSelected(false);

					// 统计分析信息
					AnalyticsTracker.trackEvent2("P3_use_排序筛选_造价最低");

					hideFilterPanels();
					orderType = orderTypes[2];
					orderTypeText.setText(getOrderTypeName(orderType));

					pageLoader.show();
					loadDecks(true);
				} else {
					Toaster.showText(rootView.getContext(), networkErrorMessage);
				}
			}
		});

		integrityLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (NetUtils.isNetworkConnected(view.getContext())) {
					// The integrity sort only takes effect when logged in; otherwise the tap
					// changes nothing and the panel stays open.
					LoginStatus loginStatus = null;
					if (loginStatus.isLoggedIn()) {
						time.setSelected(false);
						hot.setSelected(false);
						mana.setSelected(false);
						integrityLayout.setSelected(true);

						// 统计分析信息
						AnalyticsTracker.trackEvent2("P3_use_排序筛选_套牌完整度");

						hideFilterPanels();
						orderType = orderTypes[3];
						orderTypeText.setText(getOrderTypeName(orderType));

						pageLoader.show();
						loadDecks(true);
					}
				} else {
					Toaster.showText(rootView.getContext(), networkErrorMessage);
				}
			}
		});
	}

	/**
	 * Rebuilds the tag panel each time it is opened. Old views and selections are dropped before
	 * the request. On success, the all-tags entry plus the server's tags are laid out in rows of
	 * four, and the current tags value is marked as selected.
	 */
	private void loadTags() {
		tagsContent.removeAllViews();
		tagsErrorText.setVisibility(View.GONE);

		for (TextView tagView : tagViews) {
			tagView.setSelected(false);
		}

		tagViews.clear();// 清理已经加载过的缓存数据，重新加载

		NetUtils.get(getTagsUrl(), new AsyncHttpResponseHandler() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				tagsErrorText.setVisibility(View.GONE);
				tagsContent.removeAllViews();

				String json = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(json);
					// A missing "tags" key gives an empty string, for which Gson returns null,
					// leaving only the all-tags entry.
					String tagsJson = jsonObject.optString("tags");
					List<String> tagList = new ArrayList<String>();
					tagList.add("全部");

					List<String> tempTags = (List<String>) new Gson().fromJson(
							tagsJson, new TypeToken<List<String>>() {
							}.getType());
					if (tempTags != null) {
						tagList.addAll(tempTags);
					}

					LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT);
					contentParams.weight = 1;

					// 当前行的父布局
					LinearLayout firstParentItem = null;
					// The list always holds at least the all-tags entry added above, so the loop
					// runs at least once.
					if (!tagList.isEmpty()) {
						int firstPos = 0;
						for (final String tag : tagList) {
							/*
							 * 第一步：每4个标签换一行
							 */
							if (firstPos % 4 == 0) {
								// 构建一个水平方向的行布局
								LinearLayout secondParentItem = new LinearLayout(
										getActivity());
								// A weight sum of 4 with each cell at weight 1 and zero width
								// gives every cell a quarter of the row, even in a short last row.
								secondParentItem.setWeightSum(4f);
								secondParentItem
										.setOrientation(LinearLayout.HORIZONTAL);
								tagsContent.addView(secondParentItem);

								// 作为当前行的父布局
								firstParentItem = secondParentItem;
							}

							// firstParentItem is set on the first pass, since position 0 always
							// starts a row.
							if (firstParentItem != null) {
								/*
								 * 第二步：构建水平方向的子布局容器，用于承载TextView
								 */
								// 构建一个水平子布局
								LinearLayout secondLinearLayout = new LinearLayout(
										getActivity());
								secondLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
								secondLinearLayout.setLayoutParams(contentParams);

								/*
								 * 第三步：构建TextView，承载文字和选定图片
								 */
								TextView tv = new CustomerTextView(getActivity());
								tagViews.add(tv);

								tv.setGravity(Gravity.CENTER);
								tv.setBackgroundResource(R.drawable.btn_deck_screen_selector);
								tv.setTextSize(16f);

								int col = Color.parseColor("#FCD144");
								tv.setTextColor(col);
								tv.setText(tag);

								// 添加TextView到容器中
								secondLinearLayout.addView(tv);
								firstParentItem.addView(secondLinearLayout);

								tv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// The all-tags entry clears the filter. Any other tag is
										// stored exactly as shown and sent as the tags value. This
										// handler does no network check, so an offline tap falls
										// through to the loadDecks failure toast.
										if (tag.trim().equals("全部")) {
											tags = "";
											tagsTypeText.setText(R.string.filtrate);

											AnalyticsTracker.trackEvent2("P3_use_标签_全部");
										} else {
											tags = tag;
											tagsTypeText.setText(tag);

											AnalyticsTracker.trackEvent2("P3_use_标签_" + tag);
										}

										hideFilterPanels();

										pageLoader.show();
										loadDecks(true);
									}
								});
							}

							firstPos++;
						}
					}
					// Re-marks the active filter. An empty value selects the first cell; otherwise
					// the first cell whose trimmed text equals tags is selected. If none match, no
					// cell is selected.
					if (tagViews.size() > 0) {
						if (tags.trim().equals("")) {// 为空，则首个设置标签在选中状态
							tagViews.get(0).setSelected(true);
						} else {
							for (int i = 0, n = tagViews.size(); i < n; i++) {
								TextView target = tagViews.get(i);
								String targetTag = target.getText().toString().trim();
								if (targetTag.equals(tags)) {
									target.setSelected(true);
									// 找到后即停止查找
									break;
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On failure only the error text remains; tagViews was already emptied before the
				// request.
				tagsContent.removeAllViews();
				tagsErrorText.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 美化listView
	 * 
	 * @param listView
	 */
	private void styleListView(ListView listView) {
		// Fills the parent frame, removes dividers and the selection highlight, and pads the top
		// and sides by 4dp. clipToPadding is off so rows can scroll under the padding.
		listView.setCacheColorHint(getResources().getColor(
				R.color.transparent));
		listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// 去掉列表之间的分割线
		listView.setDivider(null);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		// 设置ListView距离上下左右的距离
		listView.setPadding(ViewUtils.dpToPx(4f), ViewUtils.dpToPx(4f),
				ViewUtils.dpToPx(4f), ViewUtils.dpToPx(0f));
		// 去掉点击选中效果
		listView.setSelector(R.color.transparent);
		listView.setVerticalScrollBarEnabled(false);
		listView.setClipToPadding(false);
		listView.setClipChildren(false);
	}

	/**
	 * Order matters: the four filter init methods create the views and item lists that initViews
	 * uses, and initTagViews must also run first because hideFilterPanels hides tagsLayout. The
	 * receiver is registered last, once the integrity views it updates exist.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initClassFilter();
		initFormatFilter();
		initOrderFilter();
		initTagViews();
		initViews();
		registerLoginReceiver();
	}

	/**
	 * Each header toggles its panel. Tapping the open header closes everything; tapping another
	 * header closes all panels, highlights that header with the light shadow and shows its panel.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llyt_deck_filter_classId:
			if (classIdItem.isSelected()) {
				hideFilterPanels();
			} else {
				// 统计分析
				AnalyticsTracker.trackEvent2("P3_click_职业筛选");

				hideFilterPanels();
				classIdItem.setSelected(true);

				classIdText.setShadowLayer(25, 0, 2, getResources().getColor(
						R.color.deck_filter_class_text_light_color));
				classIdLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.llyt_deck_filter_format:
			if (formatItem.isSelected()) {
				hideFilterPanels();
			} else {
				// 统计分析
				AnalyticsTracker.trackEvent2("P3_click_模式筛选");

				hideFilterPanels();
				formatItem.setSelected(true);

				formatText.setShadowLayer(25, 0, 2, getResources().getColor(
						R.color.deck_filter_class_text_light_color));
				formatLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.llyt_deck_filter_order_type:
			if (orderTypeItem.isSelected()) {
				hideFilterPanels();
			} else {
				// 统计分析
				AnalyticsTracker.trackEvent2("P3_click_排序筛选");

				hideFilterPanels();
				orderTypeItem.setSelected(true);

				orderTypeText.setShadowLayer(25, 0, 2, getResources()
						.getColor(R.color.deck_filter_class_text_light_color));
				orderTypeLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.llyt_deck_filter_tags_type:
			if (tagsTypeItem.isSelected()) {
				hideFilterPanels();
			} else {
				// 统计分析
				AnalyticsTracker.trackEvent2("P3_click_标签筛选");

				hideFilterPanels();
				// Tags are fetched again on every opening, so the panel reflects the server's
				// current list.
				loadTags();
				tagsTypeItem.setSelected(true);

				tagsTypeText.setShadowLayer(25, 0, 2, getResources().getColor(
						R.color.deck_filter_class_text_light_color));
				tagsLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.mian_title_bar_left_view:
			MyGameDeckActivity.start5(getActivity());
			break;
		case R.id.mian_title_bar_right_view:
			// 统计分析
			AnalyticsTracker.trackEvent2("P3_click_套牌搜索");
			DeckSearchActivity.start(getActivity());
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stored in a field because onActivityCreated and every later lookup use rootView.
		rootView = inflater.inflate(R.layout.fragment_main_deck, container,
				false);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// The null check covers a view destroyed before onActivityCreated registered the receiver.
		if (loginReceiver != null) {
			getActivity().unregisterReceiver(loginReceiver);
		}

		super.onDestroyView();
	}

	@Override
	public void onResume() {
		// 统计分析
		AnalyticsTracker.trackEvent2("P3_page_套牌列表");
		super.onResume();
	}

	/**
	 * Responds to login and logout broadcasts by refreshing the list. After a login with a
	 * connection it unlocks the integrity sort and reloads page 1 after a 2000 ms delay through a
	 * Handler posted on the receiving thread.
	 */
	private class LoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("afterLoginGetAllInfo_hstgc")) {
				// 登陆成功刷新列表
				if (NetUtils.isNetworkConnected(rootView.getContext())) {
					integrityLayout.setEnabled(true);
					integrityImage.setAlpha(1f);
					integrityText.setAlpha(1f);

					// 延迟2秒后重新获取一次数据
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							loadDecks(true);
						}
					}, 2 * 1000);
				}
			} else if (action.equals("AfterLogouthstgc")) {
				loadDecks(true);
			}
		}
	}
}
