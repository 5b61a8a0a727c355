/*
 * After each dispatchDraw, draws a pinned group header over the list. updateHeader finds the group
 * of the first visible row and has the listener bind the header view for it. It then measures the
 * header to the list width and shifts it up when the next group's row reaches it.
 * dispatchTouchEvent claims any gesture that starts inside the drawn header and, on release,
 * toggles the group using the click listener and flag kept by RefreshableExpandableListView. The
 * header is never added as a child; it is only measured, laid out and drawn by hand, so it gets no
 * touch events of its own.
 */
package com.netease.ssapp.resource.pullrefresh.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Expandable list whose first visible group's header stays pinned at the top; the next group's
 * header pushes it up. The header view and its content come from an OnHeaderUpdateListener.
 */
public class PinnedHeaderExpandableListView extends RefreshableExpandableListView {

    public interface OnHeaderUpdateListener {
        View getPinnedHeader();

        void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
    }

    private OnHeaderUpdateListener headerUpdateListener;
    private View header;
    /**
     * headerTop is the header's drawn offset: 0 or negative. headerGroup is -1 when no group is
     * pinned.
     */
    private int headerTop, headerGroup = -1;
    private boolean headerTouched;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
        headerUpdateListener = listener;
        // The header view is fetched only here, so switching to a different header view needs
        // another call.
        header = listener == null ? null : listener.getPinnedHeader();
        invalidate();
    }

    private void updateHeader() {
        int first = getFirstVisiblePosition();
        // Without an adapter, or when the first visible row has no group, headerGroup is -1 and
        // the header is hidden.
        headerGroup = getExpandableListAdapter() == null ? -1
                : getPackedPositionGroup(getExpandableListPosition(first));
        if (headerGroup < 0) {
            header.setVisibility(GONE);
            return;
        }
        header.setVisibility(VISIBLE);
        headerUpdateListener.updatePinnedHeader(header, headerGroup);
        // Measured on every draw, at the list's exact width and its own natural height, because
        // the freshly bound content may change size.
        header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        headerTop = 0;
        int next = getFlatListPosition(getPackedPositionForGroup(headerGroup + 1));
        // getChildAt returns null when the next group's row is not among the visible children, so
        // the header then stays at top 0.
        View nextView = getChildAt(next - first);
        // For example, a 40 px header with the next group's row at top 25 gives headerTop -15, so
        // the header slides up as that row pushes in.
        if (nextView != null && nextView.getTop() < header.getMeasuredHeight()) {
            headerTop = nextView.getTop() - header.getMeasuredHeight();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the header covers the rows beneath it.
        super.dispatchDraw(canvas);
        if (header == null) {
            return;
        }
        updateHeader();
        if (header.getVisibility() == VISIBLE) {
            canvas.save();
            canvas.translate(0, headerTop);
            header.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // inHeader uses the header's drawn position, including a negative headerTop while it is
        // being pushed up.
        boolean inHeader = header != null && header.getVisibility() == VISIBLE && headerGroup >= 0
                && ev.getY() >= headerTop && ev.getY() <= headerTop + header.getMeasuredHeight();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The choice is made on ACTION_DOWN and kept for the whole gesture, so a drag that
            // starts in the header never scrolls the list.
            headerTouched = inHeader;
        }
        if (!headerTouched) {
            return super.dispatchTouchEvent(ev);
        }
        // A tap toggles the group only if it also ends inside the header, headerGroupClickable is
        // on, and any group click listener returns false. A listener that returns true takes the
        // click over.
        if (ev.getAction() == MotionEvent.ACTION_UP && inHeader && headerGroupClickable
                && (groupClickListener == null || !groupClickListener.onGroupClick(this, header, headerGroup,
                        getExpandableListAdapter().getGroupId(headerGroup)))) {
            if (isGroupExpanded(headerGroup)) {
                // After collapsing, setSelectedGroup moves the list to the collapsed group's row.
                collapseGroup(headerGroup);
                setSelectedGroup(headerGroup);
            } else {
                expandGroup(headerGroup);
            }
        }
        // Gestures that start in the header are always consumed, even when no toggle happens.
        return true;
    }
}
