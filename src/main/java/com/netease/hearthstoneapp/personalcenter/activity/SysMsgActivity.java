/*
 * Shows the system-letter screen: a title bar whose left view closes the activity and whose right
 * view empties the list through the hosted fragment. The fragment is created once in onCreate and
 * placed with switchContent from the base class.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.personalcenter.fragment.SystemMsgFragment;

import ne.sh.utils.commom.base.NeActivity;

/**
 * 系统消息（系统信件列表）
 */
public class SysMsgActivity extends NeActivity implements View.OnClickListener {
	private SystemMsgFragment msgFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_msg);

		TextView left = (TextView) findViewById(R.id.mian_title_bar_left_view);
		TextView right = (TextView) findViewById(R.id.mian_title_bar_right_view);
		TextView title = (TextView) findViewById(R.id.main_title_bar_title);
		title.setText("系统消息");
		right.setText("清空");
		left.setOnClickListener(this);
		right.setOnClickListener(this);

		// Kept in a field because the right title button calls clearLetters on this same instance.
		msgFragment = new SystemMsgFragment();
		switchContent(R.id.sys_msg_container, msgFragment);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mian_title_bar_left_view) {
			finish();
		} else if (v.getId() == R.id.mian_title_bar_right_view) {
			msgFragment.clearLetters();
		}
	}
}
