/*
 * Feeds an ExpandableListView from two parallel lists: groups supplies one header string per
 * group, and children supplies that group's MatchScheduleChild rows at the same index. Header rows
 * and child rows each inflate their own layout once and cache their views in a
 * MatchScheduleViewHolder kept as the view's tag. Child rows pass every view, plus the shared
 * MatchList, the activity and both image option sets, to MatchApi.bindMatchItem, which does the
 * binding. Headers are shaped by the showTitle and showArrow flags, which getGroupView reads on
 * each call, so setter changes appear on the next redraw.
 */
package com.netease.hearthstoneapp.match.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.match.bean.MatchList;
import com.netease.hearthstoneapp.match.bean.MatchScheduleChild;
import com.netease.hearthstoneapp.match.database.MatchApi;

import app.util2.ImageLoader;

import java.util.List;

import ne.sh.utils.view.StrokeTextView;

public class MatchScheduleAdapter extends BaseExpandableListAdapter {
	private Activity activity;
	/**
	 * Used only to inflate the group and child layouts.
	 */
	private Context context;
	/**
	 * The same match is passed to bindMatchItem for every child row.
	 */
	private MatchList match;
	private boolean showArrow = true;
	private boolean showTitle = true;
	private List<String> groups;
	/**
	 * Must hold one inner list per entry in groups; getChildrenCount and getChild index it by
	 * group position and throw if it is shorter.
	 */
	private List<List<MatchScheduleChild>> children;
	private com.nostra13.universalimageloader.core.DisplayImageOptions headImageOptions,avatarOptions;

	public MatchScheduleAdapter(Activity activity, Context context,
			MatchList match, List<String> groups,
			List<List<MatchScheduleChild>> children) {
		super();
		this.activity = activity;
		this.context = context;
		this.match = match;
		this.groups = groups;
		this.children = children;
		this.headImageOptions = ImageLoader
				.getRoundedOptions(R.drawable.bg_general_head_default_2);
		// Caches avatars in memory and decodes them as RGB_565, which drops alpha and uses two
		// bytes per pixel.
		this.avatarOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Header arrows follow this flag only where a header is shown at all.
	 */
	public void setShowArrow(boolean showArrow) {
		this.showArrow = showArrow;
	}

	/**
	 * When false, headers still appear whenever there is more than one group.
	 */
	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids restart at zero in every group, so they identify a row only together with its group,
		// and hasStableIds returns false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		MatchScheduleViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new MatchScheduleViewHolder();
			convertView = View
					.inflate(context, R.layout.match_schedule_expandable_children,
							null);
			viewHolder.leftAvatar = (ImageView) convertView
					.findViewById(R.id.match_left_team_avatar);
			viewHolder.leftCountry = (ImageView) convertView
					.findViewById(R.id.match_left_team_country);
			viewHolder.leftNameText = (TextView) convertView
					.findViewById(R.id.match_left_team_name);
			viewHolder.rightAvatar = (ImageView) convertView
					.findViewById(R.id.match_right_team_avatar);
			viewHolder.rightCountry = (ImageView) convertView
					.findViewById(R.id.match_right_team_country);
			viewHolder.rightNameText = (TextView) convertView
					.findViewById(R.id.match_right_team_name);
			viewHolder.scoreText = (StrokeTextView) convertView
					.findViewById(R.id.match_score);
			viewHolder.beginTimeAndNameText = (TextView) convertView
					.findViewById(R.id.match_begin_time_and_name);
			viewHolder.stateText = (TextView) convertView
					.findViewById(R.id.match_state);
			viewHolder.videoLabel = (TextView) convertView
					.findViewById(R.id.match_video_label);
			viewHolder.subscribeVideoText = (TextView) convertView
					.findViewById(R.id.match_video_subscibe);
			viewHolder.hotSymbol = (ImageView) convertView
					.findViewById(R.id.match_hot_symbol);
			viewHolder.videoListScrollView = (HorizontalScrollView) convertView
					.findViewById(R.id.match_video_list_scrollView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MatchScheduleViewHolder) convertView.getTag();
		}
		MatchScheduleChild matchScheduleChild = children.get(groupPosition).get(
				childPosition);
		
