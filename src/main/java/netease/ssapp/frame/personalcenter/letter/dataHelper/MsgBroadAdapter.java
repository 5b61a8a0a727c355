package netease.ssapp.frame.personalcenter.letter.dataHelper;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;

import java.util.ArrayList;

import app.util2.TimeFormatter;
import netease.ssapp.frame.personalcenter.letter.bean.MsgBroadLetterBean;

/**
 * 留言板信件列表：留言人、内容、时间
 */
public class MsgBroadAdapter extends BaseAdapter {
	public ArrayList<MsgBroadLetterBean> data;
	private LayoutInflater inflater;

	public MsgBroadAdapter(FragmentActivity activity, ArrayList<MsgBroadLetterBean> data) {
		this.inflater = LayoutInflater.from(activity);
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
		MsgBroadLetterBean bean = data.get(position);
		holder.titleView.setText(bean.getBtg());
		holder.contentView.setText(bean.getContent());
		holder.timeView.setText(TimeFormatter.formatMillisChinese(bean.getMsgTime()));
		return convertView;
	}
}
