/*
 * Pager adapter over a fixed list of pre-built views. instantiateItem adds the page's view to the
 * ViewPager and returns that same view as the page key, destroyItem removes it again, and
 * isViewFromObject matches pages by identity. A bitmap field can be released with recycleBitmap.
 */
package com.netease.hearthstoneapp.pk.pkDataHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class PkAdpter extends PagerAdapter {
	// 界面列表
	private List<View> views;
	private Context context;
	private android.graphics.Bitmap bitmap;

	public PkAdpter(Context context, List<View> views) {
		this.context = context;
		this.views = views;
	}

	public void recycleBitmap() {
		// Skips null or already recycled bitmaps, so repeated calls do nothing; the field is
		// cleared after recycling.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position));
		// Returning the view itself as the key is what lets isViewFromObject compare with ==.
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == object;
	}

}
