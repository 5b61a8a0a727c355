/*
 * Pager adapter whose pages are the views in a public list, page i being views.get(i), each view
 * also serving as its own page key. setViews or the field must be filled before the pager asks for
 * a count.
 */
package app.chat.emoji;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ChatExpressionViewPagerAdapter extends PagerAdapter {

	public ArrayList<View> views;

	public void setViews(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public void destroyItem(ViewGroup container, int pageIndex, Object object) {
		container.removeView(views.get(pageIndex));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int pageIndex) {
		container.addView(views.get(pageIndex));
		return views.get(pageIndex);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
