// Stand-in for the tag view library's container: lays its tags (TagView chips) out in rows that wrap
// to the width; setTags replaces them, y() removes them all (removeAllTags).
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;

public class TagContainerLayout extends ViewGroup {
	private Typeface typeface;
	private TagView.OnTagClickListener listener;
	private final int gap;

	public TagContainerLayout(Context context) { this(context, null); }

	public TagContainerLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }

	/**
	 * Only the gap between tags is set here, and attrs reach only ViewGroup. The library's
	 * container reads its styling attributes, such as border, background and tag colours, from
	 * them.
	 */
	public TagContainerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gap = (int) (5 * context.getResources().getDisplayMetrics().density);
	}

	public void setTagTypeface(Typeface typeface) {
		this.typeface = typeface;
		for (int i = 0; i < getChildCount(); i++) ((TagView) getChildAt(i)).setTypeface(typeface);
	}

	public void setTags(String... tags) { setTags(Arrays.asList(tags)); }

	public void setTags(List<String> tags) {
		removeAllViews();
		for (String t : tags) {
			TagView v = new TagView(getContext(), t);
			if (typeface != null) v.setTypeface(typeface);
			v.setOnTagClickListener(listener);
			addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public void setOnTagClickListener(TagView.OnTagClickListener listener) {
		this.listener = listener;
		for (int i = 0; i < getChildCount(); i++) ((TagView) getChildAt(i)).setOnTagClickListener(listener);
	}

	public void y() { removeAllViews(); }

	public List<String> getTags() {
		String[] tags = new String[getChildCount()];
		for (int i = 0; i < tags.length; i++) tags[i] = ((TagView) getChildAt(i)).getText().toString();
		return Arrays.asList(tags);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int width = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(widthSpec);
		int avail = width - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowH = 0, used = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c.getVisibility() == GONE) continue;
			measureChild(c, widthSpec, heightSpec);
			if (x > 0 && x + c.getMeasuredWidth() > avail) {
				y += rowH + gap;
				x = rowH = 0;
			}
			x += c.getMeasuredWidth() + gap;
			used = Math.max(used, x - gap);
			rowH = Math.max(rowH, c.getMeasuredHeight());
		}
		int w = MeasureSpec.getMode(widthSpec) == MeasureSpec.EXACTLY ? width : used + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(w, widthSpec), resolveSize(y + rowH + getPaddingTop() + getPaddingBottom(), heightSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int avail = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowH = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c.getVisibility() == GONE) continue;
			if (x > 0 && x + c.getMeasuredWidth() > avail) {
				y += rowH + gap;
				x = rowH = 0;
			}
			c.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + c.getMeasuredWidth(),
					getPaddingTop() + y + c.getMeasuredHeight());
			x += c.getMeasuredWidth() + gap;
			rowH = Math.max(rowH, c.getMeasuredHeight());
		}
	}
}
