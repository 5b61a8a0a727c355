/*
 * Shows the verification-message screen: a title bar whose left view closes the activity, above a
 * fresh VerificationMsgFragment placed through the base class's switchContent.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.personalcenter.fragment.VerificationMsgFragment;

import ne.sh.utils.commom.base.NeActivity;

/**
 * 验证消息（好友申请、群邀请等）
 */
public class VerificationMsgActivity extends NeActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification_msg);

		TextView left = (TextView) findViewById(R.id.mian_title_bar_left_view);
		TextView title = (TextView) findViewById(R.id.main_title_bar_title);
		title.setText("验证消息");
		left.setOnClickListener(this);

		// No reference is kept, because nothing else on this screen calls into the fragment.
		switchContent(R.id.verification_msg_container, new VerificationMsgFragment());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mian_title_bar_left_view) {
			finish();
		}
	}
}
