/*
 * Generic list adapter that keeps a mutable data list and hands each row view to the subclass's
 * createView, passing the inflater made at construction. The mutators change the list and call
 * notifyDataSetChanged so the list view refreshes.
 */
package ne.sh.utils.commom.base;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class NeBaseAdapter<T> extends BaseAdapter {
	public List<T> data;
	protected Context context;
	protected LayoutInflater mInflater;
	public View load;
	
	public NeBaseAdapter(List<T> data, Context context) {
		this.data = data;
		this.context = context;
		// With a null context mInflater stays null, and createView receives null.
		if (context != null) mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * 添加集合
	 * @param newData
	 */
	public void addMore(List<T> newData) {
		// Appends into the current list, which must be non-null; a list passed to changeData is
		// modified in place.
		this.data.addAll(newData);
		notifyDataSetChanged();
	}
	
	public void changeData(List<T> data) {
		this.data = data;
		notifyDataSetChanged();
	}
	
	/*
	 * list集合清楚数据
	 */
	public void clear() {
		if (data == null) return;
		data.clear();
		notifyDataSetChanged();
	}
	
	public abstract View createView(int position, View convertView, ViewGroup parent, LayoutInflater inflater);
	
	public Context getContext() {
		return context;
	}
	
	@Override
	public int getCount() {
		// A null or empty list counts as zero rows.
		return data != null && data.size() > 0 ? data.size() : 0;
	}
	
	public List<T> getData() {
		return data;
	}
	
	@Override
	public T getItem(int position) {
		return data.get(position);
	}
	
	public View getLoad() {
		return load;
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when items are removed.
		return position;
	}
	
	public Resources getResources() {
		return context.getResources();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = createView(position, convertView, parent, mInflater);
		return view;
	}
	
	/**
	 * 是否存在
	 */
	public boolean hasContent(T data) {
		return this.data.contains(data);
	}
	
	/**
	 * 移除子项
	 */
	public boolean remove(T data) {
		return this.data.remove(data);
	}
	
	/**
	 * 移除子项
	 */
	public void removeItem(T data) {
		// Notifies only when something was actually removed.
		if (remove(data)) {
			notifyDataSetChanged();
		}
	}
	
	public void setLoad(View load) {
		this.load = load;
	}
}
