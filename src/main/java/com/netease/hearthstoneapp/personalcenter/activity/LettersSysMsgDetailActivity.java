/*
 * Shows one system message. onCreate drops the window title, inflates the layout, reads the title
 * and body from the "sysmTitle" and "sysmContent" extras and fills the views; the title bar's left
 * view closes the screen.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;

import ne.sh.utils.commom.base.NeActivity;

public class LettersSysMsgDetailActivity extends NeActivity implements View.OnClickListener{
	private TextView leftView;
	private TextView detailTitle, detailContent;
	private String title, content;
	
	private void readIntentExtras(){
		// getExtras returns null when the intent carries no extras, so the caller must supply both
		// keys.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		title = extras.getString("sysmTitle");
		content = extras.getString("sysmContent");
	}
	
	private void initViews(){
		//标题栏
		leftView = (TextView) findViewById(R.id.mian_title_bar_left_view);
		detailTitle = (TextView) findViewById(R.id.letters_sysmsg_detail_title);
		detailContent = (TextView) findViewById(R.id.letters_sysmsg_detail_content);
		
		leftView.setOnClickListener(this);
		((TextView) findViewById(R.id.main_title_bar_title)).setText("系统消息");
		
		detailTitle.setText(title);
		detailContent.setText(content);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mian_title_bar_left_view:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.letters_sysmsg_detail);
		readIntentExtras();
		initViews();
	}
}
