/*
 * Shows recent matches, one row each: my hero and opponent hero icons, the match result, a mode
 * label, a relative time, and a win-streak badge. Tapping either hero icon or the mode label
 * passes the row's item to the RecentAbilityListener set through setListener. This happens only
 * when the network is connected, after an analytics event is sent; otherwise a network-error toast
 * is shown. The badge is shown only while the owning RecentAbilityFragment reports no filters, so
 * that fragment is queried on every bind.
 */
package com.netease.hearthstoneapp.bigdata.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.bean.RecentAbility;
import com.netease.hearthstoneapp.bigdata.fragment.RecentAbilityFragment;
import com.netease.hearthstoneapp.message.interaction.MessageActions;

import app.util2.AnalyticsTracker;
import app.util2.NetUtils;
import app.util2.Toaster;
import app.util2.ViewUtils;

import java.util.List;

import ne.sh.utils.commom.base.NeBaseAdapter;

/**
 * des：最近能力Adapter
 */
public class RecentAbilityAdapter extends NeBaseAdapter<RecentAbility> {

    /**
     * Stays null until setListener is called; until then, taps on the icons and label do nothing.
     */
    private RecentAbilityListener listener;
    /**
     * Passed in the constructor and read on every bind through hasFilters, so it must not be null.
     */
    private RecentAbilityFragment fragment;

    public RecentAbilityAdapter(List<RecentAbility> data, Context context, RecentAbilityFragment fragment) {
        super(data, context);
        this.fragment = fragment;
    }

