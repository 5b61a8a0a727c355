/*
 * Every constructor ends by applying the shared typeface from the FontCache singleton, so views
 * inflated from XML and views built in code get the same font.
 */
package ne.sh.utils.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import app.util2.FontCache;

/**
 * TextView in the app's font (FontCache), when one has been loaded.
 */
public class CustomerTextView extends TextView {

    public CustomerTextView(Context context) {
        super(context);
        applyFont();
    }

    public CustomerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public CustomerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont() {
        Typeface typeface = FontCache.getInstance().getTypeface();
        // A null typeface leaves the platform default in place. The font is read only during
        // construction, so a font loaded later never reaches views that already exist.
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
