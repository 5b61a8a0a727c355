/*
 * Runs the accept, refuse, ignore and exit actions on friend and group requests. Each action sends
 * a network request, then updates MessageBoardManager entries, the local friend or group store and
 * the list. One shared instance holds the Context, groupId and two callbacks: loadingDialog gets
 * onFailure before each request and onSuccess when it ends, and listRefresher reloads the list.
 * Friend actions run a blocking UserApi call on a new thread and post the result to
 * messageHandler. Group actions use UserApi's async callbacks. Both setters must be called before
 * any action, since the callbacks are used without null checks.
 */
package netease.ssapp.frame.personalcenter.letter.dataHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import app.friend.store.FriendDao;
import app.team.store.TeamDao;
import app.listener.ActionListener;
import app.listener.Refreshable;
import app.drarodex.MessageBoardManager;
import app.net.api.UserApi;
import app.net.api.UserApi.StringCallback;
import app.util2.AnalyticsTracker;
import app.text.util.StringUtils2;
import app.util2.Toaster;

import netease.ssapp.frame.personalcenter.group.model.bean.Group;
import netease.ssapp.frame.personalcenter.letter.bean.VerificationBean;

import org.json.JSONObject;

public class FriendGroupRequestHelper {
	private Context context = null;
	private ActionListener loadingDialog;
	private Refreshable listRefresher;
	private static FriendGroupRequestHelper instance;
	/**
	 * Passed to every MessageBoardManager update and to each parsed Group; stays null until
	 * getInstanceForGroup sets it.
	 */
	private String groupId;
	private FriendGroupRequestHelper(Context context) {
		this.context = context;
	}
	private FriendGroupRequestHelper(Context context, String groupId) {
		this.context = context;
		this.groupId = groupId;
	}
	public static FriendGroupRequestHelper getInstance(Context context) {
		// Only the first call creates the instance. Later calls return it unchanged and ignore the
		// context passed in; groupId (the owner of the stored requests) is set by getInstanceForGroup.
		if (instance == null) instance = new FriendGroupRequestHelper(context);
		return instance;
	}
	/**
	 * Unlike getInstance, this replaces groupId on an existing instance. Callbacks still in flight
	 * read the field when they run, so they use the newest value.
	 */
	public static FriendGroupRequestHelper getInstanceForGroup(Context context,String gid) {
		if (instance == null) instance = new FriendGroupRequestHelper(context, gid);
		else instance.groupId = gid;
		return instance;
	}

