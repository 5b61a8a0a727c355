/*
 * Static view and screen helpers. init must be called first: it stores the context's
 * DisplayMetrics, which the unit conversions and screen size getters read. The other helpers query
 * the window manager, resources, list views and text widgets directly, and applyAppTypeface
 * applies the typeface last loaded through FontCache.
 */
package app.util2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Method;

import com.netease.hearthstoneapp.R;

public class ViewUtils {
    private static DisplayMetrics metrics;

    /**
     * Multiplies by density and adds 0.5 before truncating, which rounds positive values to the
     * nearest pixel; e.g. 10.2 dp at density 3 is 30.6 + 0.5, giving 31.
     */
    public static int dpToPx(float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                metrics) + 0.5);
    }

    /**
     * Returns the real display height minus the stored metrics height; e.g. 2340 - 2214 = 126. If
     * reflection fails, the real height is 0 and the result is negative.
     */
    public static int getContentHeight(Context context) {
        return getRealScreenHeight(context) - getScreenHeight();
    }

    /**
     * Parses a color state list XML resource and returns null on any failure rather than throwing.
     */
    public static ColorStateList createColorStateList(Context c, int colorStateList) {

        ColorStateList color;
        try {
            XmlResourceParser xml = c.getResources().getXml(colorStateList);
            color = ColorStateList.createFromXml(c.getResources(), xml);
            return color;
        } catch (Exception e) {
            return null;
        }
    }

    public static DisplayMetrics getDisplayMetrics2() {
        return metrics;
    }

    /**
     * Calls Display.getRealMetrics through reflection; that method reports the full display size
     * without subtracting system decoration areas. Any failure leaves the result at 0.
     */
    public static int getRealScreenHeight(Context context) {

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        int realHeight = 0;
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method;

            method = c.getMethod("getRealMetrics", DisplayMetrics.class);

            method.invoke(display, dm);
            realHeight = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();

        }

        return realHeight;
    }

    public static int getScreenHeight() {
        return metrics.heightPixels;
    }

    /**
     * Positions are counted without header views, and rows outside the visible range return null.
     */
    public static Object getItemTagAt(ListView listView, int position) {

        // Get first visible and last visible positions
        int firstPosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount(); // This is the same as child #0
        int wantedChild = position - firstPosition;
        int lastPosition = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
        // Say, first visible position is 8, you want position 10, wantedChild will now be 2
        // So that means your view is child #2 in the ViewGroup:
        if (position < firstPosition || position > lastPosition) {
            // Could not be found in the visible views
            return null;
        } else {
            return listView.getChildAt(wantedChild).getTag();
        }
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the framework dimension by name and returns 0 when the platform does not define
        // it.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Removes leading and trailing whitespace, so isEmpty treats blank text as empty and
     * textEquals ignores surrounding spaces.
     */
    public static <T extends TextView> String getTrimmedText(T widget) {
        return widget.getText().toString().trim();
    }

    public static int getScreenWidth() {
        return metrics.widthPixels;
    }

    public static void init(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public static <T extends TextView> boolean isEmpty(T widget) {
        return getTrimmedText(widget).length() == 0;
    }

    public static <T extends TextView> boolean textEquals(T first, T second) {
        return getTrimmedText(first).equals(getTrimmedText(second));
    }

    /**
     * Divides by density and rounds; e.g. 45 px at density 3 gives 15 dp.
     */
    public static int pxToDp(float px) {
        return (int) (px / metrics.density + 0.5f);
    }

    /**
     * scaledDensity includes the user's font scale, so the result changes with the system font
     * size.
     */
    public static int pxToSp(float px) {
        return (int) (px / metrics.scaledDensity + 0.5f);
    }

    public static void applyAppTypeface(TextView textView) {
        if (textView == null)
            return;
        // Passes null if FontCache has never loaded a font.
        textView.setTypeface(FontCache.getInstance().getTypeface());
    }

    public static void styleListView(Context context, ListView lvAdvertise) {
        lvAdvertise.setCacheColorHint(context.getResources().getColor(
                R.color.transparent));
        // Replaces the layout params with FrameLayout ones, so the list should be a direct child
        // of a FrameLayout.
        lvAdvertise.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        lvAdvertise.setDivider(null);
        lvAdvertise.setHeaderDividersEnabled(false);
        lvAdvertise.setFooterDividersEnabled(true);
        lvAdvertise.setPadding(0, 0, 0, 0);
        lvAdvertise.setSelector(R.color.transparent);
        lvAdvertise.setVerticalScrollBarEnabled(false);
    }

    public static void setBackgroundWithMargin(TextView textView,
                                               int drawable, int rightMargin) {
        if (textView == null)
            return;
        textView.setBackgroundResource(drawable);
        // The cast requires the view's parent to be a RelativeLayout; the margin is given in dp
        // and converted to pixels.
        RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) textView
                .getLayoutParams();
        lp.rightMargin = ViewUtils.dpToPx(rightMargin);
        textView.setLayoutParams(lp);
    }

    @SuppressLint("NewApi")
    public static void setBackgroundCompat(View view, Drawable d) {
        // View.setBackground exists from API 16 (JELLY_BEAN), and older devices fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(d);
        } else {
            view.setBackgroundDrawable(d);
        }
    }

    public static int spToPx(float sp) {
        return (int) (sp * metrics.scaledDensity + 0.5f);
    }

}
