/*
 * Sends friend add and delete requests on background threads and reports each outcome on the
 * handler's thread with a toast and an optional listener callback; it also parses and caches
 * recommended-friend lists. requestFriend and deleteFriend store the context and listener in
 * fields before starting the thread, and the handler reads those fields when the reply arrives, so
 * a later call replaces what an earlier pending reply will use. Message code 1 carries the add
 * reply text, code 2 a {imId, reply} pair.
 */
package app.friend.manage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.util2.AnalyticsTracker;
import app.util2.PrefStore;
import app.net.api.UserApi;

import java.lang.reflect.Type;
import java.util.ArrayList;

import netease.ssapp.frame.personalcenter.friend.model.bean.RefFriendBean;
import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class FriendRequestManager {
	private Context appContext;

	private AddFriendListener requestListener;

	public interface AddFriendListener {
		public void onAddSucceeded();

		public void onAddFailed();
	}

	private DeleteFriendListener deleteListener;

	public interface DeleteFriendListener {
		public void onDeleteSucceeded(String imId);

		public void onDeleteFailed();
	}

	/**
	 * True for non-null text whose first character is '['; "" and text with leading whitespace
	 * fail.
	 */
	private boolean isJsonArray(String jsonText) {
		boolean result = (jsonText != null && !jsonText.equals("") && jsonText.indexOf("[") == 0);
		return result;
	}

	public void requestFriend(Context context, final String imId, AddFriendListener listener) {
		appContext = context;
		this.requestListener = listener;

		new Thread(new Runnable() {
			@Override
			public void run() {
				String AddFriendJsonString = UserApi.addFriend(imId);
				// obtainMessage(1, text) sets what to 1 and obj to the reply; the no-argument
				// Handler is bound to the Looper of the thread that built this manager, so that
				// thread needs a Looper.
				Message msg = handler.obtainMessage(1, AddFriendJsonString);
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Gson turns the JSON array into UserInformation objects, and each one is wrapped in order in
	 * a RefFriendBean marked as not replied.
	 */
	public ArrayList<RefFriendBean> toRefFriendBeans(String recFriendJsonText) {
		Gson gsonParser = new Gson();
		Type type = new TypeToken<ArrayList<UserInformation>>() {
		}.getType();
		ArrayList<UserInformation> userInformationList = (ArrayList<UserInformation>) gsonParser.fromJson(recFriendJsonText, type);

		ArrayList<RefFriendBean> refFriendBeanList = new ArrayList<RefFriendBean>();
		for (int i = 0; i < userInformationList.size(); i++) {
			RefFriendBean refFriendBean = new RefFriendBean();
			refFriendBean.setUserInformation(userInformationList.get(i));
			refFriendBean.setReply(false);
			refFriendBeanList.add(refFriendBean);
		}
		return refFriendBeanList;
	}

	public void deleteFriend(Context context, final String imId, DeleteFriendListener listener) {
		appContext = context;
		this.deleteListener = listener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String imIdResult = UserApi.deleteFriend(imId);
				String[] datas = new String[] { imId, imIdResult };
				// imId travels with the reply so onDeleteSucceeded can name the removed friend.
				Message msg = handler.obtainMessage(2, datas);
				handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * Runs UserApi.receiveCard on the caller's thread. An array reply is cached under "recFriend"
	 * and returned; otherwise the cached copy is returned, or "-1" when the cache holds that
	 * marker.
	 */
	public String loadRecommendFriends() {
		String recomReq = UserApi.receiveCard();
		if (isJsonArray(recomReq) == true) {
			PrefStore.putString("recFriend", recomReq);
		} else {
			if (PrefStore.getString("recFriend").equals("-1")) {
				return "-1";
			} else {
				recomReq = PrefStore.getString("recFriend");
			}
		}
		return recomReq;
		
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String curImId = "";
			switch (msg.what) {
			case 1:
				String addRes = (String) msg.obj;
				// A null reply means the call itself failed.
				if (addRes == null) {
					Toast.makeText(appContext, "请求失败", Toast.LENGTH_SHORT).show();
					if (requestListener != null) {
						requestListener.onAddFailed();
					}
				} else {
					// Only the exact text "ok" succeeds, and only then is the analytics event
					// sent; other replies are matched by substring in the order "max", "target
					// over req", "alrdy add", so the first phrase found picks the toast, and every
					// failure calls onAddFailed.
					if (addRes.equals("ok")) {
						if (requestListener != null) {
							requestListener.onAddSucceeded();
						}
						AnalyticsTracker.trackEvent2("申请添加好友");
						Toast.makeText(appContext, "申请成功", Toast.LENGTH_SHORT).show();
					} else {
						if (addRes.contains("max")) {
							Toast.makeText(appContext, "好友数量已到上限", Toast.LENGTH_SHORT).show();
							if (requestListener != null) {
								requestListener.onAddFailed();
							}
						} else if (addRes.contains("target over req")) {
							Toast.makeText(appContext, "对方申请好友数量已到上限", Toast.LENGTH_SHORT).show();;
							if (requestListener != null) {
								requestListener.onAddFailed();
							}
						} else if (addRes.contains("alrdy add")) {
							Toast.makeText(appContext, "请勿重复申请", Toast.LENGTH_SHORT).show();
							if (requestListener != null) {
								requestListener.onAddFailed();
							}
						} else {
							Toast.makeText(appContext, "请求失败", Toast.LENGTH_SHORT).show();
							if (requestListener != null) {
								requestListener.onAddFailed();
							}
						}

					}
				}
				break;
			case 2:
				String deleteRes = "";
				String[] datas = (String[]) msg.obj;
				String imId = datas[0];
				deleteRes = datas[1];
				curImId = imId;
				if (deleteRes == null) {
					Toast.makeText(appContext, "删除失败", Toast.LENGTH_SHORT).show();
					if (deleteListener != null) {
						deleteListener.onDeleteFailed();
					}
				} else {
					// As with adding, only the exact text "ok" counts as a successful delete.
					if (deleteRes.equals("ok")) {
						Toast.makeText(appContext, "删除成功", Toast.LENGTH_SHORT).show();
						if (deleteListener != null) {
							deleteListener.onDeleteSucceeded(curImId);
						}
					} else {
						Toast.makeText(appContext, "删除失败", Toast.LENGTH_SHORT).show();
						if (deleteListener != null) {
							deleteListener.onDeleteFailed();
						}
					}
				}

			}
		}
	};
}
