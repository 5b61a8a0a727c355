/*
 * Message board screen that hosts a MsgbroadMsgFragment and offers a clear action. The title bar's
 * right view opens a confirm dialog. Its confirm button asks the fragment to remove the letters
 * for the current user's uid and closes the dialog; cancel only closes it. One onClick handles the
 * title bar and the dialog buttons by view id, and opening the screen is counted with an analytics
 * event.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.personalcenter.fragment.MsgbroadMsgFragment;

import app.util2.AnalyticsTracker;

import app.account.SessionState;

import ne.sh.utils.commom.base.NeActivity;

/**
 * 留言板
 */
public class MsgBroadActivity extends NeActivity implements View.OnClickListener {
	private MsgbroadMsgFragment msgFragment;
	
	/**
	 * Null until the first clear prompt; each prompt replaces it with a new dialog.
	 */
	private AlertDialog dialog = null;
	
	private void initFragment() {
		msgFragment = new MsgbroadMsgFragment();
		
		switchContent(R.id.msg_broad, msgFragment);
	}
	
	private void clearMessages() {
		// The fragment does the removal, keyed by the current user's uid.
		msgFragment.removeLetter(SessionState.userProfile.getInformation().getUid());
		dismissDialog();
	}
	
	private void dismissDialog(){
		if(dialog != null){			
			dialog.dismiss();
		}
	}

	private void initTitleBar() {
		TextView left = (TextView) findViewById(R.id.mian_title_bar_left_view);
		TextView right = (TextView) findViewById(R.id.mian_title_bar_right_view);
		TextView title = (TextView) findViewById(R.id.main_title_bar_title);
		title.setText("我的留言板");
		right.setText("清空");
		left.setOnClickListener(this);
		right.setOnClickListener(this);
	}
	
	/**
	 * Builds a dialog whose custom layout is set on its window after show(); touching outside
	 * closes it. The confirm and cancel views route back to onClick.
	 */
	private void showClearDialog(){
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.base_prompt_dialog);
		window.setBackgroundDrawableResource(R.color.transparent);
		
		final TextView titleView = (TextView) window.findViewById(R.id.mytalent_delete_dialog_title);
		TextView contentView = (TextView) window.findViewById(R.id.mytalent_delete_dialog_content);
		final TextView confirmView = (TextView) window.findViewById(R.id.mytalent_delete_dialog_confirm);
		TextView cancelView = (TextView) window.findViewById(R.id.mytalent_delete_dialog_cancel);
		
		titleView.setText("清空");
		contentView.setText("是否清空留言板消息？");
		
		confirmView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mian_title_bar_left_view:
			finish();
			break;
		case R.id.mian_title_bar_right_view:
			showClearDialog();
			break;
		case R.id.mytalent_delete_dialog_cancel:
			dismissDialog();
			break;
		case R.id.mytalent_delete_dialog_confirm:
			clearMessages();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_msg_broadmsg);
		
		AnalyticsTracker.trackEvent2("留言板通知进入数");
		
		initTitleBar();
		initFragment();
	}
}
