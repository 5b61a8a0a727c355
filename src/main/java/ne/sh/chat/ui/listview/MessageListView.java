/*
 * Chat message list that adds no behavior, so its loading at the ends is all
 * AutoRefreshListView's.
 */
package ne.sh.chat.ui.listview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The chat message list.
 */
public class MessageListView extends AutoRefreshListView {

    public MessageListView(Context context) {
        super(context);
    }

    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
