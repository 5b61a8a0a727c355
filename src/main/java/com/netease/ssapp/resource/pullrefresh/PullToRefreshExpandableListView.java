/*
 * Supplies PullToRefreshBase with a PinnedHeaderExpandableListView built from the context alone;
 * the AttributeSet is not passed on. Pulls start according to the base class's default
 * canScrollVertically edge checks.
 */
package com.netease.ssapp.resource.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.ssapp.resource.pullrefresh.widget.PinnedHeaderExpandableListView;

/**
 * Pull-to-refresh expandable list. The list is a PinnedHeaderExpandableListView, which is also a
 * RefreshableExpandableListView; it pins a group header only once a header listener is set.
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<PinnedHeaderExpandableListView> {

    public PullToRefreshExpandableListView(Context context) {
        super(context);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected PinnedHeaderExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        return new PinnedHeaderExpandableListView(context);
    }
}
