/*
 * Vertical layout that stacks a header bar, a weighted FrameLayout holding the subclass's view,
 * and a footer bar; both bars start at height 0. onInterceptTouchEvent claims a vertical drag once
 * it passes the touch slop at an edge the view cannot scroll past. onTouchEvent then sizes the bar
 * to half the finger travel. Releasing at or beyond threshold calls startRefreshing or
 * startLoading, which hold the bar open and notify the listener. The refreshing and loading flags
 * block new pulls and scroll loads until the owner calls the matching complete method, which
 * collapses the bar again.
 */
package com.netease.ssapp.resource.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A vertical layout holding a header, the refreshable view T and a footer. Pulling down at the top
 * starts a refresh, pulling up at the bottom (or scrolling to the end, when scroll load is on)
 * starts a load-more; the complete calls end them.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> extends OnRefreshListener<V> {
    }

    private T refreshableView;
    private LinearLayout header, footer;
    private TextView headerText, footerText;
    private ProgressBar headerProgress, footerProgress;
    private OnRefreshListener refreshListener;
    private boolean pullRefreshEnabled = true, pullLoadEnabled = false, scrollLoadEnabled = false;
    private boolean hasMoreData = true, refreshing, loading;
    /**
     * dragging is 1 for a pull down on the header, -1 for a pull up on the footer, and 0 when no
     * pull is claimed. pulled is the current bar height in pixels.
     */
    private int dragging, pulled, threshold, touchSlop;
    private float lastY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // threshold is 60 dp in pixels, e.g. 120 at density 2.0. It is both the pull distance
        // needed to trigger and the bar height while a refresh or load runs.
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        // makeBar reads threshold for its text padding, so threshold must be set before the bars
        // are built.
        header = makeBar(context);
        // In each bar, child 0 is the progress bar and child 1 the text, in the order makeBar adds
        // them.
        headerText = (TextView) header.getChildAt(1);
        headerProgress = (ProgressBar) header.getChildAt(0);
        footer = makeBar(context);
        footerText = (TextView) footer.getChildAt(1);
        footerProgress = (ProgressBar) footer.getChildAt(0);
        // This call runs inside the base constructor, so a subclass's own field initialisers have
        // not run yet when createRefreshableView executes.
        refreshableView = createRefreshableView(context, attrs);
        FrameLayout container = new FrameLayout(context);
        container.addView(refreshableView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Height 0 with weight 1 gives the container whatever height the bars leave, so growing a
        // bar shrinks the content area instead of pushing it off screen.
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    private LinearLayout makeBar(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER);
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(GONE);
        bar.addView(progress);
        TextView text = new TextView(context);
        // Text padding is threshold / 6, e.g. 20 px when threshold is 120.
        text.setPadding(threshold / 6, 0, 0, 0);
        bar.addView(text);
        return bar;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<? super T> listener) {
        refreshListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        pullLoadEnabled = enabled;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        scrollLoadEnabled = enabled;
    }

    public void setHasMoreData(boolean hasMore) {
        hasMoreData = hasMore;
    }

    /**
     * The default checks ask the view whether it can still scroll up (-1) or down (1). A pull
     * starts only when it cannot.
     */
    protected boolean isReadyForPullDown() {
        return !refreshableView.canScrollVertically(-1);
    }

    protected boolean isReadyForPullUp() {
        return !refreshableView.canScrollVertically(1);
    }

    /** Subclasses call this when their view has been scrolled to its last item. */
    protected void onScrolledToEnd() {
        // Unlike a pull-up, this path does not check pullLoadEnabled, so scroll load works even
        // with pull load off.
        if (scrollLoadEnabled && hasMoreData && !loading && !refreshing) {
            startLoading();
        }
    }

    private void setBarHeight(View bar, int height) {
        ViewGroup.LayoutParams lp = bar.getLayoutParams();
        // Setting the modified params back makes the layout re-measure, so the weighted container
        // resizes along with the bar.
        lp.height = height;
        bar.setLayoutParams(lp);
    }

    private void startRefreshing() {
        refreshing = true;
        setBarHeight(header, threshold);
        headerText.setText("正在刷新...");
        headerProgress.setVisibility(VISIBLE);
        if (refreshListener != null) {
            refreshListener.onPullDownToRefresh(this);
        }
    }

    private void startLoading() {
        loading = true;
        setBarHeight(footer, threshold);
        footerText.setText("正在加载...");
        footerProgress.setVisibility(VISIBLE);
        if (refreshListener != null) {
            refreshListener.onPullUpToRefresh(this);
        }
    }

    /** True while a pull-down refresh runs (until onPullDownRefreshComplete). */
    protected boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Callable when no refresh runs; it just sets the header height to 0 again.
     */
    public void onPullDownRefreshComplete() {
        refreshing = false;
        headerProgress.setVisibility(GONE);
        setBarHeight(header, 0);
    }

    public void onPullUpRefreshComplete() {
        loading = false;
        footerProgress.setVisibility(GONE);
        setBarHeight(footer, 0);
    }

    /** Ends whichever of refresh and load-more is running. */
    public void onRefreshComplete() {
        onPullDownRefreshComplete();
        onPullUpRefreshComplete();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ACTION_DOWN only records the start Y and resets dragging. It is never intercepted, so
        // taps still reach the child view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
            dragging = 0;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing && !loading) {
            // dy is measured from the down point, because lastY is not moved until a pull is
            // claimed. A slow drag therefore triggers once its total travel passes the slop.
            float dy = ev.getY() - lastY;
            if (dy > touchSlop && pullRefreshEnabled && isReadyForPullDown()) {
                dragging = 1;
            } else if (-dy > touchSlop && pullLoadEnabled && hasMoreData && isReadyForPullUp()) {
                dragging = -1;
            }
            if (dragging != 0) {
                // Moving lastY to the interception point makes the bar grow from zero there, not
                // from the down point.
                lastY = ev.getY();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pull claimed, touches that reach this layout fall back to LinearLayout's own
        // handling.
        if (dragging == 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Bar height is half the finger travel, multiplied by dragging so an upward pull
                // also gives a positive value; moving back past the start clamps it at 0. For
                // example, with threshold 120, a 250 px drag gives pulled 125 and shows the
                // release text.
                pulled = Math.max(0, (int) ((ev.getY() - lastY) / 2 * dragging));
                setBarHeight(dragging > 0 ? header : footer, pulled);
                // The bar text is the action word (release, pull down or pull up) joined with
                // refresh or load-more.
                String text = pulled >= threshold ? "松开" : (dragging > 0 ? "下拉" : "上拉");
                (dragging > 0 ? headerText : footerText).setText(text + (dragging > 0 ? "刷新" : "加载更多"));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing below threshold collapses the bar. Releasing at or above it keeps the
                // bar at threshold until the matching complete call.
                if (pulled >= threshold) {
                    if (dragging > 0) {
                        startRefreshing();
                    } else {
                        startLoading();
                    }
                } else {
                    setBarHeight(dragging > 0 ? header : footer, 0);
                }
                // Reset here so the next gesture starts with no pull claimed.
                dragging = 0;
                pulled = 0;
                break;
        }
        return true;
    }
}