    @Override
    public View createView(int position,
                           View convertView,
                           ViewGroup parent,
                           LayoutInflater inflater) {
        // A new row inflates the item layout and caches all eight views in a holder stored as the
        // tag. A recycled row reuses its holder.
        RecentAbilityViewHolder holder = null;
        if (convertView == null) {
            holder = new RecentAbilityViewHolder();
            convertView = mInflater.inflate(R.layout.recent_ability_item, null);
            holder.myHero = (ImageView) convertView.findViewById(R.id.recent_ability_item_myHero);
            holder.opHero = (ImageView) convertView.findViewById(R.id.recent_ability_item_opHero);
            holder.win = (ImageView) convertView.findViewById(R.id.recent_ability_item_win);
            holder.lose = (TextView) convertView.findViewById(R.id.recent_ability_item_lose);
            holder.type = (TextView) convertView.findViewById(R.id.recent_ability_item_type);
            holder.time = (TextView) convertView.findViewById(R.id.recent_ability_item_time);
            holder.winStreakLayout = (RelativeLayout) convertView.findViewById(R.id.recent_ability_item_winStreak_layout);
            holder.winStreakText = (TextView) convertView.findViewById(R.id.recent_ability_item_winStreak_text);
            convertView.setTag(holder);
        } else {
            holder = (RecentAbilityViewHolder) convertView.getTag();
        }
        // Declared final so the click listeners created below capture this row's item. Each bind
        // attaches new listeners, which replace those of the row's earlier item.
        final RecentAbility item = data.get(position);
        //设置属性和值
        holder.myHero.setBackgroundResource(getHeroIconRes(item.getMyHeroId()));
        holder.myHero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (NetUtils.isNetworkConnected(context)) {
                        AnalyticsTracker.trackEvent2("P2_click_我的套牌_过滤我方职业");

                        listener.onMyHeroFilter(item);
                    } else {
                        Toaster.showResource(context, R.string.net_error_refresh);
                    }
                }
            }
        });
        holder.opHero.setBackgroundResource(getHeroIconRes(item.getOpHeroId()));
        holder.opHero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (NetUtils.isNetworkConnected(context)) {
                        AnalyticsTracker.trackEvent2("P2_click_我的套牌_过滤对方职业");

                        listener.onOpHeroFilter(item);
                    } else {
                        Toaster.showResource(context, R.string.net_error_refresh);
                    }
                }
            }
        });
        // 0 shows the lose text as "失败", 1 shows the win image and hides the text, and 2 shows the
        // text as "平局". Any other value changes neither view.
        int matchResult = item.getMatchResult();
        if (matchResult == 0) {
            holder.win.setVisibility(View.GONE);
            holder.lose.setVisibility(View.VISIBLE);
            holder.lose.setText("失败");
        } else if (matchResult == 1) {
            holder.win.setVisibility(View.VISIBLE);
            holder.lose.setVisibility(View.GONE);
        } else if (matchResult == 2) {
            holder.win.setVisibility(View.GONE);
            holder.lose.setVisibility(View.VISIBLE);
            holder.lose.setText("平局");
        }
        final String typeName = item.getTypeName();
        if (typeName != null) {
            // The cast needs the type view to sit in a RelativeLayout, or it throws
            // ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.type.getLayoutParams();
            // The label width depends on the text length. A two-character name gets 60dp, and a
            // four-character name gets 40dp.
            if (typeName.length() <= 3) {
                layoutParams.width = ViewUtils.dpToPx(60);
            } else {
                layoutParams.width = ViewUtils.dpToPx(40);
            }
            holder.type.setLayoutParams(layoutParams);
            holder.type.setText(typeName);
            holder.type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (NetUtils.isNetworkConnected(context)) {
                            AnalyticsTracker.trackEvent2("P2_click_我的套牌_过滤模式");

                            listener.onModeFilter(item);
                        } else {
                            Toaster.showResource(context, R.string.net_error_refresh);
                        }
                    }
                }
            });
        } else {
            // A null type name clears the label text.
            holder.type.setText("");
        }
        // matchTime is in seconds. Multiplying by the long literal 1000L does the sum in long
        // arithmetic, so large second values do not overflow int when turned into milliseconds.
        holder.time.setText(MessageActions.formatRelativeTime(item.getMatchTime() * 1000L));

        // 没有过滤时，展示连胜数
        if (!fragment.hasFilters()) {
            int winStreak = item.getWinStreak();
            if (winStreak > 1) {
                holder.winStreakLayout.setVisibility(View.VISIBLE);
                if (winStreak > 99) {
                    holder.winStreakText.setText("99+胜");
                } else {
                    holder.winStreakText.setText(item.getWinStreak() + "连胜");
                }
            } else {
                holder.winStreakLayout.setVisibility(View.GONE);
            }
        } else {
            holder.winStreakLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Replaces the receiver of hero and mode filter taps. Rows bound earlier read this field when
     * tapped, so they use the new listener too.
     */
    public void setListener(RecentAbilityListener listener) {
        this.listener = listener;
    }

    private class RecentAbilityViewHolder {
        public ImageView myHero;//我方
        public ImageView opHero;//对方
        public ImageView win;
        public TextView lose;
        public TextView type;
        public TextView time;
        public RelativeLayout winStreakLayout;
        public TextView winStreakText;
    }

    /**
     * 根据职业ID获取职业图标资源
     */
    private int getHeroIconRes(int heroId) {
        switch (heroId) {
            case 0:
                return R.drawable.icon_deck_menu_all;
            case 14:
                return R.drawable.icon_deck_menu_dh;
            case 2:
                return R.drawable.icon_deck_menu_dly;
            case 3:
                return R.drawable.icon_deck_menu_lr;
            case 4:
                return R.drawable.icon_deck_menu_fs;
            case 5:
                return R.drawable.icon_deck_menu_qs;
            case 6:
                return R.drawable.icon_deck_menu_ms;
            case 7:
                return R.drawable.icon_deck_menu_dz;
            case 8:
                return R.drawable.icon_deck_menu_sm;
            case 9:
                return R.drawable.icon_deck_menu_ss;
            case 10:
                return R.drawable.icon_deck_menu_zs;
            default:
                break;
        }
        return R.drawable.icon_deck_menu_all;
    }

    /**
     * Each callback gets the RecentAbility of the row that was tapped.
     */
    public interface RecentAbilityListener {
        void onMyHeroFilter(RecentAbility data);

        void onOpHeroFilter(RecentAbility data);

        void onModeFilter(RecentAbility data);
    }
}
