/*
 * Shows one date's match schedule as an expandable list grouped by event, with a pinned header for
 * the group at the top. onCreate reads the date type from the fragment arguments and the match
 * from the host activity's intent. onCreateView builds the pull-to-refresh list, and
 * onActivityCreated registers a broadcast receiver, binds the adapter to the shared groupNames and
 * childLists, and sends the first request. Each response passes through updateSchedule, which
 * refills those lists in place before the adapter is notified. A group index recorded by
 * requestExpandGroup is applied once, after the next response arrives.
 */
package com.netease.hearthstoneapp.match.superleague;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.ApiUrls;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.match.adapter.MatchScheduleAdapter;
import com.netease.hearthstoneapp.match.bean.MatchList;
import com.netease.hearthstoneapp.match.bean.MatchScheduleChild;
import com.netease.hearthstoneapp.match.bean.MatchScheduleDateType;
import com.netease.hearthstoneapp.match.bean.MatchScheduleGroup;
import com.netease.hearthstoneapp.match.database.MatchApi;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshExpandableListView;
import com.netease.ssapp.resource.pullrefresh.widget.PinnedHeaderExpandableListView;

import app.config.loading.LoadingIndicator;
import app.util2.NetUtils;
import app.util2.Toaster;

import java.util.ArrayList;
import java.util.List;

import ne.sh.utils.commom.base.NeFragment;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 赛程列表
 */
public class MatchScheduleListFragment extends NeFragment implements PinnedHeaderExpandableListView.OnHeaderUpdateListener {
    /**
     * Registered in onActivityCreated and unregistered in onDestroyView when it is non-null.
     */
    private ScheduleRefreshReceiver refreshReceiver;
    private MatchList matchList;
    private MatchScheduleDateType dateType;
    private PullToRefreshExpandableListView refreshListView;
    private LoadingIndicator stateHelper;
    private PinnedHeaderExpandableListView expandableListView;
    private MatchScheduleAdapter scheduleAdapter;
    /**
     * The adapter holds these same two list instances, so they are cleared and refilled but never
     * replaced.
     */
    private List<String> groupNames;
    /**
     * parseChildren appends one child list for each group it parses, in group order.
     */
    private List<List<MatchScheduleChild>> childLists;

    private String urlTemplate = ApiUrls.SCHEDULE_DETAIL_URL;//网络请求的URL,用*和#做标志，替换成日期和MATCHID

    /**
     * Reset to 0 after each response, whether it succeeds or fails.
     */
    private int expandGroupIndex = 0;//要被展开的组索引
    private boolean expandOnRefresh;//刷新后是否要展开某个组
    /**
     * Set true in onCreateView and false in onDestroyView; it starts out true.
     */
    public boolean isViewCreated = true;


