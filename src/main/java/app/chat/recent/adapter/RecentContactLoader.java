/*
 * Mirrors the IM recent-contact list into RecentContactCache.contacts as RecentContactBean_ugd
 * objects for the user passed to initObservers. Every observer event triggers a full reload rather
 * than a merge. Each reload sorts, rebuilds the cache through toBean and broadcasts
 * ACTION_NEED_REFRESH, which RecentContactManager's receiver answers by reloading its own list.
 */
package app.chat.recent.adapter;

import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

import app.chat.recent.RecentMsgActions;
import app.customer.db.CustomerDao;
import app.team.RecentContactSorter;
import app.team.store.TeamDao;
import ne.sh.chat.ugdRcentcontact.recentBean.RecentContactBean_ugd;

/**
 * 把 IM 最近会话转成 RecentContactBean_ugd 放进 RecentContactCache.contacts，
 * 会话变化时重读，每次更新后发 onNeedRefresh 广播让列表刷新。
 */
public class RecentContactLoader {
    private Context context;
    private String userId;
    private boolean observing = false;

    private final Observer<List<RecentContact>> recentObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> changed) {
            reload();
        }
    };

    public void initObservers(Context context, String userId) {
        // Keeps the application context so no activity is held; toBean uses it for the database
        // lookups.
        this.context = context.getApplicationContext();
        this.userId = userId;
        // Repeated calls update the user id and reload, but register the observer only once.
        if (!observing) {
            NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, true);
            observing = true;
        }
        reload();
    }

    private void reload() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallback<List<RecentContact>>() {
            @Override
            public void onSuccess(List<RecentContact> result) {
                List<RecentContact> recents = result == null ? new ArrayList<RecentContact>() : new ArrayList<RecentContact>(result);
                RecentContactSorter.sort(recents);
                // The cache is cleared and refilled in sorted order, so after each success it
                // matches the latest query exactly.
                RecentContactCache.contacts.clear();
                for (RecentContact recent : recents) {
                    RecentContactCache.contacts.add(toBean(recent));
                }
                Intent intent = new Intent(RecentMsgActions.ACTION_NEED_REFRESH);
                // setPackage limits the broadcast to receivers in this app.
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }

            // On failure or exception the cache keeps its previous content and no broadcast is
            // sent.
            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    private RecentContactBean_ugd toBean(RecentContact recent) {
        RecentContactBean_ugd bean = new RecentContactBean_ugd();
        String contactId = recent.getContactId();
        bean.setContactId(contactId);
        bean.setUid(userId);
        bean.setSessionTypeEnum(recent.getSessionType());
        bean.setMsgTypeEnum(recent.getMsgType());
        bean.setMsgStatusEnum(recent.getMsgStatus());
        bean.setContent(recent.getContent());
        bean.setTime(recent.getTime());
        bean.setUnreadCount(recent.getUnreadCount());
        // Team sessions take their name from TeamDao and use the contact id as imguri; other
        // sessions look up name and head image by IM id in CustomerDao.
        if (recent.getSessionType() == SessionTypeEnum.Team) {
            bean.setName(TeamDao.getInstance().getTeamNameOrSync(context, contactId, userId));
            bean.setImguri(contactId);
        } else {
            String name = CustomerDao.getInstance(context).getNameByImId(contactId);
            // Falls back to the IM id when no customer name is stored.
            bean.setName(name != null ? name : contactId);
            bean.setImguri(CustomerDao.getInstance(context).getHeadImg(contactId, "hos"));
        }
        return bean;
    }
}
