/*
 * Binds PKNotify entries into list rows showing a head image, the part of the btg string before
 * the first '#', and win, draw or lose badges for the achievement and ability scores. Each row's
 * holder is kept in its view tag. Tapping the head image opens OthersInfoDetailActivity with the
 * entry's uid as the extra "fid".
 */
package com.netease.hearthstoneapp.pk.pkDataHelper;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.personalcenter.activity.OthersInfoDetailActivity;
import com.netease.hearthstoneapp.pknotify.bean.PKNotify;

import app.head.loader.HeadImageLoader;

import java.util.List;

import ne.sh.utils.commom.base.NeBaseAdapter;

public class PkNotifyAdapter extends NeBaseAdapter<PKNotify> {

    public PkNotifyAdapter(List<PKNotify> data, Context context) {
        super(data, context);

    }

    private class NotifyHolder {
        ImageView headImage;
        TextView btgText;
        ImageView achieveResult;
        ImageView abilityResult;
    }

    @Override
    public View createView(final int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        // Local per call, so each bind works only with the holder of the row it is filling.
        NotifyHolder holder;

        if (convertView == null) {
            holder = new NotifyHolder();
            convertView = inflater.inflate(R.layout.pk_notify_item, null);
            holder.headImage = (ImageView) convertView.findViewById(R.id.notify_headImage);
            holder.btgText = (TextView) convertView.findViewById(R.id.pknotify_btg);
            holder.achieveResult = (ImageView) convertView.findViewById(R.id.pknotify_ac_rlt);
            holder.abilityResult = (ImageView) convertView.findViewById(R.id.pknotify_ab_rlt);
            convertView.setTag(holder);
        } else {
            holder = (NotifyHolder) convertView.getTag();
        }
        // getIcon must hold a decimal integer string, because Integer.parseInt throws
        // NumberFormatException for anything else, including null.
        HeadImageLoader.getInstance().displayHead(context, holder.headImage, Integer.parseInt(data.get(position).getIcon()), data.get(position).getUid(), false, null);
        // split("#")[0] keeps the text before the first '#', so "Name#1234" shows "Name". A string
        // with no '#' is shown whole, and one starting with '#' shows empty text.
        holder.btgText.setText(data.get(position).getBtg().split("#")[0]);
        // Only the sign matters: positive shows the win badge, zero the draw badge and negative
        // the lose badge, so every int gets one of the three.
        if (data.get(position).getAchieve() > 0) {
            holder.achieveResult.setBackgroundResource(R.drawable.icon_popup_challenge_achievement_win);

        } else if (data.get(position).getAchieve() == 0) {
            holder.achieveResult.setBackgroundResource(R.drawable.icon_popup_challenge_achievement_draw);
        } else if (data.get(position).getAchieve() < 0) {
            holder.achieveResult.setBackgroundResource(R.drawable.icon_popup_challenge_achievement_lose);

        }
        // Applies the same sign rule to the ability score, using the ability badges.
        if (data.get(position).getAbility() > 0) {
            holder.abilityResult.setBackgroundResource(R.drawable.icon_popup_challenge_ability_win);
        } else if (data.get(position).getAbility() == 0) {
            holder.abilityResult.setBackgroundResource(R.drawable.icon_popup_challenge_ability_draw);
        } else if (data.get(position).getAbility() < 0) {
            holder.abilityResult.setBackgroundResource(R.drawable.icon_popup_challenge_ability_lose);
        }

        // A new listener replaces the old one on every bind, so a recycled row opens the uid of
        // its current position, not an earlier one.
        holder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context,OthersInfoDetailActivity.class);
                intent.putExtra("fid",data.get(position).getUid());
                context.startActivity(intent);

            }
        });
        return convertView;
    }
}
