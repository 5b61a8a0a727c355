/*
 * Binds each DeckSummary in the adapter's list to a class filter cell, using the view-holder
 * pattern so that a recycled row view keeps its looked-up child views in its tag. The count field
 * of each item supplies the image resource id and the tag field supplies the label. The enabled
 * flag drives the selected state of the mask and the label, and picks one of two shadow colours.
 */
package com.netease.hearthstoneapp.deck.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.deck.bean.DeckSummary;

import java.util.List;

import ne.sh.utils.commom.base.NeBaseAdapter;

public class ClassFilterAdapter extends NeBaseAdapter<DeckSummary> {

    public ClassFilterAdapter(List<DeckSummary> datas, Context context) {
        super(datas, context);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        ClassFilterViewHolder viewHolder = null;
        // Inflate and look up the children only when no recycled view is offered; otherwise reuse
        // the holder that the first pass stored in the tag.
        if (convertView == null) {
            viewHolder = new ClassFilterViewHolder();
            convertView = this.mInflater.inflate(R.layout.filter_classid_list_item, null);
            viewHolder.classImg = (ImageView) convertView.findViewById(R.id.filter_classid_list_item_img);
            viewHolder.maskImg = (ImageView) convertView.findViewById(R.id.filter_classid_list_item_mask);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.filter_classid_list_item_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ClassFilterViewHolder) convertView.getTag();
        }
        DeckSummary deckSummary = data.get(position);
        // getCount() is passed straight to setImageResource, so it must hold a drawable resource
        // id rather than a tally.
        viewHolder.classImg.setImageResource(deckSummary.getCount());
        viewHolder.nameText.setText(deckSummary.getTag());

        // Both branches set the selected state and the shadow explicitly, because a recycled view
        // still carries the state of whatever item it showed before.
        if (deckSummary.isEnabled()) {
            viewHolder.maskImg.setSelected(true);
            viewHolder.nameText.setSelected(true);
            viewHolder.nameText.setShadowLayer(25, 0, 2, getResources().getColor(R.color.deck_filter_class_text_light_color));
        } else {
            viewHolder.maskImg.setSelected(false);
            viewHolder.nameText.setSelected(false);
            viewHolder.nameText.setShadowLayer(25, 0, 2, getResources().getColor(R.color.deck_filter_class_text_normal_color));
        }

        return convertView;
    }

    private class ClassFilterViewHolder {
        private ImageView classImg;
        private ImageView maskImg;
        private TextView nameText;
    }
}
