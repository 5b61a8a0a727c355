/*
 * Starts the NIM SDK, signing in automatically when an account and token are stored in PrefStore,
 * then warms the emoji cache on a separate thread. Both entry points set up AppContextProvider
 * before calling NIMClient.init.
 */
package app.startup;

import android.content.Context;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.auth.LoginInfo;

import app.core.common.AppContextProvider;
import app.util2.PrefStore;

import app.chat.emoji.EmojiManager;

public class ImInitializer {

	public static ImInitializer instance;

	public static ImInitializer getInstance() {
		if (instance == null) {
			instance = new ImInitializer();
		}
		return instance;
	}

	/**
	 * Loads emoji resources on a background thread.
	 */
	private void preloadEmoji(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				EmojiManager.getInstance().init(context);
				EmojiManager.getInstance().init(context);
			}
		}).start();
	}

	// Returns null when no stored account/token exists ("-1" for both)
	private LoginInfo buildLoginInfo() {
		String account = PrefStore.getString("IMAccount");
		String token = PrefStore.getString("IMToken");
		// Auto-login is skipped only when both values are "-1"; if just one of them is "-1", a
		// LoginInfo is still built with that value.
		if(account.equals("-1") && token.equals("-1")){
			return null;
		}else{
		return new LoginInfo(account, token);
		}
	}
	
	private SDKOptions createSdkOptions() {
		SDKOptions options = new SDKOptions();
		return options;
	}

	public void init(Context context) {
		AppContextProvider.init(context);
		// PrefStore must already be initialized here, because buildLoginInfo reads from it.
		NIMClient.init(context, buildLoginInfo(), createSdkOptions());
		preloadEmoji(context);
	}

	/**
	 * Initialize NIM SDK without login credentials.
	 */
	public void initWithoutLogin(Context context) {
		AppContextProvider.init(context);
		NIMClient.init(context, null, createSdkOptions());
		preloadEmoji(context);
	}




}
