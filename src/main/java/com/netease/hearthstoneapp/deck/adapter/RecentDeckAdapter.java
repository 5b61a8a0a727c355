/*
 * Shows a player's recent decks with a hero portrait, the deck name, the match count and a win
 * rate rounded to a whole percent. createView reuses a view holder and computes the rate from the
 * win and match counts. getHeroIconRes turns the hero id string into a portrait drawable, and this
 * adapter always asks for the first portrait set.
 */
package com.netease.hearthstoneapp.deck.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.bean.RecentDeck;

import java.math.BigDecimal;
import java.util.List;

import ne.sh.utils.commom.base.NeBaseAdapter;

public class RecentDeckAdapter extends NeBaseAdapter<RecentDeck> {

    public RecentDeckAdapter(List<RecentDeck> datas, Context context) {
        super(datas, context);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        RecentDeckViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new RecentDeckViewHolder();
            convertView = this.mInflater.inflate(R.layout.my_game_deck_list_item, null);
            viewHolder.heroImg = (ImageView) convertView.findViewById(R.id.my_game_deck_list_img);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.my_game_deck_list_title);
            viewHolder.countText = (TextView) convertView.findViewById(R.id.my_game_deck_list_count);
            viewHolder.rateText = (TextView) convertView.findViewById(R.id.my_game_deck_list_rate);
            viewHolder.typeImg = (ImageView) convertView.findViewById(R.id.my_game_deck_list_type);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RecentDeckViewHolder) convertView.getTag();
        }

        RecentDeck recentDeck = data.get(position);
        // Passing 0 selects the _1 portrait set; an id outside "2" to "10" yields 0, which
        // setBackgroundResource treats as removing the background.
        int resId = getHeroIconRes(recentDeck.getHeroId(), 0);
        viewHolder.heroImg.setBackgroundResource(resId);

        String title = recentDeck.getDeckName();
        viewHolder.titleText.setText(title);

        viewHolder.countText.setText("场数：" + recentDeck.getMatchCount());
        // Held as a double so that the division below is floating-point, not integer division.
        double countD = recentDeck.getMatchCount();
        // A zero match count skips the division, whose NaN result BigDecimal cannot take, and
        // shows 0% instead.
        if (countD > 0) {
            double wrRate = recentDeck.getMatchWinCount() / countD;
            BigDecimal b = new BigDecimal(wrRate);
            // Rounds to two decimals half-up before scaling: 7 wins of 9 matches gives 0.777… →
            // 0.78 → 78.0 → 78%. Math.round then absorbs floating error such as 0.28 * 100 =
            // 28.000000000000004.
            double winFrequency = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() * 100;

            int index = (int) Math.round(winFrequency);
            viewHolder.rateText.setText("胜率：" + index + "%");

        } else {
            viewHolder.rateText.setText("胜率：0%");
        }

        // Every row gets the standard-mode badge, whatever the deck.
        viewHolder.typeImg.setBackgroundResource(R.drawable.icon_mydeck_class_standard);

        return convertView;
    }

    /**
     * srcType 0 picks the _1 drawables and srcType 1 picks the _2 drawables; any other srcType or
     * an unmatched id returns 0. heroId must be non-null, because a switch on a String
     * dereferences it.
     */
    private int getHeroIconRes(String heroId, int srcType) {
        int resId = 0;
        if (srcType == 0) {
            switch (heroId) {
            case "2":
                resId = R.drawable.dly_1;
                break;
            case "3":
                resId = R.drawable.lr_1;
                break;
            case "4":
                resId = R.drawable.fs_1;
                break;
            case "5":
                resId = R.drawable.qs_1;
                break;
            case "6":
                resId = R.drawable.ms_1;
                break;
            case "7":
                resId = R.drawable.dz_1;
                break;
            case "8":
                resId = R.drawable.sm_1;
                break;
            case "9":
                resId = R.drawable.ss_1;
                break;
            case "10":
                resId = R.drawable.zs_1;
                break;
            }
        } else if (srcType == 1) {
            switch (heroId) {
            case "2":
                resId = R.drawable.dly_2;
                break;
            case "3":
                resId = R.drawable.lr_2;
                break;
            case "4":
                resId = R.drawable.fs_2;
                break;
            case "5":
                resId = R.drawable.qs_2;
                break;
            case "6":
                resId = R.drawable.ms_2;
                break;
            case "7":
                resId = R.drawable.dz_2;
                break;
            case "8":
                resId = R.drawable.sm_2;
                break;
            case "9":
                resId = R.drawable.ss_2;
                break;
            case "10":
                resId = R.drawable.zs_2;
                break;
            }
        }
        return resId;
    }

    private class RecentDeckViewHolder {
        private ImageView heroImg;
        private TextView titleText;
        private TextView countText;
        private TextView rateText;
        private ImageView typeImg;
    }

}
