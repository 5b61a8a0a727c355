/*
 * Renders each MatchList item as a row with its name, a state badge, a start–end date range and a
 * rounded cover image. NeBaseAdapter supplies the data list and mInflater. Row views are reused
 * through a holder stored in the view's tag.
 */
package com.netease.hearthstoneapp.match.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.match.bean.MatchList;

import app.util2.DateUtils;
import app.util2.ImageLoader;

import java.util.Date;
import java.util.List;

import ne.sh.utils.commom.base.NeBaseAdapter;

public class MatchListAdapter extends NeBaseAdapter<MatchList> {
	/**
	 * Reassigned on every createView call and used only within that call.
	 */
	private MatchListViewHolder holder;
	private DisplayImageOptions imageOptions;

	public MatchListAdapter(List<MatchList> data, Context context) {
		super(data, context);
		// Built once and reused for every cover load, with the default drawable as the
		// placeholder.
		imageOptions = ImageLoader.getRoundedOptions(R.drawable.main_image_bg_defult);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent,
			LayoutInflater inflater) {
		if (convertView == null) {
			holder = new MatchListViewHolder();
			convertView = mInflater.inflate(R.layout.match_list_item, null);
			holder.timeView = (TextView) convertView.findViewById(R.id.match_list_item_tv_time);
			holder.coverView = (ImageView) convertView.findViewById(R.id.match_list_item_iv_image);
			holder.stateView = (TextView) convertView.findViewById(R.id.match_list_item_tv_state);
			holder.nameView = (TextView) convertView.findViewById(R.id.match_list_item_tv_name);
			convertView.setTag(holder);
		} else {
			holder = (MatchListViewHolder) convertView.getTag();
		}
		MatchList itemData = data.get(position);
		holder.nameView.setText(itemData.getName());
		String matchState = itemData.getState();
		// Maps state codes "0" to "4" to badge backgrounds, where "1" and "4" share one drawable.
		// Any other code leaves the background the recycled view already had.
		if (matchState.equals("0")) {
			holder.stateView.setBackgroundResource(R.drawable.icon_esports_state_1);
		} else if (matchState.equals("1")) {
			holder.stateView.setBackgroundResource(R.drawable.icon_esports_state_3);
		} else if (matchState.equals("2")) {
			holder.stateView.setBackgroundResource(R.drawable.icon_esports_state_2);
		} else if (matchState.equals("3")) {
			holder.stateView.setBackgroundResource(R.drawable.icon_esports_state_4);
		} else if (matchState.equals("4")) {
			holder.stateView.setBackgroundResource(R.drawable.icon_esports_state_3);
		}
		// Start and end are millisecond timestamps held as strings, shown as e.g. "2015.03.01 -
		// 2015.03.20". A non-numeric value throws NumberFormatException.
		long startTime = Long.valueOf(itemData.getTime_start());
		Date startDate = new Date(startTime);
		String startDateStr = DateUtils.formatDate(startDate, "yyyy.MM.dd");
		long endTime = Long.valueOf(itemData.getTime_end());
		Date endDate = new Date(endTime);
		String endDateStr = DateUtils.formatDate(endDate, "yyyy.MM.dd");
		holder.timeView.setText(startDateStr + " - " + endDateStr);
		// Loads the cover asynchronously into the reused ImageView, using the shared options.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(itemData.getCover_Img_url(), holder.coverView, imageOptions);
		return convertView;
	}

	private final class MatchListViewHolder {
		public TextView timeView;
		public ImageView coverView;
		public TextView stateView;
		public TextView nameView;
	}
}
