/*
 * Lists verification messages and wires the accept and ignore buttons to a
 * FriendGroupRequestHelper. The helper drives a loading indicator through an ActionListener. The
 * Refreshable given to it reloads the user's verifications from MessageBoardManager and replaces
 * the whole list. Each row takes its title and buttons from the item's type and from its agreed
 * and ignored flags.
 */
package netease.ssapp.frame.personalcenter.letter.dataHelper;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import app.account.SessionState;
import app.config.loading.LoadingIndicator;
import app.drarodex.MessageBoardManager;
import app.listener.ActionListener;
import app.listener.Refreshable;
import app.util2.TimeFormatter;
import netease.ssapp.frame.personalcenter.letter.bean.VerificationBean;

/**
 * 验证消息列表：好友申请、群邀请、入群申请可同意/忽略，其余为通知。
 */
public class VerificationAdapter extends BaseAdapter {
	private FragmentActivity activity;
	private ArrayList<VerificationBean> data;
	private LayoutInflater inflater;
	private FriendGroupRequestHelper requestHelper;

	public VerificationAdapter(FragmentActivity activity, ArrayList<VerificationBean> data, final LoadingIndicator loadingView) {
		this.activity = activity;
		this.data = data;
		this.inflater = LayoutInflater.from(activity);
		// The helper is built for the signed-in user's uid, so SessionState.userProfile must be
		// set before this adapter is created.
		requestHelper = FriendGroupRequestHelper.getInstanceForGroup(activity, SessionState.userProfile.getInformation().getUid());
		// 请求开始时 onFailure（显示加载），结束时 onSuccess（隐藏加载）
		requestHelper.setLoadingDialog(new ActionListener() {
			@Override
			public void onSuccess() {
				loadingView.hide();
			}

			@Override
			public void onFailure() {
				loadingView.show();
			}
		});
		requestHelper.setListRefresher(new Refreshable() {
			@Override
			public void onRefresh() {
				// Reads the uid again at refresh time rather than keeping the one from
				// construction.
				changeData(MessageBoardManager.getInstance(VerificationAdapter.this.activity)
						.loadVerifications(SessionState.userProfile.getInformation().getUid()));
			}
		});
	}

	public void changeData(List<VerificationBean> list) {
		// Copies the list, so later changes to the passed list do not reach the adapter.
		data = new ArrayList<VerificationBean>(list);
		notifyDataSetChanged();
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

	/**
	 * Flags arrive as strings. "true" or "1" means set; anything else, null included, means not
	 * set.
	 */
	private static boolean isSet(String flag) {
		return "true".equals(flag) || "1".equals(flag);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.verification_list_item, parent, false);
			holder = new ViewHolder();
			holder.avatarView = (ImageView) convertView.findViewById(R.id.verification_item_avatar);
			holder.titleView = (TextView) convertView.findViewById(R.id.verification_item_title);
			holder.contentView = (TextView) convertView.findViewById(R.id.verification_item_content);
			holder.timeView = (TextView) convertView.findViewById(R.id.verification_item_time);
			holder.statusView = (TextView) convertView.findViewById(R.id.verification_item_status);
			holder.acceptView = (TextView) convertView.findViewById(R.id.verification_item_accept);
			holder.ignoreView = (TextView) convertView.findViewById(R.id.verification_item_ignore);
			// The fixed button texts are set once, when the row is inflated.
			holder.acceptView.setText("同意");
			holder.ignoreView.setText("忽略");
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final VerificationBean bean = data.get(position);
		final String type = bean.getType();
		// The sender's uid, captured for the click handlers; null when the item has no
		// information.
		final String uid = bean.getInformation() == null ? null : bean.getInformation().getUid();
		// Friend requests show the sender's tag; every other type shows the group name.
		if (VerificationBean.TYPE_FRIEND.equals(type)) {
			holder.titleView.setText(bean.getInformation() == null ? "" : bean.getInformation().getBtg());
		} else {
			holder.titleView.setText(bean.getGname());
		}
		if (bean.getInformation() != null && bean.getInformation().getIcon() != null) {
			ImageLoader.getInstance().displayImage(bean.getInformation().getIcon(), holder.avatarView);
		} else {
			// Cancelling stops an image still loading for the row's previous item from landing in
			// this recycled row.
			ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);
			holder.avatarView.setImageDrawable(null);
		}
		holder.contentView.setText(bean.getMsgContent());
		holder.timeView.setText(TimeFormatter.formatMillisChinese(bean.getMsgTime()));

		// Only these three types ever show buttons.
		boolean actionable = VerificationBean.TYPE_FRIEND.equals(type)
				|| VerificationBean.TYPE_GROUP_INVITE.equals(type)
				|| VerificationBean.TYPE_GROUP_JOIN_REQUEST.equals(type);
		String status = null;
		// Agreed takes priority over ignored. "guoqi" in the ignore flag selects the expired
		// status.
		if (isSet(bean.getAldAF())) {
			status = "已同意";
		} else if (isSet(bean.getAldIg())) {
			status = "已忽略";
		} else if ("guoqi".equals(bean.getAldIg())) {
			status = "已过期";
		}
		// Notices and already handled requests show only their status, which is hidden when there
		// is none. For example, a friend request with aldAF "1" shows the agreed status and no
		// buttons.
		if (!actionable || status != null) {
			holder.acceptView.setVisibility(View.GONE);
			holder.ignoreView.setVisibility(View.GONE);
			holder.statusView.setVisibility(status == null ? View.GONE : View.VISIBLE);
			holder.statusView.setText(status);
		} else {
			holder.statusView.setVisibility(View.GONE);
			holder.acceptView.setVisibility(View.VISIBLE);
			holder.ignoreView.setVisibility(View.VISIBLE);
			// Listeners are set again on every bind, replacing the ones from the row's previous
			// item, because each handler captures this row's bean.
			holder.acceptView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (VerificationBean.TYPE_FRIEND.equals(type)) {
						requestHelper.acceptFriend(bean);
					} else if (VerificationBean.TYPE_GROUP_INVITE.equals(type)) {
						requestHelper.acceptGroupInvite(bean.getGid());
					} else {
						// The remaining actionable type is the join request, which is accepted for
						// the applicant's uid in that group.
						requestHelper.acceptGroupJoinRequest(uid, bean.getGid());
					}
				}
			});
			holder.ignoreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (VerificationBean.TYPE_FRIEND.equals(type)) {
						// Ignoring a friend request calls removeFriend with the sender's uid;
						// group items are ignored by uid and group id.
						requestHelper.removeFriend(uid);
					} else {
						requestHelper.ignoreGroupRequest(uid, bean.getGid());
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Cached child views of one row, stored as the row's tag.
	 */
	private static class ViewHolder {
		ImageView avatarView;
		TextView titleView, contentView, timeView, statusView, acceptView, ignoreView;
	}
}
