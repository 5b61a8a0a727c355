/*
 * Lets a logged-in user report a target with one or more reason labels. start3 sends the user to
 * login when there is no session; otherwise it passes the target id, type, uid and content as
 * extras. onCreate copies those extras into fields before initViews wires the controls. Each
 * checkbox listener sets or clears one reason field. The report button calls submitReport, which
 * joins the non-blank reasons, sends a GET on a worker thread and shows the outcome back on the UI
 * thread, closing the screen only on success.
 */
package com.netease.hearthstoneapp.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.config.ServerUrls;

import com.netease.hearthstoneapp.R;

import app.text.util.StringUtils2;
import app.util2.TextHelper;
import app.util2.Toaster;

import app.net.api.UserApi;
import app.account.SessionState;

import ne.sh.utils.commom.base.NeActivity;

public class ReportActivity extends NeActivity  implements View.OnClickListener{
	
	public static final String EXTRA_TARGET_ID = "targetid";
	public static final String EXTRA_TARGET_TYPE = "targettype";
	public static final String EXTRA_UID = "uid";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_DECK = "deck";
	public static final String EXTRA_VOD = "vod";
	public static final String EXTRA_ARTICLE = "article";

	/**
	 * Copied from the launch extras in onCreate and appended to the report URL without encoding;
	 * content is the only one of these that is URL-encoded.
	 */
	private String targetId;
	private String targetType;
	private String uid;
	private String content;
    
	/**
	 * Each reason field holds its checkbox label while checked and an empty string while
	 * unchecked; submitReport appends them in this fixed order, whatever order the boxes were
	 * ticked in.
	 */
	private String sensitiveInfoReason = "敏感信息";
	private String pornReason = "";
	private String spamReason = "";
	private String insultReason = "";
	private String studioReason = "";
	private String otherReason = "";
	
	private void submitReport(){
		// Each non-blank reason is appended with a trailing comma. For example, with only the spam
		// and other reasons set the result is "垃圾广告,其他,", and the last comma is kept.
		String reasonStr ="";
	    
		if(!TextHelper.isBlank(sensitiveInfoReason)){
			reasonStr+=sensitiveInfoReason+",";
		}
		if(!TextHelper.isBlank(pornReason)){
			reasonStr+=pornReason+",";
		}
		if(!TextHelper.isBlank(spamReason)){
			reasonStr+=spamReason+",";
		}
		if(!TextHelper.isBlank(insultReason)){
			reasonStr+=insultReason+",";
		}
		if(!TextHelper.isBlank(studioReason)){
			reasonStr+=studioReason+",";
		}
		if(!TextHelper.isBlank(otherReason)){
			reasonStr+=otherReason+",";
		}
		
		// Blank only when every reason is blank; the user is asked to pick a type and nothing is
		// sent.
		if(TextHelper.isBlank(reasonStr)){
			Toaster.showText(getActivity(), "请选择举报类型");
			return;
		}
		// Only the reason list and content pass through urlEncode; uid, targetId and targetType
		// are inserted as given, and the app parameter is fixed.
		final String url = ServerUrls.hosappBaseUrl + "jubaouser?type="+ StringUtils2.urlEncode(reasonStr)+"&uid="+uid+"&app=hstgc&targetid="+targetId+"&targettype="+targetType+"&cont="+StringUtils2.urlEncode(content);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The request runs on this new thread because requestWithRelogin hands back the
				// response directly as its return value.
				final String response =  UserApi.requestWithRelogin(url);
				// Toasts and finish must run on the UI thread, so the result is handed back
				// through runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						if(response!=null) {
							// Any response containing "ok" anywhere counts as success and closes
							// the screen. Other text or a null response shows the failure toast
							// and leaves the selections in place for another try.
							if(new String(response).contains("ok")) {
								Toaster.showText(getActivity(), "举报成功");
								finish();
							} else {
								Toaster.showText(getActivity(), "举报失败，请稍后再试。");
							}
						}else {
							Toaster.showText(getActivity(), "举报失败，请稍后再试。");
						}
					}	
				});

			}
		}).start();
	}
	
	private void initViews(){
		TextView backView = (TextView)findViewById(R.id.mian_title_bar_left_view);
		backView.setOnClickListener(this);
		
		TextView titleView = (TextView)findViewById(R.id.main_title_bar_title);
	    titleView.setText("举报");
	    
	    Button  reportBtn = (Button)findViewById(R.id.report_btn_report);
	    reportBtn.setOnClickListener(this);
	    
	    CheckBox sensitiveInfoBox  = (CheckBox)findViewById(R.id.report_mgxx);
	    CheckBox pornBox = (CheckBox)findViewById(R.id.report_sqyh);
	    CheckBox spamBox = (CheckBox)findViewById(R.id.report_ljgg);
	    CheckBox insultBox  = (CheckBox)findViewById(R.id.report_yyrm);
	    CheckBox studioBox  = (CheckBox)findViewById(R.id.report_gzs);
	    CheckBox otherBox  = (CheckBox)findViewById(R.id.report_other);
	    
	    // The listeners only update fields; nothing is sent until the report button is pressed.
	    sensitiveInfoBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					sensitiveInfoReason = "敏感信息"; 
				}else{
					sensitiveInfoReason = "";
				}
			}
		});
	    pornBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					pornReason = "色情淫秽"; 
				}else{
					pornReason = "";
				}
				
			}
		});
	    spamBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					spamReason = "垃圾广告"; 
				}else{
					spamReason = "";
				}
				
			}
		});
	    insultBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					insultReason = "言语辱骂"; 
				}else{
					insultReason = "";
				}
				
			}
		});
	    
	    studioBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					studioReason = "工作室"; 
				}else{
					studioReason = "";
				}
				
			}
		});
	    otherBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					otherReason = "其他"; 
				}else{
					otherReason = "";
				}
			}
		});
	}
	
	/**
	 * Does nothing for a null context. When no session is logged in it opens login and does not
	 * open the report screen, and nothing here reopens it after login.
	 */
	public static void start3(Context context, String targetId, String targetType, String uid, String content){
		
		if(context != null) {
			
			
			if(!SessionState.loginInfo.isLoggedIn()){
				UserApi.startLoginActivity();
			}else{
				Intent intent = new Intent(context,ReportActivity.class);
				intent.putExtra(EXTRA_TARGET_ID, targetId);
				intent.putExtra(EXTRA_TARGET_TYPE, targetType);
				intent.putExtra(EXTRA_UID, uid);
				intent.putExtra(EXTRA_CONTENT, content);
				context.startActivity(intent);
			}

		}
		
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// The title bar's left view acts as back and just closes the screen without sending
		// anything.
		case R.id.mian_title_bar_left_view: {
			finish();
			break;
		}
		case R.id.report_btn_report: {
			submitReport();
			break;
		}

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_activity);
		// getExtras() is dereferenced without a check, so the activity expects to be launched with
		// extras such as those start3 adds.
		targetId = getIntent().getExtras().getString(EXTRA_TARGET_ID);
		targetType = getIntent().getExtras().getString(EXTRA_TARGET_TYPE);
		uid = getIntent().getExtras().getString(EXTRA_UID);
		content = getIntent().getExtras().getString(EXTRA_CONTENT);

		initViews();
	}
	

}
