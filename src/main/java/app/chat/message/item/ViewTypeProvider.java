/*
 * Maps each view type to its holder class, reports the type count and says whether a type is
 * enabled.
 */
package app.chat.message.item;

import app.chat.adapter.ItemViewHolder;

public interface ViewTypeProvider {

    Class<? extends ItemViewHolder> getItemClass(int viewType);

    int getViewTypeCount();
    
    /**
	 * 是否启用该视图类型
	 * @param viewType 视图类型
	 */
	public boolean isViewTypeEnabled(int viewType);
}
