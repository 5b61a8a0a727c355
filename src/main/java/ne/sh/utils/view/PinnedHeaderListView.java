/*
 * Measures, lays out and draws the header itself, outside the list's children, and paints it over
 * the rows with a vertical offset. configureHeaderView asks the adapter for a state and stores
 * visibility and offset in fields, then invalidates. Before asking, it unwraps the adapter from a
 * HeaderViewListAdapter when the list has header or footer views. Layout also calls it, so the
 * header stays correct after data or size changes.
 */
package ne.sh.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView with a header pinned at its top. The adapter (a PinnedHeaderAdapter, usually also the
 * list's scroll listener) calls configureHeaderView(firstVisibleItem) on each scroll; the header
 * state it gives for that item hides the header, shows it, or shows it pushed up by the next
 * section.
 */
public class PinnedHeaderListView extends ListView {

    public interface PinnedHeaderAdapter {
        int PINNED_HEADER_GONE = 0;
        int PINNED_HEADER_VISIBLE = 1;
        int PINNED_HEADER_PUSHED_UP = 2;

        int getPinnedHeaderState(int position);

        void configurePinnedHeader(View header, int position, int alpha);
    }

    /**
     * Not a child of the list; it is measured, laid out and drawn by hand.
     */
    private View header;
    private boolean headerVisible;
    /**
     * Vertical offset in pixels: 0, or negative while the header is pushed up.
     */
    private int headerTop;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        header = view;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (header != null) {
            // Uses the list's width spec and an unspecified height, so the header takes its
            // natural height.
            header.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (header != null) {
            // Placed at the list's top-left; dispatchDraw later shifts it by headerTop.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    public void configureHeaderView(int position) {
        ListAdapter listAdapter = getAdapter();
        if (listAdapter instanceof HeaderViewListAdapter) {
            listAdapter = ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
        }
        if (header == null || !(listAdapter instanceof PinnedHeaderAdapter)) {
            return;
        }
        PinnedHeaderAdapter adapter = (PinnedHeaderAdapter) listAdapter;
        int state = adapter.getPinnedHeaderState(position);
        headerVisible = state != PinnedHeaderAdapter.PINNED_HEADER_GONE;
        headerTop = 0;
        int alpha = 255;
        // Only the pushed-up state, with at least one row on screen, moves the header. The bottom
        // of the top visible row is where the next section begins.
        if (state == PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP && getChildCount() > 0) {
            int bottom = getChildAt(0).getBottom();
            int height = header.getHeight();
            if (bottom < height) {
                // Example: header 60px, first row bottom 45px. Then headerTop = -15 and alpha =
                // 255 * 45 / 60 = 191. At bottom 0 the header is fully above the list and alpha is
                // 0.
                headerTop = bottom - height;
                alpha = 255 * (height + headerTop) / height;
            }
        }
        if (headerVisible) {
            adapter.configurePinnedHeader(header, position, alpha);
        }
        // Always redraws, since dispatchDraw reads the fields just set.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is drawn after the rows so it sits on top of them.
        super.dispatchDraw(canvas);
        if (header != null && headerVisible) {
            canvas.save();
            canvas.translate(0, headerTop);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
