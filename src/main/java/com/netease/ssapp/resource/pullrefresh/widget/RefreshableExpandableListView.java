/*
 * ExpandableListView that keeps its own copy of the group click listener and a header-clickable
 * flag. PinnedHeaderExpandableListView applies both to taps on its pinned header, while
 * setGroupClickListener also registers the listener for ordinary group rows.
 */
package com.netease.ssapp.resource.pullrefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * The ExpandableListView held by PullToRefreshExpandableListView.
 */
public class RefreshableExpandableListView extends ExpandableListView {

    protected OnGroupClickListener groupClickListener;
    /** Whether a tap on a pinned group header toggles that group (see PinnedHeaderExpandableListView). */
    protected boolean headerGroupClickable = true;

    public RefreshableExpandableListView(Context context) {
        super(context);
    }

    public RefreshableExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGroupClickListener(OnGroupClickListener listener, boolean isHeaderGroupClickable) {
        groupClickListener = listener;
        headerGroupClickable = isHeaderGroupClickable;
        // The same listener also receives ordinary group row clicks; passing null clears both
        // uses.
        setOnGroupClickListener(listener);
    }
}
