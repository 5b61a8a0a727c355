/*
 * Builds a ListView whose scroll callback reports reaching the last item to onScrolledToEnd, which
 * may start a load-more. loadedAtCount remembers the item count at the last report, so one end
 * fires only once. It fires again when the adapter count changes, or after a finished pull-down
 * refresh resets loadedAtCount to -1.
 */
package com.netease.ssapp.resource.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView; with scroll load on, reaching the last item starts a load-more.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    /** Item count at the last scroll-triggered load, so one end of the list loads once. */
    private int loadedAtCount = -1;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                int count = getCount();
                // For example, with 20 items and item 19 visible, this fires once and stores 20.
                // Further scrolling at the end does nothing until a new page raises the count, say
                // to 40.
                if (count > 0 && getLastVisiblePosition() == count - 1 && count != loadedAtCount) {
                    // Stored before calling onScrolledToEnd, even when the base declines to load
                    // because scroll load is off or a refresh or load is busy. That end is then
                    // not retried until the count changes.
                    loadedAtCount = count;
                    onScrolledToEnd();
                }
            }
        };
    }

    /**
     * Passes the listener straight to the inner ListView.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    @Override
    public void onPullDownRefreshComplete() {
        // only a refresh that ran re-arms the load at the end (lists call both completes after every page,
        // and the list's layout reports a scroll change, so re-arming on each page would load again and again)
        boolean refreshed = isRefreshing();
        super.onPullDownRefreshComplete();
        if (refreshed) {
            loadedAtCount = -1;
        }
    }
}
