/*
 * Renders deck list rows and, in select mode, lets the user tick decks while keeping the owning
 * DeckCollectionActivity's counter, select-all control and clean button in step. createView reuses
 * a view holder, then fills in the class icon, one fire icon per heat point, the NEW and famous
 * badges, rarity counts, up to four short tags and dust cost. It rebuilds the dynamic child views
 * on every bind. Click listeners are attached only while selectMode is true, and each one calls
 * toggleSelection, which flips the deck's checked flag, updates selectedDecks and writes the new
 * count back to the activity.
 */
package com.netease.hearthstoneapp.deck.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.SessionState;
import app.config.login.LoginStatus;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.deck.activity.DeckCollectionActivity;
import com.netease.hearthstoneapp.deck.bean.CardAmounts;
import com.netease.hearthstoneapp.deck.bean.Decks;

import app.util2.AnalyticsTracker;
import app.util2.ResourceUtils;
import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ne.sh.utils.commom.base.NeBaseAdapter;

public class DeckListAdapter extends NeBaseAdapter<Decks> {

    /**
     * Read on every bind; after changing it, callers must refresh the list so that checkboxes and
     * click listeners follow.
     */
    public boolean selectMode;
    private boolean allSelected = false;
    private DeckCollectionActivity activity;
    /**
     * Decks ticked in select mode, in the order they were ticked; only the three-argument
     * constructor creates this list.
     */
    public List<Decks> selectedDecks;

    /**
     * Leaves selectedDecks and activity null, so use it only where select mode is never turned on.
     */
    public DeckListAdapter(List<Decks> datas, Context context) {
        super(datas, context);
    }

    public DeckListAdapter(DeckCollectionActivity activity, List<Decks> datas, Context context) {
        super(datas, context);
        selectedDecks = new ArrayList<Decks>();
        this.activity = activity;
    }

    /**
     * Compared with "FROM_DECK_FRAGMENT" on each bind to decide whether to send a view event; it
     * is empty by default, so no event is sent unless setSource is called.
     */
    private String source = "";

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        DeckViewHolder viewHolder = null;
        // Holds the row view for the click listeners created below, which can only capture a final
        // local.
        final View convertViewFinal;
        if (convertView == null) {
            viewHolder = new DeckViewHolder();
            convertView = this.mInflater.inflate(R.layout.deck_list_item, null);

            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.deck_list_item_layout);

