/*
 * Serves a fixed list of prebuilt views to a ViewPager. instantiateItem adds the view at a
 * position to the pager and returns that same view as the page key. isViewFromObject matches the
 * key by identity, and destroyItem removes the view again.
 */
package com.netease.hearthstoneapp.flyscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import app.util2.ViewUtils;

import java.util.List;

public class GuidePageAdapter extends PagerAdapter{

	// 界面列表
	private List<View> pageViews;
	private Context context;
	/**
	 * Released and set to null by recycleBitmap.
	 */
	private Bitmap cachedBitmap;
	
	public GuidePageAdapter(Context c, List<View> pageViews) {
		this.context =c;
		this.pageViews = pageViews;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(pageViews.get(position));
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(pageViews.get(position));
		return pageViews.get(position);

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (object);
	}

	// 按屏幕宽度等比缩放视图高度
	private void fitImageToWidth(View imageView,Bitmap bitmap) {
		if (imageView ==null ||bitmap == null) {
			return ;
		}
		DisplayMetrics d = ViewUtils.getDisplayMetrics2();
		int defaultWidth = d.widthPixels;
		int imageH = bitmap.getHeight();
		int imageW = bitmap.getWidth();

		// Keeps the bitmap's aspect ratio at full screen width. Multiplying before the integer
		// division preserves precision: a 1080 px screen and a 720x1280 bitmap give 1080*1280/720
		// = 1920.
		int imageNewH = (defaultWidth * imageH / imageW);
		android.widget.LinearLayout.LayoutParams imageViewlp = new android.widget.LinearLayout.LayoutParams(defaultWidth, imageNewH);
		imageViewlp.gravity =Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL;
		imageView.setLayoutParams(imageViewlp);
	}

	public void recycleBitmap() {
		// The isRecycled check and the null reset make repeated calls harmless.
		if (cachedBitmap !=null &&!cachedBitmap.isRecycled() ) {
			cachedBitmap.recycle();
			cachedBitmap =null;
		}
	}

}
