/*
 * Makes a ListView call a refresh listener when the user scrolls to the first or last row, with at
 * most one load outstanding. The list installs its own scroll listener and forwards every callback
 * to the one callers set. checkEnds starts a load and remembers which end; the caller must answer
 * with onLoadFinished, which clears the flag and may mark that end as exhausted.
 */
package ne.sh.chat.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that asks for more items when the user scrolls to its start (older messages) and/or its
 * end, as the mode says. onLoadFinished ends the load; a load that brings fewer items than asked
 * for means that end has no more.
 */
public class AutoRefreshListView extends ListView {

    public enum Mode {
        START, END, BOTH
    }

    public interface OnRefreshListener {
        void onRefreshFromStart();

        void onRefreshFromEnd();
    }

    private Mode mode = Mode.START;
    private OnRefreshListener refreshListener;
    private OnScrollListener outerScrollListener;
    private boolean loading, loadingFromStart, touchScrolled;
    private boolean noMoreStart, noMoreEnd;

    public AutoRefreshListView(Context context) {
        super(context);
        init();
    }

    public AutoRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Registered through super, because this class's own setOnScrollListener only stores the
        // caller's listener for forwarding.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    // Stays true once set, so scroll callbacks from the first layout, before any
                    // user scroll, never start a load.
                    touchScrolled = true;
                }
                if (outerScrollListener != null) {
                    outerScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (touchScrolled) {
                    checkEnds(first, visible, total);
                }
                if (outerScrollListener != null) {
                    outerScrollListener.onScroll(view, first, visible, total);
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        outerScrollListener = l;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    private void checkEnds(int first, int visible, int total) {
        // One load at a time; an empty list or a missing listener never starts one.
        if (loading || refreshListener == null || total == 0) {
            return;
        }
        // The start is checked first, so a list short enough to show both ends loads from the
        // start only, unless the mode is END.
        if (first == 0 && mode != Mode.END && !noMoreStart) {
            loading = true;
            loadingFromStart = true;
            refreshListener.onRefreshFromStart();
        } else if (first + visible >= total && mode != Mode.START && !noMoreEnd) {
            loading = true;
            loadingFromStart = false;
            refreshListener.onRefreshFromEnd();
        }
    }

    /**
     * @param count items the load brought
     * @param requestCount items asked for
     * @param needSetDone whether a short load marks that end as having no more
     */
    public void onLoadFinished(int count, int requestCount, boolean needSetDone) {
        // A load the list did not start itself (the first one) counts as one from the start.
        boolean fromStart = loading ? loadingFromStart : mode != Mode.END;
        // Example: requestCount 20 and count 7 with needSetDone true marks that end done, so
        // scrolling there never asks again.
        if (needSetDone && count < requestCount) {
            if (fromStart) {
                noMoreStart = true;
            } else {
                noMoreEnd = true;
            }
        }
        // Example: 10 older items and one header give selection 11, the row that was on top
        // before.
        if (loading && loadingFromStart && count > 0) {
            // Older items went in above; keep the item that was at the top in place.
            setSelection(count + getHeaderViewsCount());
        }
        loading = false;
    }
}
