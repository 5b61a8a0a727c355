/*
 * Shows the agreement consent screen and routes onward once the user accepts. onCreate reads an
 * optional eulaVersion extra and starts an asynchronous refresh of the agreement and privacy URLs
 * held in MatchConstants. It then renders a notice whose two link words open those URLs in a web
 * view. The accept button requires the checkbox, records first use and the agreed version in
 * PrefStore, then opens the guide page when the app version changed, or else the main activity.
 * The back key is ignored, so the screen leaves only through accept or exit.
 */
package com.netease.hearthstoneapp.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import app.config.ServerUrls;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.MatchConstants;
import com.netease.hearthstoneapp.flyscreen.GuidePaperActivity;
import com.netease.hearthstoneapp.push.PushNotifyHandler;
import com.netease.push.utils.NotifyMessage;
import com.netease.ssapp.resource.activity.BaseWebViewActivity;

import app.util2.AppUtils;
import app.util2.PrefStore;
import app.util2.NetUtils;

import ne.sh.utils.commom.base.NeActivity;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 服务协议
 *
 */
public class ServiceContractActivity extends NeActivity {

	/**
	 * Null when launched through start, which sends no extra; a non-null value selects the
	 * updated-agreement text and is stored on acceptance.
	 */
	private String eulaVersion;


