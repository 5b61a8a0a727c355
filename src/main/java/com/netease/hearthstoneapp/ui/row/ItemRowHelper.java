/*
 * Fills a settings row with its icon and title by looking up two child views by id inside the
 * given row.
 */
package com.netease.hearthstoneapp.ui.row;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;

/**
 * 设置列表里的一行：左侧图标 + 标题
 */
public class ItemRowHelper {

    public static void setup(Activity activity, RelativeLayout row, int iconRes, String title) {
        ImageView icon = (ImageView) row.findViewById(R.id.item_row_icon);
        TextView text = (TextView) row.findViewById(R.id.item_row_title);
        // Each view is checked for null, so a row layout that lacks one of them still gets the
        // other set.
        if (icon != null) {
            icon.setImageResource(iconRes);
        }
        if (text != null) {
            text.setText(title);
        }
    }
}
