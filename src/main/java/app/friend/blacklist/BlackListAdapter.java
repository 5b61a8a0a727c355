/*
 * Shows each blocked user as a row with the name from getBtg and a head image, and turns a tap on
 * the row's delete button into a Handler message that carries that user's uid. setHandler and
 * setMessageWhat supply the Handler and message code; the click listener reads both only when
 * tapped, so they must be set before any delete button is pressed.
 */
package app.friend.blacklist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import app.head.loader.HeadImageLoader;

import java.util.List;

import ne.sh.utils.commom.base.NeBaseAdapter;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

public class BlackListAdapter extends NeBaseAdapter<UserInformation> {

	public BlackListAdapter(List<UserInformation> data, Context context) {
		super(data, context);
	}

	private ViewHolder holder;
	private Handler handler;
	private int messageWhat;

	@Override
	public View createView(final int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.block_listview_content, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.block_name_textview);
			holder.icon = (ImageView) convertView.findViewById(R.id.block_imageview);
			holder.deleteButton = (TextView) convertView.findViewById(R.id.block_delete_button);
			convertView.setTag(holder);
		}

		// The holder is always read back from the tag, so freshly inflated and recycled rows
		// follow the same path; the field only ever refers to the row being bound now.
		holder = (ViewHolder) convertView.getTag();
		holder.name.setText(data.get(position).getBtg());
		// The icon string is parsed as an int, so a non-numeric icon throws NumberFormatException
		// here.
		HeadImageLoader.getInstance().displayHead(context, holder.icon, Integer.parseInt(data.get(position).getIcon()), data.get(position).getUid(), false, null);
		// A new listener is attached on every bind, so a recycled row sends the uid of its current
		// position, not the one it first showed.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Message message = handler.obtainMessage(messageWhat, data.get
						(position).getUid());
				handler.sendMessage(message);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView name;
		ImageView icon;
		TextView deleteButton;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setMessageWhat(int messageWhat) {
		this.messageWhat = messageWhat;
	}
}
