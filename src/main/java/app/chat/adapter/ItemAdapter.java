/*
 * Supplies list rows whose holder class is chosen per position by a ViewTypeProvider. createView
 * instantiates that class, inflates its layout and stores the holder in the view's tag. bindView
 * pulls the holder back out, hands it the adapter's listeners and binds the item. getItemViewType
 * numbers holder classes lazily, in the order they are first seen. Holders are gathered in a set
 * while binding: leaving select mode calls onDetach on each of them and empties the set, while
 * onViewClick attaches a single holder and drops it from the set.
 */
package app.chat.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.chat.message.item.MessageClickListener;
import app.chat.message.item.ItemActionListener;
import app.chat.message.item.MessageImageBinder;
import app.chat.message.item.ViewClickListener;
import app.chat.message.item.BaseMessageViewHolder;
import app.chat.message.item.ViewTypeProvider;
import app.chat.message.item.MessageCallback;
import app.chat.message.item.MessageActionCallback;
import app.chat.message.item.ViewLifecycleCallback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ItemAdapter extends BaseAdapter implements ViewClickListener {

    private final List<?> items;
    private ViewTypeProvider typeResolver;
    protected Activity activity;
    protected final Fragment fragment;
    private final LayoutInflater inflater;
    /**
     * Maps each holder class to its assigned view-type number, filled by getItemViewType; numbers
     * run from 0 to the type count minus one.
     */
    private final Map<Class<?>, Integer> viewTypeMap;
    private ItemActionListener clickListener;
    private MessageImageBinder touchListener;
    private boolean selectMode;
    private MessageActionCallback headerListener;
    private MessageClickListener footerListener;
    private MessageCallback recycleListener;
    private Object extra;
    /**
     * Holders bound since the last exit from select mode, waiting for onDetach.
     */
    private Set<ViewLifecycleCallback> holders;


    public ItemAdapter(Activity activity, List<?> items, ViewTypeProvider typeResolver) {
        this.activity = activity;
        // This constructor leaves fragment null, so every holder built by createView receives a
        // null fragment.
        this.fragment = null;
        this.items = items;
        this.typeResolver = typeResolver;
        this.inflater = LayoutInflater.from(activity);
        // getViewTypeCount is overridable, so a subclass override sizes this map;
        // TypedListAdapter's static table is already filled when this runs.
        this.viewTypeMap = new HashMap<>(getViewTypeCount());
        this.holders = new HashSet<>();
    }

    public Activity getActivity() {
        return activity;
    }

    public List<?> getItems() {
        return items;
    }

    public MessageCallback getRecycleListener() {
        return recycleListener;
    }

    public MessageActionCallback getHeaderListener() {
        return headerListener;
    }

    public MessageClickListener getFooterListener() {
        return footerListener;
    }

    public Object getExtra() {
        return extra;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or beyond the count yield null instead of reaching the list.
        if (position < getCount())
            return items.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // With a single type the provider is never asked for a class.
        if (getViewTypeCount() == 1) {
            return 0;
        }
        Class clazz = typeResolver.getItemClass(position);
        if (viewTypeMap.containsKey(clazz)) {
            return viewTypeMap.get(clazz);
        }
        // New classes take the next free number. Example with a count of 3 and classes A, B, A, C,
        // D by position: A gets 0, B gets 1, A again gets 0 and C gets 2. D then finds three
        // entries already, so it falls back to 0 and shares A's recycled views.
        int viewType = viewTypeMap.size();
        if (viewType < getViewTypeCount()) {
            viewTypeMap.put(clazz, viewType);
            return viewType;
        }

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, true);
    }

    @Override
    public int getViewTypeCount() {
        return typeResolver.getViewTypeCount();
    }

    public void setViewTypeProvider(ViewTypeProvider typeResolver) {
        this.typeResolver = typeResolver;
    }

    public View bindView(int position, View convertView, ViewGroup parent, boolean withData) {
        if (convertView == null) {
            convertView = createView(position);
        }

        // convertView must come from createView, which is what puts the holder in the tag.
        ItemViewHolder itemViewHolder = (ItemViewHolder) convertView.getTag();
        // Position is set even when withData is false, so isFirst and isLast stay correct for the
        // new row.
        itemViewHolder.setPosition(position);
        if (withData) {
            try {
                // Listeners are only pushed when present, so a recycled holder keeps whatever it
                // was given earlier.
                if (clickListener != null) {
                    itemViewHolder.setClickListener(clickListener);
                }
                if (touchListener != null) {
                    itemViewHolder.setTouchListener(touchListener);
                }
                if (itemViewHolder instanceof BaseMessageViewHolder && getHeaderListener() != null) {
                    ((BaseMessageViewHolder) itemViewHolder).setMessageFilter(getHeaderListener());
                }
                if (itemViewHolder instanceof BaseMessageViewHolder && getFooterListener() != null) {
                    ((BaseMessageViewHolder) itemViewHolder).setMessageClickListener(getFooterListener());
                }
                if (itemViewHolder instanceof BaseMessageViewHolder && getRecycleListener() != null) {
                    ((BaseMessageViewHolder) itemViewHolder).setRaidDetailListener(getRecycleListener());
                }
                itemViewHolder.bindData(getItem(position));
            }catch(RuntimeException e){
                e.printStackTrace();
            }
        }
        // ItemViewHolder implements ViewLifecycleCallback, so every bound holder lands here; the
        // set keeps a recycled holder only once.
        if (itemViewHolder instanceof ViewLifecycleCallback) {
            holders.add(itemViewHolder);
        }
        return convertView;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    @Override
    public boolean isEnabled(int position) {
        return typeResolver.isViewTypeEnabled(position);
    }

    public void setSelectMode(boolean selectMode) {
        // Only a switch from true to false detaches; going from false to false, or entering select
        // mode, leaves the set alone.
        boolean detach = this.selectMode && !selectMode;
        this.selectMode = selectMode;
        if (detach) {
            for (ViewLifecycleCallback lifecycleCallback : holders) {
                lifecycleCallback.onDetach();
            }
            holders.clear();
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setRecycleListener(MessageCallback listener) {
        this.recycleListener = listener;
    }

    public void setHeaderListener(MessageActionCallback listener) {
        this.headerListener = listener;
    }

    public void setFooterListener(MessageClickListener listener) {
        this.footerListener = listener;
    }

    public void setClickListener(ItemActionListener listener) {
        // A null listener is ignored and the previous one stays, so these setters cannot clear a
        // listener.
        if (listener != null)
            clickListener = listener;
    }

    public void setTouchListener(MessageImageBinder listener) {
        if (listener != null)
            touchListener = listener;
    }

    public void setExtra(Object netcallService) {
        this.extra = netcallService;
    }

    public View createView(int position) {
        ItemViewHolder itemViewHolder = null;
        try {
            // The class needs a no-arg constructor; the adapter is attached before inflate so
            // initView can already reach it.
            Class clazz = typeResolver.getItemClass(position);
            itemViewHolder = (ItemViewHolder) clazz.newInstance();
            itemViewHolder.setAdapter(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        View view = itemViewHolder.inflate(inflater);
        view.setTag(itemViewHolder);
        // Holders get the application context here, with the activity passed separately.
        itemViewHolder.setContext(activity.getApplicationContext());
        itemViewHolder.setActivity(activity);
        itemViewHolder.setFragment(fragment);
        return view;
    }

    @Override
    public void onViewClick(View view) {
        if (view == null) {
            return;
        }
        // Attaching here and removing from the set means a later exit from select mode will not
        // call onDetach on this holder.
        ItemViewHolder itemViewHolder = (ItemViewHolder) view.getTag();
        if (itemViewHolder != null) {
            itemViewHolder.onAttach();
            holders.remove(itemViewHolder);
        }
    }
}
