/*
 * Shows a list of strings, one per row, in the platform's simple_list_item_1 layout, and reuses
 * recycled rows. The list is held by reference, so the caller changes it and then calls
 * notifyDataSetChanged to refresh.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 字符串列表（搜索历史）
 */
public class StringListAdapter extends BaseAdapter {
    private List<String> data;
    private LayoutInflater inflater;

    public StringListAdapter(Context context, List<String> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list never asks for items from it, which matters
        // because the other methods index data directly.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(data.get(position));
        return convertView;
    }
}
