/*
 * Binds PKNotify entries into the same notify row layout as the badge version but shows results as
 * solid background colors: green for positive, black for zero and red for negative scores. It
 * shows the head image and the btg text before the first '#', and keeps each row's holder in its
 * view tag. No click handling is attached.
 */
package com.netease.hearthstoneapp.pk.pkDataHelper;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.pknotify.bean.PKNotify;

import app.head.loader.HeadImageLoader;

import java.util.List;

import ne.sh.utils.commom.base.NeBaseAdapter;

public class PkNotifyColorAdapter extends NeBaseAdapter<PKNotify> {
    /**
     * A new holder is created for each inflated view and tagged onto it. This field refers to the
     * holder of the row currently being bound.
     */
    NotifyColorHolder holder=new NotifyColorHolder();
    public PkNotifyColorAdapter(List<PKNotify> data, Context context) {
        super(data, context);
    }

    class NotifyColorHolder{
        ImageView headImage;
        TextView btgText;
        ImageView achieveResult;
        ImageView abilityResult;
    }

    @Override
    public View createView(final int position, View convertView, ViewGroup parent, LayoutInflater inflater) {

        // Only a newly inflated row gets lookups; recycled rows give back their holder through
        // getTag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pk_notify_item, null);
            holder = new NotifyColorHolder();
            holder.headImage = (ImageView) convertView.findViewById(R.id.notify_headImage);
            holder.btgText = (TextView) convertView.findViewById(R.id.pknotify_btg);
            holder.achieveResult = (ImageView) convertView.findViewById(R.id.pknotify_ac_rlt);
            holder.abilityResult = (ImageView) convertView.findViewById(R.id.pknotify_ab_rlt);
            convertView.setTag(holder);
        } else {
            holder = (NotifyColorHolder) convertView.getTag();
        }
        // Integer.parseInt throws NumberFormatException unless getIcon holds a decimal integer
        // string.
        HeadImageLoader.getInstance().displayHead(context, holder.headImage, Integer.parseInt(data.get(position).getIcon()), data.get(position).getUid(), false, null);
        // Shows the text before the first '#'; a btg without '#' is shown whole.
        holder.btgText.setText(data.get(position).getBtg().split("#")[0]);
        // For example, achieve 3 gives green, 0 gives black and -1 gives red; the final else takes
        // every negative value.
        if (data.get(position).getAchieve() > 0) {
            holder.achieveResult.setBackgroundColor(Color.GREEN);

        } else if (data.get(position).getAchieve() == 0) {
            holder.achieveResult.setBackgroundColor(Color.BLACK);
        } else {
            holder.achieveResult.setBackgroundColor(Color.RED);
        }
        // Same color rule for the ability score; every int lands in exactly one branch, so a
        // recycled row's color is always overwritten.
        if (data.get(position).getAbility() > 0) {
            holder.abilityResult.setBackgroundColor(Color.GREEN);
        } else if (data.get(position).getAbility() == 0) {
            holder.abilityResult.setBackgroundColor(Color.BLACK);
        } else  {
            holder.abilityResult.setBackgroundColor(Color.RED);
        }

        return convertView;
    }


}
