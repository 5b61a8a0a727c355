/*
 * Holds the row code shared by the friend list adapters. findViews looks up every row view into a
 * FriendItemHolder once per inflated row. bind then fills those views from one UserInformation
 * each time a row is shown. It supplies default texts for a blank signature and battle name, and
 * picks the gender icon. Each of the five game icons shows its active image at full alpha when its
 * flag is "1", otherwise a disabled image at half alpha. A head tap is wired to the listener only
 * when one is given.
 */
package app.friend.list.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import app.head.loader.HeadImageLoader;
import app.head.picker.HeadSelectListener;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

/**
 * 好友View绑定相关
 *
 */
public class FriendViewBinder {

    /**
     * The inflated layout must hold all of these ids; a missing one leaves a null field that bind
     * later dereferences.
     */
    public static void findViews(FriendItemHolder holder, View convertView) {
        holder.d3Icon = (ImageView) convertView.findViewById(R.id.frd_page_d3_icon);
        holder.genderIcon = (ImageView) convertView.findViewById(R.id.frd_page1_fgderimg);
        holder.hdIcon = (ImageView) convertView.findViewById(R.id.frd_page1_fhdimg);
        holder.hosIcon = (ImageView) convertView.findViewById(R.id.frd_page_hos_icon);
        holder.hsIcon = (ImageView) convertView.findViewById(R.id.frd_page_hs_icon);
        holder.sc2Icon = (ImageView) convertView.findViewById(R.id.frd_page_sc2_icon);
        holder.battleNameView = (TextView) convertView.findViewById(R.id.frd_page1_fbtTxt);
        holder.signatureView = (TextView) convertView.findViewById(R.id.frd_page1_fsigTxt);
        holder.wowIcon = (ImageView) convertView.findViewById(R.id.frd_page_wow_icon);
        holder.applyButton = (TextView) convertView.findViewById(R.id.tv_apply);
        holder.appliedText = (TextView) convertView.findViewById(R.id.tv_applyed);
    }

    /**
     * Both branches of each check set the view, so a recycled row never keeps text or images from
     * the user it showed before.
     */
    public static void bind(final Context context, final UserInformation userInformation, FriendItemHolder holder, final HeadSelectListener profileClickListener) {

        // 个性签名
        if (userInformation.getSig() == null || userInformation.getSig().trim().equals("")) {
            holder.signatureView.setText("暂无个性签名");
        } else {
            holder.signatureView.setText(userInformation.getSig());
        }

        // 显示头像
        HeadImageLoader.getInstance().displayHead(context, holder.hdIcon, Integer.valueOf(userInformation.getIcon()), userInformation.getUid(), false, null);

        // 显示性别
        if (userInformation.getGender().equals("0")) {
            holder.genderIcon.setBackgroundResource(R.drawable.main_icon_sex_female);

        } else {
            holder.genderIcon.setBackgroundResource(R.drawable.main_icon_sex_male);
        }
        // 显示各游戏图标
        if ("1".equals(userInformation.getWow())) {
            holder.wowIcon.setBackgroundResource(R.drawable.player_icon_game_wow);
            holder.wowIcon.setAlpha(1f);
        } else {
            holder.wowIcon.setBackgroundResource(R.drawable.player_icon_game_wow_disable);
            holder.wowIcon.setAlpha(0.5f);
        }
        if ("1".equals(userInformation.getHs())) {
            holder.hsIcon.setBackgroundResource(R.drawable.player_icon_game_hs);
            holder.hsIcon.setAlpha(1f);
        } else {
            holder.hsIcon.setBackgroundResource(R.drawable.player_icon_game_hs_disable);
            holder.hsIcon.setAlpha(0.5f);
        }
        if ("1".equals(userInformation.getHos())) {
            holder.hosIcon.setBackgroundResource(R.drawable.player_icon_game_hos);
            holder.hosIcon.setAlpha(1f);
        } else {
            holder.hosIcon.setBackgroundResource(R.drawable.player_icon_game_hos_disable);
            holder.hosIcon.setAlpha(0.5f);
        }
        if ("1".equals(userInformation.getSc2())) {
            holder.sc2Icon.setBackgroundResource(R.drawable.player_icon_game_sc2);
            holder.sc2Icon.setAlpha(1f);
        } else {
            holder.sc2Icon.setBackgroundResource(R.drawable.player_icon_game_sc2_disable);
            holder.sc2Icon.setAlpha(0.5f);
        }
        if ("1".equals(userInformation.getD3())) {
            holder.d3Icon.setBackgroundResource(R.drawable.player_icon_game_d3);
            holder.d3Icon.setAlpha(1f);
        } else {
            holder.d3Icon.setBackgroundResource(R.drawable.player_icon_game_d3_disable);
            holder.d3Icon.setAlpha(0.5f);
        }
        // 显示昵称
        if (userInformation.getBtg() == null || userInformation.getBtg().trim().equals("")) {// 战网昵称为空时，显示默认文字
            holder.battleNameView.setText("暂无战网昵称");
        } else {
            holder.battleNameView.setText(userInformation.getBtg());
        }
        // When no listener is given, no click handler is attached to the head image.
        if (profileClickListener != null) {
            holder.hdIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    profileClickListener.onUserChosen(userInformation);
                }
            });
        }
    }
}
