/*
 * SwipeActivity with an unassigned protected WebView field for subclasses.
 */
package ne.sh.utils.commom.base;

import android.webkit.WebView;

/*
 * 带WebView的Activity基类，webView由子类在setContentView之后赋值
 */
public class NeBaseWebActivity extends SwipeActivity {
	protected WebView webView;
}