		// Every child view is handed to MatchApi.bindMatchItem, so this adapter sets no child
		// content itself.
		MatchApi.bindMatchItem(activity, match, matchScheduleChild, headImageOptions, avatarOptions, viewHolder.leftNameText, viewHolder.rightNameText, viewHolder.scoreText, viewHolder.beginTimeAndNameText, viewHolder.stateText, viewHolder.videoLabel, viewHolder.subscribeVideoText, viewHolder.leftAvatar, viewHolder.rightAvatar, viewHolder.leftCountry, viewHolder.rightCountry, viewHolder.hotSymbol, viewHolder.videoListScrollView);
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Group rows fill only the three header fields of the holder; the child fields stay null.
		MatchScheduleViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new MatchScheduleViewHolder();
			convertView = View
					.inflate(context, R.layout.match_schedule_expandable_group,
							null);
			viewHolder.groupNameText = (TextView) convertView
					.findViewById(R.id.match_schedule_group_name);
			viewHolder.groupArrow = (ImageView) convertView
					.findViewById(R.id.match_schedule_group_image);
			viewHolder.titleLayout = (RelativeLayout) convertView
					.findViewById(R.id.match_schedule_group_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MatchScheduleViewHolder) convertView.getTag();
		}
		String tile = groups.get(groupPosition);
		// With showTitle on, every header is shown; with it off, headers are hidden only when the
		// list has at most one group. Example: showTitle false with three groups still shows all
		// three headers, while a single group shows none.
		if (showTitle) {
			viewHolder.titleLayout.setVisibility(View.VISIBLE);
			viewHolder.groupNameText.setText(tile);
			if (showArrow) {
				viewHolder.groupArrow.setVisibility(View.VISIBLE);
				// The arrow image tracks expansion: the pressed drawable while the group is open,
				// the normal one while it is closed.
				if (isExpanded)
					viewHolder.groupArrow
							.setImageResource(R.drawable.match_date_drop_btn_pressed);
				else
					viewHolder.groupArrow
							.setImageResource(R.drawable.match_date_drop_back_normal);
			} else
				viewHolder.groupArrow.setVisibility(View.GONE);

		} else {
			if (getGroupCount() <= 1) {
				viewHolder.titleLayout.setVisibility(View.GONE);
			} else {
				viewHolder.titleLayout.setVisibility(View.VISIBLE);
				viewHolder.groupNameText.setText(tile);
				if (showArrow) {
					viewHolder.groupArrow.setVisibility(View.VISIBLE);
					if (isExpanded) {
						viewHolder.groupArrow
								.setImageResource(R.drawable.match_date_drop_btn_pressed);
					} else {
						viewHolder.groupArrow
								.setImageResource(R.drawable.match_date_drop_back_normal);
					}
				} else {
					viewHolder.groupArrow.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Reported false because ids here are positions, which shift when the lists change.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be tapped and selected.
		return true;
	}

	/**
	 * Same as the five-argument constructor, then overrides the default showTitle of true.
	 */
	public MatchScheduleAdapter(Activity activity, Context context,
			MatchList match, List<String> groups,
			List<List<MatchScheduleChild>> children, boolean showTitle) {
		this(activity, context, match, groups, children);
		this.showTitle = showTitle;
	}

	/**
	 * One holder type serves both row kinds: child rows fill the first thirteen fields and group
	 * rows fill the last three.
	 */
	private class MatchScheduleViewHolder {
		public ImageView leftAvatar;
		public ImageView leftCountry;
		public TextView leftNameText;
		public ImageView rightAvatar;
		public ImageView rightCountry;
		public TextView rightNameText;
		public StrokeTextView scoreText;
		public TextView beginTimeAndNameText;
		public TextView stateText;
		public TextView videoLabel;
		public TextView subscribeVideoText;
		public ImageView hotSymbol;
		public HorizontalScrollView videoListScrollView;

		public TextView groupNameText;
		public ImageView groupArrow;
		public RelativeLayout titleLayout;

	}
}
