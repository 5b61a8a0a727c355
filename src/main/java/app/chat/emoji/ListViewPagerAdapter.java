/*
 * Pager adapter over a fixed list of page views given at construction, where page i is
 * views.get(i). instantiateItem adds that view to the container and returns the view itself as the
 * page key, so isViewFromObject reduces to an identity check. destroyItem removes the view again
 * by the same index.
 */
package app.chat.emoji;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ListViewPagerAdapter extends PagerAdapter{  
      
    private ArrayList<View> views;  
      
    public ListViewPagerAdapter(ArrayList<View> views){  
        super();  
        this.views = views;  
    }  
  
    @Override  
    public void destroyItem(ViewGroup container,int position,Object object){  
        container.removeView(views.get(position));  
    }  
  
    @Override  
    public int getCount() {  
        return views.size();  
    }  
  
      
    @Override  
    public Object instantiateItem(ViewGroup container,int position){  
        container.addView(views.get(position));  
        return views.get(position);  
    }  
  
      
    @Override  
    public boolean isViewFromObject(View view,Object object){  
        return view==object;  
    }  
}
