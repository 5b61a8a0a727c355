/*
 * Binds a list of PKAbility entries into list rows, each showing a result badge, a name and a
 * description. createView stores a holder in each newly inflated row's tag and reads it back when
 * the row is recycled, so child views are looked up only once per row. Three maps keyed by image
 * URL hold per-image load flags. resetState sets every entry's flags to false, and allLoaded
 * returns true only when all three URLs of every entry are flagged true.
 */
package com.netease.hearthstoneapp.pk.pkDataHelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.pk.bean.PKAbility;

import app.util2.ImageLoader;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;
import java.util.List;

import ne.sh.utils.commom.base.NeBaseAdapter;

public class AbilityAdapter extends NeBaseAdapter<PKAbility> {
    /**
     * Flags keyed by the first description image URL; entries that share a URL share one flag.
     */
    private HashMap<String,Boolean> descImage1Loaded=new HashMap<String,Boolean>();
    private HashMap<String,Boolean> iconLoaded=new HashMap<String,Boolean>();
    private HashMap<String,Boolean> descImage2Loaded=new HashMap<String,Boolean>();

    public AbilityAdapter(List<PKAbility> data, Context context) {
        super(data, context);
        // Seeds a flag for every URL in the initial data before allLoaded can read the maps.
        resetState();
    }
    /**
     * Walks the entries in order and checks the first description image, then the icon, then the
     * second description image. It returns false at the first unset flag, and an empty list yields
     * true.
     */
    private boolean allLoaded(){
        for(int i=0;i<data.size();i++){
            if(!descImage1Loaded.get(data.get(i).getDesc_imgv1())){
                return false;
            }
            if(!iconLoaded.get(data.get(i).getIcon())){
                return false;
            }
            if(!descImage2Loaded.get(data.get(i).getDesc_imgv2())){
                return false;
            }
        }
        return true;
    }
    /**
     * Clearing before refilling drops keys for URLs no longer in data, and every remaining URL
     * restarts at false.
     */
    private void resetState(){
        descImage1Loaded.clear();
        iconLoaded.clear();
        descImage2Loaded.clear();
        for(int i=0;i<data.size();i++){
            descImage1Loaded.put(data.get(i).getDesc_imgv1(),false);
            iconLoaded.put(data.get(i).getIcon(),false);
            descImage2Loaded.put(data.get(i).getDesc_imgv2(),false);
        }
    }
    private class AbilityHolder {
        private ImageView abilityImage;
        private TextView resultDesc;
        private TextView nameView;
    }

    /**
     * 背景图标
     */
    private DisplayImageOptions background = ImageLoader.getRoundedOptions(R.drawable.background);
    /**
     * Holder of the row being bound. createView reassigns it on every call, and initView writes
     * into it, so the new holder must be assigned before initView runs.
     */
    private AbilityHolder holder;

    @Override
    public View createView(final int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        if (convertView == null) {
            holder = new AbilityHolder();
            convertView = inflater.inflate(R.layout.pkabitem, null);
            initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AbilityHolder) convertView.getTag();
        }
        //展示结果
        if (data.get(position).getResult() == 2) {
            holder.abilityImage.setBackgroundResource(R.drawable.icon_popup_challenge_bigvictory);//大赢
        } else if (data.get(position).getResult() == 1) {
            holder.abilityImage.setBackgroundResource(R.drawable.icon_popup_challenge_victory);//赢
        } else if (data.get(position).getResult() == 0) {
            holder.abilityImage.setBackgroundResource(R.drawable.icon_popup_challenge_draw);//平局
        } else if (data.get(position).getResult() == -1) {
            holder.abilityImage.setBackgroundResource(R.drawable.icon_popup_challenge_lose);//输

        } else if (data.get(position).getResult() == -2) {
            holder.abilityImage.setBackgroundResource(R.drawable.icon_popup_challenge_biglose);//大输
        }


        holder.nameView.setText(data.get(position).getName());
        holder.resultDesc.setText(data.get(position).getDesc());



        return convertView;
    }

    /**
     * Looks up the three child views of a freshly inflated row and stores them in the current
     * holder.
     */
    private void initView(View view) {
        holder.abilityImage = (ImageView) view.findViewById(R.id.ablityImage);
        holder.resultDesc = (TextView) view.findViewById(R.id.ablityrltDesc);
        holder.nameView = (TextView) view.findViewById(R.id.ablityname);
    }
}
