/*
 * Shows a decoded scan result. It reads the string extra named result from the launching intent
 * into a text view, sets the page title, and closes the page when the title bar's left view is
 * tapped.
 */
package com.netease.qrcode.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;

import ne.sh.utils.commom.base.NeActivity;

// 扫描结果页面
public class ResultActivity extends NeActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		
		TextView cancelBtn = (TextView) findViewById(R.id.mian_title_bar_left_view);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 标题栏
		TextView title = (TextView) findViewById(R.id.main_title_bar_title);
		title.setText("扫描结果");
		Bundle bundle = getIntent().getExtras();
		TextView resultTextView = (TextView) findViewById(R.id.result_content);
		// ScanActivity stores the text under this key on both of its paths to this page.
		resultTextView.setText(bundle.getString("result"));
	}
	
}
