/*
 * Adds only the two standard constructors, so the view can be used under this package name; all
 * outline behaviour comes from BigDataStrokeTextBlackView.
 */
package ne.sh.utils.view;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.hearthstoneapp.view.BigDataStrokeTextBlackView;

/**
 * Text with a black outline: the app's BigDataStrokeTextBlackView (refreshOutline() copies gravity
 * and size to the outline; getOutlineTextView() gives the outline layer).
 */
public class StrokeTextBlackView extends BigDataStrokeTextBlackView {

    public StrokeTextBlackView(Context context) {
        super(context);
    }

    public StrokeTextBlackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
