/*
 * Binds city items to rows that show the city name, plus a header with the sort key on the first
 * row of each sort-key group; it expects items with equal keys to sit next to each other. The
 * constructor scans the list once and records in indexMap the first position of each key, which
 * getIndexMap exposes. createView repeats the same previous-versus-current test to decide whether
 * a row's header is shown.
 */
package app.city.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.city.model.CityItem;
import com.netease.hearthstoneapp.R;

import java.util.HashMap;
import java.util.List;

import ne.sh.utils.commom.base.NeBaseAdapter;

public class CityListAdapter extends NeBaseAdapter<CityItem> {

    private String currentLetter;
    private String previousLetter;
    private ViewHolder holder;
    private HashMap<String, Integer> indexMap = new HashMap<String, Integer>();

    public CityListAdapter(Context context, List<CityItem> list) {
        super(list, context);
        // remember the first position of every sort letter
        for (int i = 0; i < list.size(); i++) {
            currentLetter = list.get(i).getSortKey();
            // A single space stands in for the key before position 0, so the first item starts a
            // group unless its own key is a single space.
            previousLetter = (i - 1 >= 0) ? list.get(i - 1).getSortKey() : " ";
            if (!previousLetter.equals(currentLetter)) {
                // Keys A, A, B give {A=0, B=2}; if a key comes back later in an ungrouped list,
                // put overwrites its earlier position with the later one.
                indexMap.put(list.get(i).getSortKey(), i);
            }
        }
    }

    @Override
    public View createView(int position, View view, ViewGroup parent, LayoutInflater inflater) {
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.city_list_item, null);
            holder.alphaView = (TextView) view.findViewById(R.id.alpha);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.nameView.setText(data.get(position).getName());
        currentLetter = data.get(position).getSortKey();
        previousLetter = (position - 1 >= 0) ? data.get(position - 1).getSortKey() : " ";
        if (!previousLetter.equals(currentLetter)) {
            holder.alphaView.setVisibility(View.VISIBLE);
            holder.alphaView.setText(currentLetter);
        } else {
            holder.alphaView.setVisibility(View.GONE);
        }

        return view;
    }

    public HashMap<String, Integer> getIndexMap() {
        return indexMap;
    }

    private class ViewHolder {

        TextView alphaView;
        TextView nameView;
    }

}
