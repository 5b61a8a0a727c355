/*
 * Feeds a list of ShareItem entries to a grid, inflating one cell layout per entry and showing its
 * bitmap and text; SharePopup hands over the list through setItems before attaching the adapter.
 */
package app.share.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;

import java.util.List;

public class ShareGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ShareItem> items;

    public ShareGridAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The list is held, not copied, so later changes to it show on the next redraw; getCount and
     * getView throw until it is set.
     */
    public void setItems(List<ShareItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new cell keeps its looked-up views in a ViewHolder tag; a recycled cell reuses that
        // tag and skips findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.slot_share_grid_item_hs, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.itemImage);
            holder.label = (TextView) convertView.findViewById(R.id.itemText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShareItem item = items.get(position);
        // A null entry leaves the cell unbound, so a recycled cell keeps showing the previous
        // entry's icon and label.
        if (item != null) {
            holder.icon.setImageBitmap(item.getBitmap());
            holder.label.setText(item.getText());
        }
        return convertView;
    }
    
    private class ViewHolder {
        ImageView icon;
        TextView label;
    }
}
