/*
 * Shows PlayUser entries as player_item rows, each displaying only the player's name. It uses a
 * view holder: a newly inflated row looks up its TextView once and keeps the holder as its tag,
 * and a recycled row reuses that holder.
 */
package app.friend.manage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ne.sh.utils.commom.base.NeBaseAdapter;

import com.netease.hearthstoneapp.R;

import netease.ssapp.frame.personalcenter.friend.model.bean.PlayUser;

public class PlayerAdapter extends NeBaseAdapter<PlayUser> {

	private PlayerViewHolder viewHolder;

	public PlayerAdapter(List<PlayUser> data, Context context) {
		super(data, context);
		viewHolder = new PlayerViewHolder();
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
		// convertView is null only when the list has no recycled row to offer; data is the list
		// passed to the constructor.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.player_item, null);
			viewHolder = new PlayerViewHolder();
			viewHolder.playerNameView = (TextView) convertView.findViewById(R.id.playerName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PlayerViewHolder) convertView.getTag();
		}
		viewHolder.playerNameView.setText(data.get(position).getName());
		return convertView;
	}

	class PlayerViewHolder {
		TextView playerNameView;
	}
}
