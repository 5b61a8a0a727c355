/*
 * Expandable-list adapter for tournament brackets. It has the same layout and flow as the compact
 * variant, but a cell shows up to two names, and seed-only rounds get their own background and
 * show their seed names. groupNames and rounds are parallel lists indexed by group. Each child row
 * pairs rounds 2k and 2k+1, and getChildrenCount rounds the half of the count up. Tapping a cell
 * records an analytics event and opens the round's arrangement URL in AppWebViewActivity.
 */
package com.netease.hearthstoneapp.match.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.activity.AppWebViewActivity;
import com.netease.hearthstoneapp.match.bean.MatchRoundDetail;

import app.util2.AnalyticsTracker;
import app.util2.ViewUtils;

import java.util.List;

import ne.sh.utils.view.StrokeTextBlackView;

public class TournamentExpandAdapter extends BaseExpandableListAdapter {
	/**
	 * Used for both group and child views. Each view fills only the fields its own layout has.
	 */
	private class TournamentViewHolder {
		public TextView groupTitle;
		public ImageView groupArrow;
		public LinearLayout leftLayout;
		public TextView leftName;
		public LinearLayout leftContent;
		public LinearLayout rightLayout;
		public TextView rightName;
		public LinearLayout rightContent;
	}

	/**
	 * Parallel to rounds: the same index is one group, and its header is this name.
	 */
	private List<String> groupNames;
	private List<List<MatchRoundDetail>> rounds;
	private Context context;

	public TournamentExpandAdapter(Context context, List<String> groupNames, List<List<MatchRoundDetail>> rounds) {
		super();
		this.context = context;
		this.groupNames = groupNames;
		this.rounds = rounds;
	}

	/**
	 * Adds at most two name views. For example, five promoted players show only the first two. A
	 * null layout or list is a no-op.
	 */
	private void addPlayerNames(LinearLayout contentLayout, List<String> playerNames) {
		if (contentLayout == null || playerNames == null) {
			return;
		}
		int i = 0;
		for (String player : playerNames) {
			if (i == 2) {
				break;
			}
			StrokeTextBlackView playerView = new StrokeTextBlackView(context);
			playerView.setTextSize(14);
			playerView.setText(player);
			playerView.setGravity(Gravity.CENTER_HORIZONTAL);
			playerView.setMaxLines(1);
			playerView.setEllipsize(TextUtils.TruncateAt.END);
			playerView.setTextColor(0xFFFFFFFF);
			// Each name is a single white line, ellipsized at the end, with 3dp of bottom padding.
			playerView.setPadding(0, 0, 0, ViewUtils.dpToPx(3));
			playerView.refreshOutline();
			// The outline view is truncated the same way as the main text.
			playerView.getOutlineTextView().setEllipsize(TextUtils.TruncateAt.END);
			playerView.getOutlineTextView().setMaxLines(1);
			contentLayout.addView(playerView);
			i++;
		}

	}

