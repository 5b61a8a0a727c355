/*
 * Binds PKAchievement entries into list rows, each showing an icon loaded through Universal Image
 * Loader, a result badge, a name, a description and an illustration text. iconLoaded maps each
 * icon URL to a loaded flag, and the constructor seeds every flag to false. Each completed load
 * marks its URL true. Once every entry's icon is marked, it broadcasts an intent with action
 * IntentAction.acheCanShare through the adapter's context. Rows keep their holder in the view tag,
 * so child lookups happen only on inflation.
 */
package com.netease.hearthstoneapp.pk.pkDataHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.pk.bean.IntentAction;
import com.netease.hearthstoneapp.pk.bean.PKAchievement;
import com.nostra13.universalimageloader.core.assist.FailReason;

import app.util2.ImageLoader;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;

import ne.sh.utils.commom.base.NeBaseAdapter;

public class AchievementAdapter extends NeBaseAdapter<PKAchievement> {
    /**
     * One flag per distinct icon URL, so duplicate URLs collapse into a single key, and one
     * completed load covers every entry that uses it.
     */
    private HashMap<String,Boolean> iconLoaded=new HashMap<String,Boolean>();

    public AchievementAdapter(List<PKAchievement> data, Context context) {
        super(data, context);
        resetIconState();
    }
    /**
     * Returns false at the first entry whose icon flag is false; an empty list returns true.
     */
    private boolean allIconsLoaded(){
        for(int i=0;i<data.size();i++){
            if(!iconLoaded.get(data.get(i).getIcon())){
                return false;
            }
        }
        return true;
    }
    /**
     * Must run before any image completes, so that every entry's icon already has a false flag
     * when allIconsLoaded reads the map.
     */
    private void resetIconState(){
        iconLoaded.clear();
        for(int i=0;i<data.size();i++){
            iconLoaded.put(data.get(i).getIcon(),false);
        }
    }
    private class AchievementHolder {
        /**
         * 头像
         */
        ImageView achieveImage;
        /**
         * 成就描述
         */
        TextView descView;
        /**
         * 结果
         */
        ImageView resultImage;

        /**
         * 成就名字
         */
        TextView nameView;

        /**
         * 解析
         */
        TextView illustrationView;
    }

    /**
     * 背景图标
     */
    private DisplayImageOptions background = ImageLoader.getRoundedOptions(R.drawable.background);
    /**
     * Holder of the row being bound; it is reassigned on every createView call before initView or
     * the bindings use it.
     */
    private AchievementHolder holder;

    @Override
    public View createView(final int position, View convertView, ViewGroup parent, LayoutInflater inflater) {

        if (convertView == null) {
            holder = new AchievementHolder();
            convertView = inflater.inflate(R.layout.pkacitem, null);
            initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AchievementHolder) convertView.getTag();
        }

        // A new listener is created on every bind. After all flags are true, each further
        // completed load, for example when a row is rebound, passes the check again and sends the
        // broadcast again.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(data.get(position).getIcon(), holder.achieveImage, background, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String url, View parent, Bitmap image) {
                    // The key is the URL reported back by the loader; it counts toward
                    // allIconsLoaded only when it equals some entry's getIcon value.
                    iconLoaded.put(url,true);
                    if(allIconsLoaded()){
                        Intent intent = new Intent();
                        intent.setAction(IntentAction.acheCanShare);
                        context.sendBroadcast(intent);
                    }

            }

            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }
        });

        // Uses the same 2 to -2 result mapping; any other code keeps the recycled row's previous
        // badge.
        if (data.get(position).getResult() == 2) {
            holder.resultImage.setBackgroundResource(R.drawable.icon_popup_challenge_bigvictory);//大赢
        } else if (data.get(position).getResult() == 1) {
            holder.resultImage.setBackgroundResource(R.drawable.icon_popup_challenge_victory);//赢
        } else if (data.get(position).getResult() == 0) {
            holder.resultImage.setBackgroundResource(R.drawable.icon_popup_challenge_draw);//平
        } else if (data.get(position).getResult() == -1) {
            holder.resultImage.setBackgroundResource(R.drawable.icon_popup_challenge_lose);//输

        } else if (data.get(position).getResult() == -2) {
            holder.resultImage.setBackgroundResource(R.drawable.icon_popup_challenge_biglose);//大输

        }
        // Text fields are set on every bind, so a recycled row never shows the previous entry's
        // text.
        holder.illustrationView.setText(data.get(position).getIllustration());

        holder.nameView.setText(data.get(position).getName());
        holder.descView.setText(data.get(position).getDesc());
        return convertView;
    }

    private void initView(View view) {
        holder.achieveImage = (ImageView) view.findViewById(R.id.achieveImage);
        holder.descView = (TextView) view.findViewById(R.id.achieveDesc);
        holder.resultImage = (ImageView) view.findViewById(R.id.achieveImageRlt);
        holder.nameView = (TextView) view.findViewById(R.id.achieveName);
        holder.illustrationView = (TextView) view.findViewById(R.id.ac_text);

    }
}
