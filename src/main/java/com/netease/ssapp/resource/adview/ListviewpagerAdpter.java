/*
 * Feeds the banner's pooled ImageViews to its pager over an effectively endless position range,
 * mapping each position to a view and to an entry by modulo.
 */
package com.netease.ssapp.resource.adview;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

public class ListviewpagerAdpter extends PagerAdapter{
	
	HomePageBanner banner;
	ItemClickListener itemClickListener;
	
	ListviewpagerAdpter(HomePageBanner banner, ItemClickListener itemClickListener) {
		this.banner = banner;
		this.itemClickListener = itemClickListener;
	}
	
	ListviewpagerAdpter(HomePageBanner banner) {
		this.banner = banner;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(banner.pages[position % banner.pages.length]);
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE positions make the ring effectively endless in both directions from
		// the banner's starting position.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public Object instantiateItem(View container, final int position) {
		// Views and entries wrap separately: with 3 entries and 6 views, position 304 uses view 4
		// and entry 1.
		int index = position % banner.pages.length;
		final ImageView image = banner.pages[index];
		// dataIndex uses the entry count, not the view count. The pooled view is then removed from
		// the pager before being added, since addView throws if the view still has a parent.
		final int dataIndex = position % banner.dots.length;
		((ViewPager) container).removeView(image);
		((ViewPager) container).addView(image, 0);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is fixed when the adapter is built; without one, clicks do nothing.
				if (itemClickListener != null) 
				{
					itemClickListener.onItemClick2(dataIndex, banner.data);
				}
								
			}
		});
		return banner.pages[index];
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public void startUpdate(View container) {

	}
}