            // 职业图标
            viewHolder.classImg = (ImageView) convertView.findViewById(R.id.deck_list_item_class_img);
            // 热度Layout，按热度添加火焰图片
            viewHolder.hotLayout = (LinearLayout) convertView.findViewById(R.id.deck_list_item_class_hot);
            // NEW图片表示新卡组
            viewHolder.newImg = (ImageView) convertView.findViewById(R.id.deck_list_item_class_new);
            // 卡组名称
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.deck_list_item_name);
            // 作者名称
            viewHolder.authorText = (TextView) convertView.findViewById(R.id.deck_list_item_author);
            // 传说卡牌数量
            viewHolder.legendaryText = (TextView) convertView.findViewById(R.id.deck_list_item_legendary);
            // 史诗卡牌数量
            viewHolder.epicText = (TextView) convertView.findViewById(R.id.deck_list_item_epic);
            // 稀有卡牌数量
            viewHolder.rareText = (TextView) convertView.findViewById(R.id.deck_list_item_rare);
            // 名人卡组图片，有的话显示
            viewHolder.famousImg = (ImageView) convertView.findViewById(R.id.deck_list_item_famous);
            // 卡组标签
            viewHolder.tagsLayout = (LinearLayout) convertView.findViewById(R.id.deck_list_item_class_tags);
            // 所需尘数量，缺尘为0时表示可构建
            viewHolder.dustLayout = (LinearLayout) convertView.findViewById(R.id.deck_list_item_dustjar_layout);
            viewHolder.dustText = (TextView) convertView.findViewById(R.id.deck_list_item_dustjar_text);
            viewHolder.lackLayout = (LinearLayout) convertView.findViewById(R.id.deck_list_item_lackOfDust_layout);
            viewHolder.lackImg = (ImageView) convertView.findViewById(R.id.deck_list_item_lackOfDust_img);
            viewHolder.lackText = (TextView) convertView.findViewById(R.id.deck_list_item_lackOfDust_text);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.my_video_downlload_mycheckbox);
            viewHolder.checkLayout = (LinearLayout) convertView.findViewById(R.id.my_video_downlload_ll_mycheckbox);
            convertView.setTag(viewHolder);
            convertViewFinal = convertView;
        } else {
            viewHolder = (DeckViewHolder) convertView.getTag();
            convertViewFinal = convertView;
        }
        final Decks deck = data.get(position);
        // The event name embeds the deck name, giving a separate event name for each deck.
        if (this.source.equals("FROM_DECK_FRAGMENT")) {
            AnalyticsTracker.trackOnce(getContext(), "P3_view_套牌_" + deck.getName());
        }
        // The checkbox is written from the deck's own flag on every bind, because a recycled row
        // still shows the previous deck's tick.
        if (selectMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            if (deck.isChecked()) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }

        // hot
        int hot = deck.getHot();
        // Cleared first so that a recycled row does not keep the previous deck's fire icons; a
        // heat of 3 adds exactly three icons, and zero or a negative heat adds none.
        viewHolder.hotLayout.removeAllViews();
        for (int i = 0; i < hot; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.icon_deck_list_fire);
            viewHolder.hotLayout.addView(imageView);
        }
        // newDeck
        if (deck.isNewdeck()) {
            viewHolder.newImg.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
            // between new and old decks.
            viewHolder.newImg.setVisibility(View.INVISIBLE);
        }
        // Class Title
        int classId = deck.getClassId();
        int resId = getClassIconRes(classId);
        viewHolder.classImg.setImageResource(resId);
        // Name Title
        viewHolder.nameText.setText(deck.getName());
        // Famous
        if (deck.isFamous()) {
            viewHolder.famousImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.famousImg.setVisibility(View.GONE);
        }
        // Author Name
        viewHolder.authorText.setText(deck.getAuthor());

        List<CardAmounts> cardAmountsList = deck.getCardAmounts();
        // All three counts are reset to "0" before the loop, so a rarity missing from the list, or
        // left over from a recycled row, shows zero; if a rarity appears twice, the later amount
        // wins.
        viewHolder.legendaryText.setText("0");
        viewHolder.epicText.setText("0");
        viewHolder.rareText.setText("0");
        for (CardAmounts cardAmounts : cardAmountsList) {
            String rarity = cardAmounts.getRarity();
            int amount = cardAmounts.getAmount();
            if (rarity.equals("Legendary")) {
                viewHolder.legendaryText.setText(amount + "");
                continue;
            }

            if (rarity.equals("Epic")) {
                viewHolder.epicText.setText(amount + "");
                continue;
            }

            if (rarity.equals("Rare")) {
                viewHolder.rareText.setText(amount + "");
            }
        }
        // tags
        String tagsStr = deck.getTags();
        viewHolder.tagsLayout.removeAllViews();
        if (tagsStr != null) {
            // Tags are comma-separated, and at most the first four are shown, each cut to two
            // characters. For example, "Aggro,Control,Combo,Tempo,Midrange" gives "Ag", "Co",
            // "Co", "Te", and an empty string still yields one empty label.
            String[] tags = tagsStr.split(",");
            if (tags.length > 4) {
                tags = Arrays.copyOfRange(tags, 0, 4);
            }
            for (String tag : tags) {
                if (tag.length() > 2) {
                    tag = tag.substring(0, 2);
                }
                TextView text = new TextView(context);
                ViewUtils.applyAppTypeface(text);
                text.setBackgroundResource(R.drawable.bg_deck_mode_blank);
                text.setText(tag);
                text.setTextSize(11);
                text.setTextColor(Color.parseColor("#FCD144"));
                text.setGravity(Gravity.CENTER_HORIZONTAL);
                text.setPadding(0, ViewUtils.dpToPx(3.5f), 0, 0);
                viewHolder.tagsLayout.addView(text);
            }
        }

        if (selectMode) {
            // The listeners are replaced on every bind so they capture the current deck; all three
            // targets share the same toggle, so tapping anywhere on the row flips the tick.
            viewHolder.checkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelection(deck, convertViewFinal);
                }
            });

            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelection(deck, convertViewFinal);
                }
            });

            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelection(deck, convertViewFinal);
                }
            });
        } else {
            viewHolder.layout.setClickable(false);
        }

        // DustJar
        Integer needDustJar = deck.getDustCost();
        Integer lackDustJar = deck.getLackOfDust();
        // The dust section appears only when a cost is known. The shortfall part also needs a
        // non-null shortfall and both login checks to pass. A shortfall of 0 shows a check mark
        // and the buildable text instead of a number.
        if (needDustJar != null) {
            viewHolder.dustLayout.setVisibility(View.VISIBLE);
            String needDustJarStr = String.valueOf(needDustJar);
            viewHolder.dustText.setText(needDustJarStr);
            if (lackDustJar != null) {
                if (SessionState.loginInfo.isLoggedIn() && LoginStatus.isLoggedIn()) {
                    viewHolder.lackLayout.setVisibility(View.VISIBLE);
                    if (lackDustJar == 0) {
                        viewHolder.lackImg.setBackgroundResource(R.drawable.icon_deck_checkmark);
                        viewHolder.lackText.setText("可构建");
                    } else {
                        viewHolder.lackImg.setBackgroundResource(R.drawable.icon_deck_bottle_grey);
                        viewHolder.lackText.setText(String.valueOf(lackDustJar));
                    }
                } else {
                    viewHolder.lackLayout.setVisibility(View.GONE);
                }
            } else {
                viewHolder.lackLayout.setVisibility(View.GONE);
            }
        } else {
            viewHolder.dustLayout.setVisibility(View.GONE);
        }

        return convertViewFinal;
    }

    /**
     * Maps class ids 2 to 10 and 14 to their list icons; any other id, 0 included, falls back to
     * the default icon.
     */
    private int getClassIconRes(int classId) {
        int resId;
        switch (classId) {
        case 2:
            resId = R.drawable.icon_deck_list_dly;
            break;
        case 3:
            resId = R.drawable.icon_deck_list_lr;
            break;
        case 4:
            resId = R.drawable.icon_deck_list_fs;
            break;
        case 5:
            resId = R.drawable.icon_deck_list_qs;
            break;
        case 6:
            resId = R.drawable.icon_deck_list_ms;
            break;
        case 7:
            resId = R.drawable.icon_deck_list_dz;
            break;
        case 8:
            resId = R.drawable.icon_deck_list_sm;
            break;
        case 9:
            resId = R.drawable.icon_deck_list_ss;
            break;
        case 10:
            resId = R.drawable.icon_deck_list_zs;
            break;
        case 14:
            resId = R.drawable.icon_deck_list_dh;
            break;
        default:
            resId = R.drawable.icon_deck_list_default;
            break;
        }
        return resId;
    }

    private class DeckViewHolder {
        private LinearLayout layout;
        private ImageView classImg;
        private LinearLayout hotLayout;
        private ImageView newImg;
        private TextView nameText;
        private TextView authorText;
        private TextView legendaryText;
        private TextView epicText;
        private TextView rareText;
        private ImageView famousImg;
        private LinearLayout tagsLayout;
        private LinearLayout dustLayout;
        private TextView dustText;
        private LinearLayout lackLayout;
        private ImageView lackImg;
        private TextView lackText;
        public CheckBox checkBox;
        public LinearLayout checkLayout;
    }

    /**
     * Branches on the deck's own flag and looks up the checkbox in the row view that the listener
     * captured. Ticking increments activity.selectedCount and, once it equals the list size,
     * switches the select-all control to its cancel state. Unticking decrements it and always
     * restores the select-all text and the unselected state. In both branches the clean button
     * text is rebuilt from the count; for example, three ticked decks give clean_count formatted
     * with 3.
     */
    private void toggleSelection(Decks deck, View convertView) {
        boolean isChecked = deck.isChecked();
        CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.my_video_downlload_mycheckbox);
        
        if (!isChecked) {
            checkBox.setChecked(true);
            deck.setChecked(true);
            selectedDecks.add(deck);
            activity.selectedCount++;

            if (activity.selectedCount == data.size()) {
                allSelected = false;
                activity.selectAllLayout.setSelected(true);
                activity.selectAllText.setText(R.string.select_cancel);
            }

            activity.cleanButton.setText(ResourceUtils.getString(activity, R.string.clean_count, activity.selectedCount));

        } else {
            checkBox.setChecked(false);
            deck.setChecked(false);
            // List.remove(Object) drops the first element that equals deck, so removal relies on
            // Decks equality.
            selectedDecks.remove(deck);
            activity.selectedCount--;

            activity.selectAllText.setText(R.string.select_all);
            if (activity.selectedCount == 0) {
                allSelected = true;
            }
            activity.selectAllLayout.setSelected(false);
            activity.cleanButton.setText(ResourceUtils.getString(activity, R.string.clean_count, activity.selectedCount));
        }
    }
}
