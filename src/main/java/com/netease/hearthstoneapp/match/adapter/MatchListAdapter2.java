/*
 * Binds each MatchList entry to a recycled row of match_plug_list_item. The first call for a row
 * inflates it and caches its views in a MatchListViewHolder stored as the view's tag, and later
 * calls reuse that holder. Each bind sets the name, a state icon chosen from the pause flag and
 * the state code, a start to end date range, the cover image via Universal Image Loader, and two
 * badges.
 */
package com.netease.hearthstoneapp.match.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.match.bean.MatchList;

import app.util2.DateUtils;
import app.util2.ImageLoader;

import java.util.Date;
import java.util.List;

import ne.sh.utils.commom.base.NeBaseAdapter;

public class MatchListAdapter2 extends NeBaseAdapter<MatchList> {
	/**
	 * Reassigned on every createView call, so it only ever refers to the row currently being
	 * bound.
	 */
	private MatchListViewHolder viewHolder;
	/**
	 * Built once when the adapter is created and reused for every cover image load.
	 */
	private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions=ImageLoader.getRoundedOptions(R.drawable.main_image_bg_defult);
	
	public MatchListAdapter2(List<MatchList> list,Context mContext) {
		super(list, mContext);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent,
			LayoutInflater inflater) {
		if (convertView == null) {
			viewHolder=new MatchListViewHolder();
			// Inflates through the inherited mInflater rather than the inflater argument passed to
			// this method.
			convertView=mInflater.inflate(R.layout.match_plug_list_item, null);
			viewHolder.timeText=(TextView) convertView.findViewById(R.id.match_list_item_tv_time);
			viewHolder.coverImage=(ImageView) convertView.findViewById(R.id.match_list_item_iv_image);
			viewHolder.stateText=(TextView) convertView.findViewById(R.id.match_list_item_tv_state);
			viewHolder.nameText=(TextView) convertView.findViewById(R.id.match_list_item_tv_name);
			viewHolder.newBadge=(TextView) convertView.findViewById(R.id.match_list_item_new);
			viewHolder.zhanQiBadge=(TextView) convertView.findViewById(R.id.match_list_item_zhaqi);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(MatchListViewHolder)convertView.getTag();
		}
		MatchList item=data.get(position);
		viewHolder.nameText.setText(item.getName());
		// A paused match always gets the same icon, whatever its state code.
		if (!item.isPause()) {
			String state=item.getState();
			if (state.equals("0")) {
				viewHolder.stateText.setBackgroundResource(R.drawable.icon_esports_state_3);
			}else if (state.equals("10")){
				viewHolder.stateText.setBackgroundResource(R.drawable.icon_esports_state_2);
			}else if (state.equals("20")) {
				viewHolder.stateText.setBackgroundResource(R.drawable.icon_esports_state_4);
			}else {
				// Clearing is needed because a recycled row may still carry the previous item's
				// state icon.
				viewHolder.stateText.setBackground(null);
			}
		}else {
			viewHolder.stateText.setBackgroundResource(R.drawable.icon_esports_state_5);
		}
		// Start and end times are strings holding epoch milliseconds; Long.valueOf throws
		// NumberFormatException for any non-numeric value.
		String start=DateUtils.formatDate(new Date(Long.valueOf(item.getTime_start())), "yyyy.MM.dd");
		String end=DateUtils.formatDate(new Date(Long.valueOf(item.getTime_end())), "yyyy.MM.dd");
		viewHolder.timeText.setText(start+" - "+end);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(item.getCover_Img_url(), viewHolder.coverImage, imageOptions);
		// Each badge is set both ways on every bind because recycled rows keep their last
		// visibility.
		if (item.isNew()) {
			viewHolder.newBadge.setVisibility(View.VISIBLE);
		} else {
			viewHolder.newBadge.setVisibility(View.GONE);
		}
		if(item.isBaconEvent()){
			viewHolder.zhanQiBadge.setVisibility(View.VISIBLE);
		}else {
			viewHolder.zhanQiBadge.setVisibility(View.GONE);
		}
		return convertView;
	}

	
	private final class MatchListViewHolder{
		public TextView stateText;
		public TextView timeText;
		public TextView nameText;
		private TextView newBadge,zhanQiBadge;
		public ImageView coverImage;
	}
}
