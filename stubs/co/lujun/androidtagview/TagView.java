// Stand-in for the tag view library's tag chip: a TextView whose tap calls OnTagClickListener.a
// (position, text) and whose long press calls c (position, text).
package co.lujun.androidtagview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/**
 * This stub's tag is a TextView, so getTags can read getText from it; the library's TagView is a
 * plain View that draws its own text and handles touches itself.
 */
public class TagView extends android.widget.TextView {
	/** a = tag click, c = tag long click, b / onTagCrossClick = tag cross (delete) click. */
	public interface OnTagClickListener {
		void a(int position, String text);

		void c(int position, String text);

		default void b(int position) {}

		default void onTagCrossClick(int position) {}
	}

	private OnTagClickListener listener;

	public TagView(Context context, final String text) {
		super(context);
		setText(text);
		setGravity(Gravity.CENTER);
		setSingleLine(true);
		int p = (int) (8 * context.getResources().getDisplayMetrics().density);
		setPadding(p, p / 2, p, p / 2);
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) { if (listener != null) listener.a(position(), text); }
		});
		setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (listener != null) listener.c(position(), text);
				return listener != null;
			}
		});
	}

	public void setOnTagClickListener(OnTagClickListener listener) { this.listener = listener; }

	private int position() { return getParent() instanceof android.view.ViewGroup ? ((android.view.ViewGroup) getParent()).indexOfChild(this) : -1; }
}
