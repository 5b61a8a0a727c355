/*
 * Adapts one emoji page, as built by EmojiManager, to a grid of image cells. The item count is
 * taken once in the constructor, so the list must be complete before the adapter is made. getView
 * inflates one of two layouts by style, reuses cells through a ViewHolder tag, then draws the cell
 * as the delete key, a blank filler or an emoji.
 */
package app.chat.emoji;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import com.netease.hearthstoneapp.R;

public class FaceAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<EmojiItem> items;
    private int count = 0;

    // 0: item_face layout, 1: item_face_heroes layout
    public int style = 0;

    public FaceAdapter(Context context, List<EmojiItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;

        this.count = items.size();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        EmojiItem item = items.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // Style is read only when a new cell is inflated; recycled cells keep the layout they
            // were made with, so style must be set before the grid first draws.
            if (style == 0) {
                convertView = inflater.inflate(R.layout.item_face, null);
            } else if (style == 1) {
                convertView = inflater.inflate(R.layout.item_face_heroes, null);
            }
            holder.icon = (ImageView) convertView.findViewById(R.id.item_iv_face);
            convertView.setTag(holder);


        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The delete key is recognised by its drawable id, the one buildPage assigns; it gets a
        // wrap-content icon and no cell background.
        if(item.getResId()==R.drawable.face_del_icon){
            convertView.setBackgroundDrawable(null);
            android.widget.RelativeLayout.LayoutParams lp =new android.widget.RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.icon.setLayoutParams(lp);
            holder.icon.setImageResource(item.getResId());
        }else if(TextUtils.isEmpty(item.getCode())){
            // Padding items have no code, so the cell is cleared to keep a recycled emoji image
            // from showing through.
            convertView.setBackgroundDrawable(null);
            holder.icon.setImageDrawable(null);
        }else{
            // The item is kept on the icon's tag, so code holding the icon view can recover which
            // EmojiItem it shows.
            holder.icon.setTag(item);
            holder.icon.setImageResource(item.getResId());
        }
        return convertView;
    }

    /**
     * Caches the icon lookup for a cell and is stored in that cell's tag.
     */
    class ViewHolder {

        public ImageView icon;
    }

}
