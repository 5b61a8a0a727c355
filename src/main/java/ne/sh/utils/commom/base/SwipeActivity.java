/*
 * Watches every touch while swipe is enabled and finishes the activity on a long, rightward,
 * mostly horizontal fling; events still dispatch normally.
 */
package ne.sh.utils.commom.base;

import android.view.GestureDetector;
import android.view.MotionEvent;

/*
 * 可右滑关闭的Activity基类
 */
public class SwipeActivity extends NeActivity {
	private boolean swipeEnabled = false;
	private GestureDetector swipeDetector;

	/**
	 * 打开/关闭右滑关闭页面
	 */
	public void setSwipeEnabled(boolean enabled) {
		swipeEnabled = enabled;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (swipeEnabled) {
			if (swipeDetector == null) {
				// The detector is made on first use; 100 dp is 200 px at density 2, so closing
				// needs more than 200 px rightward with vertical travel under half of that.
				final float minDistance = 100 * getResources().getDisplayMetrics().density;
				swipeDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
						if (e1 == null || e2 == null) return false;
						float dx = e2.getX() - e1.getX();
						float dy = Math.abs(e2.getY() - e1.getY());
						// 向右滑动且以水平方向为主时关闭页面
						if (dx > minDistance && dy < dx / 2 && velocityX > 0) {
							finish();
							return true;
						}
						return false;
					}
				});
			}
			swipeDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
