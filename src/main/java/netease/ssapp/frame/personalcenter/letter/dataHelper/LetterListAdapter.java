/*
 * Base list adapter for letter rows. It inflates letter_list_item, caches its four views in a
 * LetterItemHolder stored as the row's tag, and reuses recycled rows. Subclasses supply only
 * bind(), which fills one holder from one item.
 */
package netease.ssapp.frame.personalcenter.letter.dataHelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;

import java.util.ArrayList;

/**
 * 信件列表（letter_list_item 行）：子类只负责把一封信填进行里
 */
public abstract class LetterListAdapter<T> extends BaseAdapter {
	/**
	 * Public and held as given rather than copied, so callers who change it must call
	 * notifyDataSetChanged. A null list counts as empty.
	 */
	public ArrayList<T> data;
	private LayoutInflater inflater;

	public LetterListAdapter(Context context, ArrayList<T> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	/**
	 * Called for every row shown, fresh or recycled, so it must set every view it uses or the
	 * previous item's values remain.
	 */
	protected abstract void bind(LetterItemHolder holder, T bean);

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LetterItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.letter_list_item, parent, false);
			holder = new LetterItemHolder();
			holder.avatarView = (ImageView) convertView.findViewById(R.id.letter_item_avatar);
			holder.titleView = (TextView) convertView.findViewById(R.id.letter_item_title);
			holder.contentView = (TextView) convertView.findViewById(R.id.letter_item_content);
			holder.timeView = (TextView) convertView.findViewById(R.id.letter_item_time);
			convertView.setTag(holder);
		} else {
			// Recycled rows come from this adapter's own layout, so their tag is a holder.
			holder = (LetterItemHolder) convertView.getTag();
		}
		bind(holder, data.get(position));
		return convertView;
	}
}
