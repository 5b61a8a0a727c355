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

import netease.ssapp.frame.personalcenter.letter.bean.SysLetterBean;

/**
 * 系统信件列表：标题、内容、时间
 */
public class SysLetterAdapter extends BaseAdapter {
	public ArrayList<SysLetterBean> data;
	private LayoutInflater inflater;

	public SysLetterAdapter(Context context, ArrayList<SysLetterBean> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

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
			holder = (LetterItemHolder) convertView.getTag();
		}
		SysLetterBean bean = data.get(position);
		holder.titleView.setText(bean.getSysTitle());
		holder.contentView.setText(bean.getSysMsg());
		holder.timeView.setText(bean.getSysTime());
		return convertView;
	}
}