	/**
	 * 同意
	 */
	public void acceptFriend(final VerificationBean bean) {
		AnalyticsTracker.trackEvent2("接受添加好友");
		loadingDialog.onFailure();
		final String uid=bean.getInformation().getUid();
		// The worker calls the blocking UserApi.acceptFriend. Only an exact "ok" updates the board
		// entry and saves the requester to FriendDao. The result, even null, is always posted as
		// message 0 with the bean.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String ret = UserApi.acceptFriend(uid);
				if(ret!=null&&ret.equals("ok")){
					MessageBoardManager.getInstance(context).updateFriendAldAF(uid, groupId, "true");
					FriendDao dao=FriendDao.getInstance(context);
					dao.saveFriend(bean.getInformation().getUid(), 
							bean.getInformation().getIcon(), bean.getInformation().getBtg(),
							bean.getInformation().getParas(),bean.getInformation().getGender(), bean.getInformation().getName(),
							bean.getInformation().getSig(), bean.getInformation().getAddr(),
							bean.getInformation().getWow(), bean.getInformation().getSc2(), bean.getInformation().getHos(),
							bean.getInformation().getHs(),bean.getInformation().getD3(), bean.getPersonId());

				}
				messageHandler.sendMessage(messageHandler.obtainMessage(0, new Object[]{ret,bean}));
			}
		}).start();
	}
	/**
	 * 同意群组邀请
	 */
	public void acceptGroupInvite(final String gid){
		loadingDialog.onFailure();
		String url=UserApi.acceptGroupInviteUrl+"?gid="+gid;
		UserApi.getInstance().asyncRequest(url, new StringCallback() {
			@Override
			public void onSuccess(String response) {
				loadingDialog.onSuccess();
				try {
					// The body must be JSON with a msg string; a parse failure or a missing key
					// reaches the catch and shows the generic failure toast.
					JSONObject json=new JSONObject(response);
					String msg=json.getString("msg");
					if(msg.contains("ok")){
						AnalyticsTracker.trackEvent2("接受邀请加入圈子");
						MessageBoardManager.getInstance(context).updateGroupAldAF(gid, groupId, "true");
						listRefresher.onRefresh();

						// On success the body also carries the group under gv. If gv lacks a
						// required key, parseGroup returns null, and that null is what reaches
						// saveGroup.
						JSONObject object=json.getJSONObject("gv");
						Group group=parseGroup(object);

						TeamDao teamDao = TeamDao.getInstance();
						teamDao.saveGroup(context, group);
					}
					// The text after "error:" is shown, e.g. msg "error:full" splits into "" and
					// "full" and shows "full". A bare "error:" yields fewer than two parts and the
					// default toast. The entry is then marked "guoqi".
					if(msg.contains("error:")){
						String[] split=msg.split("error:");
						if(split.length>1){
							Toaster.showText(context, split[1]);
						}else{
							Toaster.showText(context, "接受失败");
						}
						MessageBoardManager.getInstance(context).updateGroupAldIg(gid, groupId, "guoqi");
						messageHandler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					Toaster.showText(context, "请求失败");
					e.printStackTrace();

				}
			}

			@Override
			public void onError() {
				loadingDialog.onSuccess();
				Toaster.showText(context, "请检查网络");
			}
		});
		
	}
	/**
	 * 接受加群申请
	 */
	public void acceptGroupJoinRequest(final String uid,final String gid) {
		loadingDialog.onFailure();

		String url=UserApi.acceptGroupJoinUrl+"?gid="+gid+"&member="+uid;
		UserApi.getInstance().asyncRequest(url, new StringCallback() {
			@Override
			public void onSuccess(String response) {
				loadingDialog.onSuccess();
				// Any body containing "500" is treated as a failure before JSON parsing: the entry
				// is marked "guoqi" and the list reloads.
				if(response.contains("500")){
					Toaster.showText(context, "请求失败");
					MessageBoardManager.getInstance(context).updateUserAldIg(uid, gid, groupId, "guoqi");
					listRefresher.onRefresh();
					return;
				}
				try {
					JSONObject json=new JSONObject(response);
					String msg=json.getString("msg");
					if(msg.contains("ok")){
						AnalyticsTracker.trackEvent2("接受申请加入圈子");
						MessageBoardManager.getInstance(context).updateUserAldAF(uid, gid, groupId, "true");
						listRefresher.onRefresh();

						JSONObject object=json.getJSONObject("gv");
						Group group=parseGroup(object);
						TeamDao teamDao = TeamDao.getInstance();
						teamDao.saveGroup(context, group);


					}
					// The test matches "error" anywhere in msg, but the split looks for "error:".
					// So msg "error" alone gives one part and the default toast.
					if(msg.contains("error")){
						String[] split=msg.split("error:");
						if(split.length>1){
							Toaster.showText(context, split[1]);
						}else{
							Toaster.showText(context, "接受失败");
						}
						MessageBoardManager.getInstance(context).updateUserAldIg(uid, gid, groupId, "guoqi");
						listRefresher.onRefresh();
					}
				} catch (Exception e) {
					Toaster.showText(context, "请求失败");
					e.printStackTrace();
				}
			}

			@Override
			public void onError() {
				loadingDialog.onSuccess();
				Toaster.showText(context, "请检查网络");
			}
		});
	}
	/**
	 * Coordinates arrive as strings scaled by a million, e.g. longitude "121473700" becomes
	 * 121.4737. maxnum is optional and becomes an empty string when absent. Any other missing key
	 * or unparsable number is caught and returns null.
	 */
	public Group parseGroup(JSONObject jo){
		try {
			String gid=jo.getString("gid");
			String name=jo.getString("name");
			String num=jo.getString("num");
			String intro=jo.getString("intro");
			String longitude=jo.getString("longitude");
			String latitude=jo.getString("latitude");
			String location=jo.getString("location");
			String owner=jo.getString("owner");
			String maxNum = jo.optString("maxnum");
			Group group=new Group(gid, name, num, StringUtils2.urlDecode(intro),
									Double.valueOf(longitude)/1E6,
									Double.valueOf(latitude)/1E6, location, owner, groupId, maxNum);
			return group;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setLoadingDialog(ActionListener loadingDialog) {
		this.loadingDialog = loadingDialog;
	}
	public void setListRefresher(Refreshable listRefresher) {
		this.listRefresher = listRefresher;
	}
	/**
	 * 拒绝
	 */
	public void removeFriend(final String uid) {
		loadingDialog.onFailure();
		// Same thread-and-post pattern as acceptFriend, using message 1 and without saving a
		// friend.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String ret = UserApi.deleteRequestFriend(uid);
				if(ret!=null&&ret.equals("ok")){
					MessageBoardManager.getInstance(context).updateFriendAldIg(uid, groupId, "true");

				}
				messageHandler.sendMessage(messageHandler.obtainMessage(1, ret));

			}
		}).start();
	}
	/**
	 * Checks the raw response text, not parsed JSON. The "500" branch returns early, but the "ok"
	 * and "error" checks are independent, so a body holding both runs both branches.
	 */
	public void exitGroup(final String gid) {
		loadingDialog.onFailure();
		String url=UserApi.exitGroupUrl+"?gid="+gid;
		UserApi.getInstance().asyncRequest(url, new StringCallback() {
			@Override
			public void onSuccess(String response) {
				loadingDialog.onSuccess();
				if(response.contains("500")){
					Toaster.showText(context, "请求失败");
					MessageBoardManager.getInstance(context).updateGroupAldIg(gid, groupId, "guoqi");
					listRefresher.onRefresh();
					return;
				}
				if(response.contains("ok")){
					MessageBoardManager.getInstance(context).resetGroupAldIg(gid,groupId,"true");
					listRefresher.onRefresh();
				}
				if(response.contains("error")){
					String[] split=response.split("error:");
					if(split.length>1){
						Toaster.showText(context, split[1]);
					}else{
						Toaster.showText(context, "请求失败");
					}
					MessageBoardManager.getInstance(context).updateGroupAldIg(gid,groupId,"guoqi");
					listRefresher.onRefresh();
				}
			}

			@Override
			public void onError() {
				loadingDialog.onSuccess();
				Toaster.showText(context, "请检查网络");
			}
		});
	}
	/**
	 * 忽略加群请求
	 */
	public void ignoreGroupRequest(final String uid,final String gid) {
		loadingDialog.onFailure();
		// Same raw-text checks as exitGroup, without a "500" branch. On "ok", setUserAldIg stores
		// "true" for the uid and gid pair.
		String url=UserApi.refuseGroupJoinUrl+"?member="+uid+"&gid="+gid;
		UserApi.getInstance().asyncRequest(url, new StringCallback() {
			@Override
			public void onSuccess(String response) {
				loadingDialog.onSuccess();
				if(response.contains("ok")){
					MessageBoardManager.getInstance(context).setUserAldIg(uid, gid, groupId, "true");
					listRefresher.onRefresh();
				}
				if(response.contains("error")){
					String[] split=response.split("error:");
					if(split.length>1){
						Toaster.showText(context, split[1]);
					}else{
						Toaster.showText(context, "忽略失败");
					}
					MessageBoardManager.getInstance(context).updateUserAldIg(uid, gid, groupId, "guoqi");
					listRefresher.onRefresh();
				}
			}

			@Override
			public void onError() {
				loadingDialog.onSuccess();
				Toaster.showText(context, "请检查网络");
			}
		});
	}


	/**
	 * Runs on the main thread via message 0. A result that is not "ok" is matched by substring in
	 * order, e.g. "fail: target max" shows the other side's limit toast. loadingDialog.onSuccess
	 * runs on every path, last.
	 */
	protected void handleAcceptResult(String ret,VerificationBean bean) {
		if(ret!=null){
			if(ret.equals("ok")){
				if(bean!=null){
					listRefresher.onRefresh();
					Intent intent=new Intent();
					intent.putExtra("uid", bean.getInformation().getUid());
					intent.setAction("addANewFrd");
					context.sendBroadcast(intent);
				}
			}
			else{
				if(ret.toString().contains("u max")){
					Toast.makeText(context, "好友数量已到上限", Toast.LENGTH_SHORT).show();
				}else if(ret.toString().contains("target max")){
					Toast.makeText(context, "对方好友数量已到上限", Toast.LENGTH_SHORT).show();
				}else if(ret.toString().contains("no req")){
					Toast.makeText(context, "请求已过期", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
		else{
			Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
		}
		loadingDialog.onSuccess();
	}

	protected void handleRemoveResult(String ret) {
		loadingDialog.onSuccess();
		if(ret!=null&&ret.equals("ok")){
			listRefresher.onRefresh();
		}
		else{
			Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Bound to the main looper so worker-thread results can show toasts and refresh views. Message
	 * 0 carries Object[]{result, bean} and message 1 the result string. Message 3 from
	 * acceptGroupInvite matches no case here.
	 */
	private Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if(msg.obj!=null){
						String ret=(String)((Object[])msg.obj)[0];
						VerificationBean bean=(VerificationBean)((Object[])msg.obj)[1];
						handleAcceptResult(ret,bean);
					}
					break;
				case 1:
					String ret=(String)msg.obj;
					handleRemoveResult(ret);
					break;
			}
		}
	};

}
