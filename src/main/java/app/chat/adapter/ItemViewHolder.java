/*
 * Base class for list row holders: subclasses give a layout id, find their views in initView and
 * fill them in bindData. ItemAdapter creates them reflectively through a no-arg constructor, sets
 * the adapter, inflates, then sets context, activity and fragment. setPosition runs before each
 * bind, so isFirst and isLast describe the row being bound. The lifecycle hooks do nothing unless
 * overridden.
 */
package app.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import app.chat.message.item.ItemActionListener;
import app.chat.message.item.MessageImageBinder;
import app.chat.message.item.ViewLifecycleCallback;

/**
 * 列表项的viewHolder
 */
public abstract class ItemViewHolder implements ViewLifecycleCallback {

    protected View itemView;
    protected Activity activity;
    protected Fragment fragment;
    protected ItemAdapter adapter;
    protected int position;
    public Context context;

    public Activity getActivity() {
        return activity;
    }

    public ItemAdapter getAdapter() {
        return adapter;
    }

    public abstract int getLayoutId();

    public View inflate(LayoutInflater inflater) {
        // Inflating with no parent returns the layout's root view unattached; the adapter then
        // tags and returns it.
        itemView = inflater.inflate(getLayoutId(), null);
        initView();
        return itemView;
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {

    }

    public void onRecycle() {

    }

    public abstract void initView();

    public abstract void bindData(Object item);

    public boolean isFirst() {
        return position == 0;
    }

    public boolean isLast() {
        // Needs the adapter set; with 5 items only position 4 is last.
        return position == adapter.getCount() - 1;
    }

    public abstract void setClickListener(ItemActionListener clickListener);

    public abstract void setTouchListener(MessageImageBinder touchListener);

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setAdapter(ItemAdapter adapter) {
        this.adapter = adapter;
    }

    public void setContext(Context applicationContext) {
        this.context = applicationContext;
    }

    /**
     * Select mode lives on the adapter and is shared by every holder.
     */
    protected boolean isSelectMode() {
        return adapter.isSelectMode();
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
