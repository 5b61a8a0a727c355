/*
 * Fragment pager adapter over a caller-supplied fragment list, read on each count and item call.
 */
package ne.sh.utils.commom.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager 适配器
 */
public class NeViewPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Held by reference, so changes to the caller's list change getCount.
	 */
	private ArrayList<Fragment> pageFragmentList;
	
	public NeViewPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
		super(fragmentManager);
		pageFragmentList = fragments;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}
	
	@Override
	public int getCount() {
		return pageFragmentList.size();
	}
	
	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no fragment is already attached for the
		// position, so replacing an entry does not replace a page already created.
		return pageFragmentList.get(position);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}
}