    /**
     * 赛程设置
     */
    private void configureListView(PinnedHeaderExpandableListView expandableListView) {
        // Called once from onCreateView, on the list taken from the pull-to-refresh wrapper.
        expandableListView.setCacheColorHint(getResources().getColor(R.color.transparent));// 取消拉动背景色
        expandableListView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));// 设置layout参数
        expandableListView.setDivider(null);// 取消分割线
        expandableListView.setChildDivider(null); //取消分割线
        expandableListView.setHeaderDividersEnabled(true);
        expandableListView.setFooterDividersEnabled(true);
        expandableListView.setSelector(R.color.transparent);
        expandableListView.setVerticalScrollBarEnabled(false);// 取消滚动条
        expandableListView.setGroupIndicator(null);// 取消Indicator
    }

    /**
     * 组装子View数据
     *
     * @param dataString 获取子View需要的JSON数据
     * @param dataKey    获取子View需要的键
     */
    private void parseChildren(String dataString, String dataKey, String matchId, String dateId) {
        // A group whose key is null gets no child list at all.
        if (dataKey == null) {
            return;
        }
        List<MatchScheduleChild> children = new ArrayList<MatchScheduleChild>();
        // The list is added before parsing, so a group whose JSON fails to parse still has an
        // empty child list.
        childLists.add(children);
        try {
            JSONObject jsonObject = new JSONObject(dataString);
            JSONArray jsonArray = jsonObject.getJSONArray(dataKey);
            // The flag reaches parseMatchList as the string "1".
            int flag = 1;
            MatchApi.parseMatchList(jsonArray, matchId, dateId, "" + flag, children);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据网络数据更新组件数据
     *
     * @param dataString        获取子View需要的JSON数据
     * @param matchScheduleDate 当前赛程日期
     */
    private void updateSchedule(String dataString, MatchScheduleDateType matchScheduleDate) {
        // Once destroyed, the lists keep their old contents.
        if (destroyed) {
            return;
        }
        // 清除旧数据
        groupNames.clear();
        // Clearing comes before the null checks, so a null date or null group list leaves the list
        // empty after the refresh.
        childLists.clear();
        if (matchScheduleDate == null) {
            return;
        }
        ArrayList<MatchScheduleGroup> scheduleGroups = matchScheduleDate.getMatchScheduleGroups();
        if (scheduleGroups == null) {
            return;
        }
        for (MatchScheduleGroup scheduleGroup : scheduleGroups) {
            String groupName = scheduleGroup.getEventname();
            groupNames.add(groupName);
            // 解析子项数据
            String groupKey = scheduleGroup.getEventid();
            // Without a match, only group names are added and no child lists are built.
            if (matchList != null) {
                parseChildren(dataString, groupKey, matchList.getId(), matchScheduleDate.getDateid());
            }
        }

    }


    private void requestSchedule() {
        if (destroyed) {
            return;
        }
        if (matchList == null) {
            return;
        }
        // Both response callbacks hide the indicator again.
        stateHelper.show();
        // The date id and match id are substituted into urlTemplate here.
        NetUtils.get(urlTemplate.replace("*", dateType.getDateid()).replace("#", matchList.getId()), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Decoded with the platform default charset.
                String dataString = new String(bytes);
                updateSchedule(dataString, dateType);
                if (scheduleAdapter != null) {
                    scheduleAdapter.notifyDataSetChanged();
                }
                // The pinned header listener is set only when there are at least two groups, and
                // it stays set after later refreshes.
                if (groupNames.size() > 1) {
                    expandableListView.setOnHeaderUpdateListener(MatchScheduleListFragment.this);
                }
                //刷新完成后判断是否需要展开指定的组
                if (expandOnRefresh) {
                    expandOnlyGroup(expandGroupIndex);
                } else {
                    if (scheduleAdapter != null) {
                        for (int i1 = 0; i1 < groupNames.size(); i1++) {
                            // The getGroupCount check keeps the index inside the adapter's range,
                            // and groups without children stay collapsed.
                            if (i1 < scheduleAdapter.getGroupCount() && scheduleAdapter.getChildrenCount(i1) > 0) {
                                expandableListView.expandGroup(i1);
                            }
                        }
                    }
                }
                refreshListView.onRefreshComplete();
                stateHelper.hide();
                // Clearing the pending expansion makes it apply to this one response only.
                expandGroupIndex = 0;
                expandOnRefresh = false;
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On failure the old list contents stay as they were; only the refresh state is
                // reset and a toast is shown.
                refreshListView.onRefreshComplete();
                stateHelper.hide();
                expandGroupIndex = 0;
                expandOnRefresh = false;
                Toaster.showResource(getActivity(), R.string.net_error_refresh);
            }
        });
    }

    /**
     * 注册Receiver接收赛程刷新广播
     */
    private void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts with exactly this action string reach the receiver.
        intentFilter.addAction("match_refresh_subscibe_boastcast");
        refreshReceiver = new ScheduleRefreshReceiver();
        getActivity().registerReceiver(refreshReceiver, intentFilter);
    }

    /**
     * 记录要展开的组索引，在下次刷新完成后展开
     */
    public void requestExpandGroup(int groupIndex) {
        // Sends no request; the index takes effect on the next successful response and is dropped
        // if that request fails.
        expandGroupIndex = groupIndex;
        expandOnRefresh = true;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getPinnedHeader() {
        // Returns null when the fragment is not attached; the header view starts out GONE.
        FragmentActivity fra = getActivity();
        ViewGroup viewGroup = null;
        if (fra != null) {
            viewGroup = (ViewGroup) getActivity().getLayoutInflater()
                    .inflate(R.layout.match_schedule_expandable_group, null);
            viewGroup.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));// 设置layout参数
            viewGroup.setVisibility(View.GONE);
        }
        return viewGroup;
    }

    @Override
    public void updatePinnedHeader(View head, int groupPosition) {
        // A null head or a negative position leaves the header unchanged.
        if (head == null || groupPosition < 0) {
            return;
        }
        // The adapter's group object is cast to the event name String.
        String title = (String) scheduleAdapter.getGroup(groupPosition);
        TextView titleTextView = (TextView) head
                .findViewById(R.id.match_schedule_group_name);
        titleTextView.setText(title);
        ImageView imageView = (ImageView) head
                .findViewById(R.id.match_schedule_group_image);
        // The arrow icon follows the group's expanded state at the moment the header is updated.
        if (expandableListView.isGroupExpanded(groupPosition)) {
            imageView.setImageResource(R.drawable.match_date_drop_btn_pressed);
        } else {
            imageView.setImageResource(R.drawable.match_date_drop_back_normal);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //注册Receiver接收赛程刷新广播
        registerRefreshReceiver();
        // The lists are created here, after onCreateView has built the list view and before the
        // first request uses them.
        groupNames = new ArrayList<String>();
        childLists = new ArrayList<List<MatchScheduleChild>>();
        scheduleAdapter = new MatchScheduleAdapter(getActivity(), getContext(), matchList, groupNames, childLists, false);
        expandableListView.setAdapter(scheduleAdapter);
        // Passing null removes any child click listener, so child clicks are not handled here.
        expandableListView.setOnChildClickListener(null);
        // 上拉，下拉监听
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<PinnedHeaderExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<PinnedHeaderExpandableListView> refreshView) {
                requestSchedule();
            }

            // Pull-up loading is disabled in onCreateView, so this callback does nothing.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<PinnedHeaderExpandableListView> refreshView) {
            }
        });

        // First load; later loads come only from pull-down refresh.
        requestSchedule();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must carry a MatchScheduleDateType under this key; requestSchedule reads
        // its date id without a null check.
        dateType = (MatchScheduleDateType) getArguments().getSerializable("matchScheduleDateType_flag");
        // If the intent has no match, matchList stays null and requestSchedule returns without
        // sending a request.
        matchList= (MatchList) getActivity().getIntent().getSerializableExtra("MatchListBean");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.match_schedule_list_fragment, container, false);

        stateHelper = new LoadingIndicator(rootView);

        refreshListView = (PullToRefreshExpandableListView) rootView.findViewById(R.id.match_schedule_pull_list);
        // Only pull-down refresh is enabled; pull-up and scroll loading are turned off.
        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(false);
        expandableListView = refreshListView.getRefreshableView();// 获取ExpandableListView
        configureListView(expandableListView);
        isViewCreated = true;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        isViewCreated = false;
        // Unregistered here, the counterpart of the registration in onActivityCreated.
        if (refreshReceiver != null) {
            getActivity().unregisterReceiver(refreshReceiver);
        }
        super.onDestroyView();
    }

    /**
     * 展开指定组，收起其他组
     */
    public void expandOnlyGroup(int groupIndex) {
        if (expandableListView != null) {
            // Collapses every index up to groupNames.size() before expanding the requested group,
            // leaving that one group open.
            for (int i = 0; i < groupNames.size(); i++) {
                expandableListView.collapseGroup(i);
            }
            expandableListView.expandGroup(groupIndex);
        }
    }

    /**
     * 订阅状态更新 广播接收类
     */
    private class ScheduleRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A matching broadcast only redraws the current rows through the adapter; it sends no
            // new request.
            if (intent.getAction().equals("match_refresh_subscibe_boastcast")) {
                if (scheduleAdapter != null) {
                    scheduleAdapter.notifyDataSetChanged();
                }
            }
        }

    }





}
