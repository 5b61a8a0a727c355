/*
 * Shows RefFriendBean rows with the shared friend row binder, plus either an apply button or an
 * applied label depending on isReply. A tap on apply posts a message to the constructor's Handler
 * with what 1, arg1 the row position and obj the uid. The class also serves as the scroll listener
 * and header adapter for a PinnedHeaderListView, passing the first visible item to
 * configureHeaderView on every scroll.
 */
package app.friend.list.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.netease.hearthstoneapp.R;
import app.head.picker.HeadSelectListener;

import java.util.List;

import ne.sh.utils.commom.base.NeBaseAdapter;
import ne.sh.utils.view.PinnedHeaderListView;

import netease.ssapp.frame.personalcenter.friend.model.bean.RefFriendBean;
import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

public class RefFriendListAdapter extends NeBaseAdapter<RefFriendBean> implements AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

    private Handler handler;

    public RefFriendListAdapter(List<RefFriendBean> function, Context context, Handler handler) {
        super(function, context);
        this.handler = handler;
    }

    private void bindItem(final int position, FriendItemHolder holder) {
        final RefFriendBean datum = data.get(position);
        final UserInformation userInformation = datum.getUserInformation();

        FriendViewBinder.bind(context, userInformation, holder, profileClickListener);
        // Both branches set both views' visibility, so a recycled row cannot keep the state of a
        // previous item.
        if (datum.isReply()) {
            holder.applyButton.setVisibility(View.GONE);
            holder.appliedText.setVisibility(View.VISIBLE);
        } else {
            holder.applyButton.setVisibility(View.VISIBLE);
            holder.appliedText.setVisibility(View.GONE);
            // The listener captures the position and uid at bind time; the receiver can use arg1
            // to update that item's reply state.
            holder.applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Message msg = handler.obtainMessage();
                    msg.arg1 = position;
                    msg.obj = userInformation.getUid();
                    // The message code is fixed at 1, so the receiving Handler tells apply taps
                    // apart by this value.
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        FriendItemHolder holder;
        if (convertView == null) {
            holder = new FriendItemHolder();
            // Unlike FriendListAdapter, this adapter always inflates the default friend row
            // layout.
            convertView = LayoutInflater.from(context).inflate(R.layout.frienditem_common, null);
            FriendViewBinder.findViews(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (FriendItemHolder) convertView.getTag();
        }
        this.bindItem(position, holder);
        return convertView;
    }

    /**
     * Read only while a row is bound, so setting it later affects only rows bound afterwards; if
     * it is null, bind leaves head taps unhandled.
     */
    private HeadSelectListener profileClickListener;

    public void setProfileClickListener(HeadSelectListener profileClickListener) {
        this.profileClickListener = profileClickListener;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
    }

    @Override
    public int getPinnedHeaderState(int section) {
        // Section 0, and any negative value, returns 0; every section from 1 upward returns 1.
        if (section >= 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
    }
}
