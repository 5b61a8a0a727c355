/*
 * Renders each collection entry as a list row with its title and an icon chosen by the entry's
 * type code, reusing row views and their holder through the view tag.
 */
package com.netease.hearthstoneapp.collection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.ssapp.resource.bean.CollectionItem;

import java.util.List;

import ne.sh.utils.commom.base.NeBaseAdapter;

/**
 * 收藏Adapter
 */
public class CollectionAdapter extends NeBaseAdapter<CollectionItem> {

    public CollectionAdapter(List<CollectionItem> data, Context ctx) {
        super(data, ctx);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
    	ViewHolder holder;
        // A new row is inflated only when the list has no recycled view to reuse. The holder
        // stored in the tag saves repeated findViewById lookups when a row is reused.
        if (convertView == null) {
        	holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.collection_list_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.collection_list_item_image);
			holder.title = (TextView) convertView.findViewById(R.id.collection_list_item_text);

			convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }

        CollectionItem item = data.get(position);
        holder.title.setText(item.getTitle());
        String type = item.getType();
        // Type "0" maps to the video icon and "1" to the article icon, while both "2" and "3" map
        // to the deck icon.
        if (type.equals("0")) {
            holder.icon.setBackgroundResource(R.drawable.icon_me_video);
        } else if (type.equals("1")) {
            holder.icon.setBackgroundResource(R.drawable.icon_me_article);
        } else if (type.equals("2") || type.equals("3")) {
            holder.icon.setBackgroundResource(R.drawable.icon_me_deck);
        } else {
            // Unknown types clear the background so that a recycled row does not keep the icon of
            // the entry it showed before.
            holder.icon.setBackgroundDrawable(null);
        }
        return convertView;
    }

	private final  class ViewHolder {
		private ImageView icon ;
		private TextView title ;
	}
}