	/**
	 * Both player lists must be non-null. The content is cleared first, because recycled rows
	 * would otherwise keep names from another round.
	 */
	private void bindRound(final LinearLayout roundView, LinearLayout contentLayout, final MatchRoundDetail round) {
		List<String> promotePlayers = round.getGroup_promote_players();
		List<String> seedPlayers = round.getGroup_seed_players();
		contentLayout.removeAllViews();
		// Picks one of three backgrounds: empty, promoted, or seeds only. Promoted players take
		// precedence, so promoted ["A"] with seeds ["B"] shows only "A".
		if (promotePlayers.size() == 0 && seedPlayers.size() == 0) {
			roundView.setBackgroundResource(R.drawable.btn_esports_32_selector);
		} else if (promotePlayers.size() > 0) { // 有晋级名单
			roundView.setBackgroundResource(R.drawable.btn_esports_32_2_selector);
			addPlayerNames(contentLayout, promotePlayers);
		} else if (seedPlayers.size() > 0) { // 有种子名单
			roundView.setBackgroundResource(R.drawable.btn_esports_32_1_selector);
			addPlayerNames(contentLayout, seedPlayers);
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return rounds.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		TournamentViewHolder holder = null;
		if (convertView == null) {
			holder = new TournamentViewHolder();
			convertView = View.inflate(context,
					R.layout.match_opentournament_expandable_children2, null);
			holder.leftLayout = (LinearLayout) convertView
					.findViewById(R.id.match_opentournament_battle_left_group_layout);
			holder.leftName = (TextView) convertView
					.findViewById(R.id.match_opentournament_battle_left_group_name);
			holder.leftContent = (LinearLayout) convertView
					.findViewById(R.id.match_opentournament_battle_left_group_content);
			holder.rightLayout = (LinearLayout) convertView
					.findViewById(R.id.match_opentournament_battle_right_group_layout);
			holder.rightName = (TextView) convertView
					.findViewById(R.id.match_opentournament_battle_right_group_name);
			holder.rightContent = (LinearLayout) convertView
					.findViewById(R.id.match_opentournament_battle_right_group_content);
			convertView.setTag(holder);
		} else {
			holder = (TournamentViewHolder) convertView.getTag();
		}

		List<MatchRoundDetail> roundList = rounds.get(groupPosition);
		// Row k takes rounds 2k and 2k+1. With 3 rounds, row 1 has left index 2 and right index 3,
		// which equals the size, so the right cell is hidden.
		int leftIndex = 2 * childPosition;
		final MatchRoundDetail leftRound = roundList.get(leftIndex);
		bindRound(holder.leftLayout, holder.leftContent, leftRound);
		holder.leftName.setText(leftRound.getGroup_name());
		// The listener is set again on every bind, so a recycled row opens the round it currently
		// shows.
		holder.leftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AnalyticsTracker.trackEvent2("公开赛对阵表进入");
				AppWebViewActivity.start(context, leftRound.getGroup_name(), leftRound.getGroup_arrangement_url());
			}
		});

		int rightIndex = leftIndex + 1;
		if (rightIndex == rounds.get(groupPosition).size()) {
			// INVISIBLE keeps the cell's space in the row. Its content is cleared so stale names
			// do not remain.
			holder.rightLayout.setVisibility(View.INVISIBLE);
			holder.rightContent.removeAllViews();
		} else {
			holder.rightLayout.setVisibility(View.VISIBLE);
			final MatchRoundDetail rightRound = rounds.get(groupPosition).get(rightIndex);
			bindRound(holder.rightLayout, holder.rightContent, rightRound);
			holder.rightName.setText(rightRound.getGroup_name());
			holder.rightLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AnalyticsTracker.trackEvent2("公开赛对阵表进入");
					AppWebViewActivity.start(context, rightRound.getGroup_name(), rightRound.getGroup_arrangement_url());
				}
			});
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Rounds up the half of the round count: 3 rounds give 2 rows, 2 give 1, and 0 gives none.
		int size = rounds.get(groupPosition).size();
		if (size % 2 == 0) {
			return size / 2;
		}
		return size / 2 + 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupNames.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupNames.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TournamentViewHolder holder = null;
		View view = convertView;
		if (view == null) {
			holder = new TournamentViewHolder();
			view = View.inflate(
					context,
					R.layout.match_opentournament_schedule_expandable_group,
					null);
			holder.groupTitle = (TextView) view
					.findViewById(R.id.match_schedule_group_name);
			holder.groupArrow = (ImageView) view
					.findViewById(R.id.match_schedule_group_image);
			view.setTag(holder);
		} else {
			holder = (TournamentViewHolder) view.getTag();
		}
		String groupName = groupNames.get(groupPosition);
		holder.groupTitle.setText(groupName);
		// The arrow image follows the expansion state on every rebind.
		if (isExpanded) {
			holder.groupArrow
					.setImageResource(R.drawable.icon_achievement_tag_arrow_done_up);
		} else {
			holder.groupArrow
					.setImageResource(R.drawable.icon_achievement_tag_arrow_done_down);
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are not stable across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