	/**
	 * 用户协议更新（动态更新url地址）
	 */
	private void requestEulaUrls() {
		// The _t timestamp makes each request URL differ from the last; the same suffix is added
		// to the stored URLs.
		String url = ServerUrls.eulaUpgradeUrl
				+ "?_t=" + System.currentTimeMillis();
		NetUtils.get(url, new  AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// A missing key throws before the remaining assignments run and is caught,
						// leaving those MatchConstants fields at their earlier values; a failed
						// request is likewise ignored.
						String jsonStr = new String(responseBody);
						try {
							JSONObject obj = new JSONObject(jsonStr);
							obj.getString("eula");
							MatchConstants.EULA_URL = obj.getString("user_agreement")+ "?_t=" + System.currentTimeMillis();
							MatchConstants.LEGAL_URL = obj.getString("privacy_policy")+ "?_t=" + System.currentTimeMillis();


						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
					}

				});

	}

	/**
	 * 服务协议页面（onActivityResult方式回调）
	 */
	public static void startForResult(Activity activity, String eulaVersion) {
		if (activity != null) {
			Intent intent = new Intent(activity, ServiceContractActivity.class);
			intent.putExtra("eulaVersion", eulaVersion);
			// The result reaches the calling activity with request code 260; exit sets RESULT_OK
			// when FIRST_USE_APP has a value.
			activity.startActivityForResult(intent, 260);
		}
	}

	/**
	 * 以新任务方式打开服务协议页面
	 */
	public static void start(Context context) {
		if (context != null) {
			Intent intent = new Intent(context, ServiceContractActivity.class);
			// FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it; no eulaVersion is
			// passed, so the first-consent text is shown.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_contract_activity);
		Intent intent = getIntent();
		if (intent != null) {
			eulaVersion = intent.getStringExtra("eulaVersion");
		}
		//更新用户协议
		requestEulaUrls();
		TextView serviceText = (TextView) findViewById(R.id.service_contract_content);

		//未指定eula版本，要求全部同意
		if(eulaVersion==null){
			// The link spans are located with indexOf, and each link word appears once in this
			// text. Each span runs from that index to the index plus the word length, four
			// characters here.
			String conent = "感谢您选择随身炉石app。\n我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在使用我们的服务之前，请务必打开链接并审慎阅读用户协议和隐私政策的全部内容，同意并接受全部条款后方可开始使用我们的服务。";
			final String linkText1 = "用户协议";
			final String linkText2 = "隐私政策";
			SpannableString styledText = new SpannableString(
					conent);
			// The click handler reads MatchConstants when tapped, not when the span is built, so a
			// tap after the refresh response arrives opens the updated URL.
			styledText.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					BaseWebViewActivity.start(getApplicationContext(), "用户协议",MatchConstants.EULA_URL);
				}
			}, conent.indexOf(linkText1), conent.indexOf(linkText1)
					+ linkText1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			styledText.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					BaseWebViewActivity.start(getApplicationContext(), "隐私政策",MatchConstants.LEGAL_URL);
				}
			}, conent.indexOf(linkText2), conent.indexOf(linkText2)
					+ linkText2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			styledText.setSpan(new ForegroundColorSpan(0xffff0000),
					conent.indexOf(linkText1), conent.indexOf(linkText1)
							+ linkText1.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new ForegroundColorSpan(0xffff0000),
					conent.indexOf(linkText2), conent.indexOf(linkText2)
							+ linkText2.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// LinkMovementMethod is needed for the TextView to pass taps on to the ClickableSpans.
			serviceText.setMovementMethod(LinkMovementMethod.getInstance());
			serviceText.setText(styledText);

		}else{
			//指定了eula版本，协议有更新；链接落在第二处出现的文字上
			String conent = "由于我们更新了用户协议和/或隐私政策的部分内容，为了更好地保障您的个人权益，在使用我们的服务之前，请务必打开链接并审慎阅读用户协议和隐私政策的全部内容，同意并接受全部条款后方可开始使用我们的服务。";
			final String linkText1 = "用户协议";
			final String linkText2 = "隐私政策";
			SpannableString styledText = new SpannableString(
					conent);
			styledText.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					BaseWebViewActivity.start(getApplicationContext(), "用户协议",MatchConstants.EULA_URL);
				}
			}, conent.lastIndexOf(linkText1), conent.lastIndexOf(linkText1)
					+ linkText1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			styledText.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					BaseWebViewActivity.start(getApplicationContext(), "隐私政策",MatchConstants.LEGAL_URL);
				}
			}, conent.lastIndexOf(linkText2), conent.lastIndexOf(linkText2)
					+ linkText2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#40b4ff")),
					conent.lastIndexOf(linkText1), conent.lastIndexOf(linkText1)
							+ linkText1.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#40b4ff")),
					conent.lastIndexOf(linkText2), conent.lastIndexOf(linkText2)
							+ linkText2.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			serviceText.setMovementMethod(LinkMovementMethod.getInstance());
			serviceText.setText(styledText);
		}

		final CheckBox agreeBox = (CheckBox) findViewById(R.id.service_contract_checkbox);
		final TextView agreeText = (TextView) findViewById(R.id.service_contract_text);
		Button okBtn = (Button) findViewById(R.id.service_contract_enter);
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(agreeBox.isChecked()){
					// The "-1" first-use marker becomes "done" on acceptance; the exit button
					// checks the same key.
					if(PrefStore.getString("FIRST_USE_APP").equals("-1")){
						PrefStore.putString("FIRST_USE_APP", "done");
					}
					//服务协议已同意，记录版本号
					if(eulaVersion!=null){
						PrefStore.putString("EULA_VERSION", eulaVersion);
					}
					// 判断版本介绍页面
					boolean showGuide = false;
					String versionName = AppUtils.getVersionName(getApplicationContext());
					String momeryVersion = PrefStore.getString("MomeryVersion");
					// Any difference between the current version name and the stored MomeryVersion
					// shows the guide. The stored value is then updated, so the guide appears once
					// per version.
					if(versionName.compareTo(momeryVersion)!= 0 ){
						// 介绍页面
						showGuide =true;
					}
					Intent intent;
					if(showGuide){
						intent = new Intent(getActivity(), GuidePaperActivity.class);
						startActivity(intent);
						// 记忆版本号
						PrefStore.putString("MomeryVersion", versionName);
					}else{
						// 主页
						intent = new Intent(getActivity(), MainActivity.class);
						NotifyMessage notification = NotifyMessage.getFrom(getIntent());
						// When the launch intent carried a push notification, its extras are
						// copied into the main-activity intent through PushNotifyHandler;
						// otherwise the plain intent is used.
						Intent intent2 = notification!=null ? new PushNotifyHandler().putNotifyExtras(intent, notification ) : intent;
						startActivity(intent2);
					}

					finish();
				}else{
					// With the checkbox unticked nothing is saved and the screen stays open; only
					// the hint text is shown.
					agreeText.setVisibility(View.VISIBLE);
				}
			}
		});
		
		TextView exitBtn = (TextView) findViewById(R.id.service_contract_exit);
		exitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// With no FIRST_USE_APP value it simply closes; otherwise RESULT_OK is returned to
				// a startForResult caller before closing.
				if(PrefStore.getString("FIRST_USE_APP")==null){
					finish();
				}else{
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Returning without calling super turns the back key into a no-op.
		return;
	}

}
