package ne.sh.utils.commom.anim;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DepthPageTransformer implements ViewPager.PageTransformer {
	private static final float minScale = 0.75f;
	
	@Override
	public void transformPage(View view, float position) {
		int width = view.getWidth();
		
		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			view.setAlpha(0);
			
		} else if (position <= 0) { // [-1,0]
			view.setAlpha(1);
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);
			
		} else if (position <= 1) { // (0,1]
			view.setAlpha(1 - position);
			// Shifting by -width * position cancels the pager's scroll, so this page stays in
			// place under the page sliding over it.
			view.setTranslationX(width * -position);
			// Scale runs from 1 at position 0 down to minScale at 1. For example, position 0.5
			// gives 0.75 + 0.25 * 0.5 = 0.875.
			float scale = minScale + (1 - minScale) * (1 - Math.abs(position));
			view.setScaleX(scale);
			view.setScaleY(scale);
			
		} else { // (1,+Infinity]
			// This page is way off-screen to the right.
			view.setAlpha(0);
		}
	}
}
