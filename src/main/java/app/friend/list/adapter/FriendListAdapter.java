/*
 * Lists friends, binding each row through the shared FriendViewBinder and then hiding both the
 * apply button and the applied label. setLayoutType picks the row layout resource, and 0 means the
 * default frienditem_common. Rows already inflated keep their layout, so the type must be set
 * before the first rows are created.
 */
package app.friend.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.hearthstoneapp.R;

import java.util.List;

import ne.sh.utils.commom.base.NeBaseAdapter;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

public class FriendListAdapter extends NeBaseAdapter<UserInformation> {


	private void bindItem(int position, FriendItemHolder holder) {
		UserInformation datum = data.get(position);
		// A null listener means bind attaches no click handler to the head image.
		FriendViewBinder.bind(context, datum, holder, null);
		holder.applyButton.setVisibility(View.GONE);
        holder.appliedText.setVisibility(View.GONE);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
		FriendItemHolder holder;
		if (convertView == null) {
			holder = new FriendItemHolder();
			// 为0时使用默认的好友item布局
			if (getLayoutType() == 0) {
				convertView = LayoutInflater.from(context).inflate(R.layout.frienditem_common, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(layoutType, null);
			}

			FriendViewBinder.findViews(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (FriendItemHolder) convertView.getTag();
		}
		bindItem(position, holder);
		return convertView;
	}

	/**
	 * Holds a layout resource id, or 0 for the default row layout.
	 */
	private int layoutType = 0;

	public int getLayoutType() {
		return layoutType;
	}

	public void setLayoutType(int layoutType) {
		this.layoutType = layoutType;
	}

	public FriendListAdapter(List<UserInformation> dataList, Context context) {
		super(dataList, context);
	}
}
