/*
 * Builds each row of a danmaku list from DanmakuItem entries. Nickname and sender text are shown
 * together as HTML in one TextView, and the row gets the bubble background only when the sender
 * text is non-blank.
 */
package com.netease.hearthstoneapp.video.danmaku;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;

import app.util2.TextHelper;

import java.util.List;

import ne.sh.utils.commom.base.NeBaseAdapter;

public class DanmakuAdapter extends NeBaseAdapter<DanmakuItem> {
    public DanmakuAdapter(List<DanmakuItem> data, Context context) {
        super(data, context);
    }

    @Override
    public View createView(int paramInt, View paramView, ViewGroup paramViewGroup, LayoutInflater inflater) {
        // A fresh row is inflated on every call and paramView is never reused. Passing null as the
        // parent means the layout root's own layout attributes are not applied.
        paramView = mInflater.inflate(R.layout.danmaku_listview_item, null);
        TextView contentView = paramView.findViewById(R.id.danmaku_content);
        DanmakuItem item = data.get(paramInt);
        // The background is cleared first, so a null item still yields a plain, empty row.
        contentView.setBackground(null);
        if (item != null) {
            String sender = item.getSender();
            String nickname = item.getNickname();
            // Nickname and sender are joined before parsing, so markup from either string is
            // interpreted. getSender here returns the value stored through setContent.
            contentView.setText(Html.fromHtml(nickname + sender));
            if (!TextHelper.isBlank(sender)) {
                contentView.setBackgroundResource(R.drawable.bg_video_live_danmaku_bg);
            } else {
                contentView.setBackground(null);
            }
        }
        return paramView;
    }
}
