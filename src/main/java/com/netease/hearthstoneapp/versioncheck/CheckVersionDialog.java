/*
 * Shows an update prompt on top of a live activity. showDialog builds the dialog and
 * initPopuWindow shows it, and the first show runs onCreate, which inflates the layout, wires both
 * buttons and applies the op rules. When op is "1" the "later" button and the checkbox are hidden,
 * so the only way forward is to update. Either button, with the checkbox ticked, stores the server
 * version through CheckVersionHelper, and the helper later reads it back to suppress the prompt.
 */
package com.netease.hearthstoneapp.versioncheck;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util2.ApkDownloader;

import com.netease.hearthstoneapp.R;

import app.util2.ViewUtils;

public class CheckVersionDialog extends Dialog implements View.OnClickListener{

    private Activity activity;
    private TextView tv_updateNow;
	private CheckBox cb_isjump;
	private TextView tv_sayLeter;
	private TextView tv_title;
	private LinearLayout layout_updataText;
	private CheckVersionHelper checkVersionHelper;
    
	private String updateText;
	private String downloadUrl;
	private String server;
	private String fileName;
	private String dialogTitle;
	private boolean isShow_cb_isjump;
	private String op;
	

	// Consumes every key event so the dialog cannot be dismissed with the back key
	private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                event.getRepeatCount();
            }
            return true;
        }
    };

	/**
	 * Private, so instances come only from showDialog. The theme is always R.style.popDialogTheme.
	 */
	private CheckVersionDialog(Activity context, String dialogTitle,String updateText,String service,String downloadUrl,String fileName,boolean isShow_cb_isjump,int theme,String op) {
        super(context,theme);
        this.activity = context;
		this.dialogTitle = dialogTitle;
		this.updateText = updateText;
		this.server = service;
		this.downloadUrl = downloadUrl;
		this.fileName = fileName;
		this.isShow_cb_isjump = isShow_cb_isjump;
		this.op = op;
    }
	
    /**
     * requestWindowFeature must run before show(), because show() triggers onCreate and its
     * setContentView, and Android rejects feature requests after content is set.
     */
    private void initPopuWindow() {
		if (activity == null || activity.isFinishing()) {
			return;
		}
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        show();
    }
    
    public static void showDialog(Activity context, String dialogTitle,String updateText,String service,String downloadUrl,String fileName,boolean isShow_cb_isjump,String op) {
    	// Returns quietly for a null or finishing activity, since a dialog cannot be attached to a
    	// window that is going away.
    	if (context == null || context.isFinishing() ) {
			return;
		}
    	
        new CheckVersionDialog(context,dialogTitle,updateText,service,downloadUrl,fileName,isShow_cb_isjump,R.style.popDialogTheme,op).initPopuWindow();
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_updateNow) {
			// A ticked box records this server version, so isLocalNoneedShowVersionUpper returns
			// false for it on a later check.
			if(cb_isjump.isChecked()) checkVersionHelper.saveNoneedShowVersion(server);
			new ApkDownloader(activity, activity.getString(R.string.app_name), downloadUrl, "appUpdate.apk").startDownload();
			// Dismisses only for op "0". For "1", null or any other value the prompt stays open
			// after the download starts.
			if("0".equals(op)) this.dismiss();
		} 
		else if (id == R.id.tv_sayLeter) {
			if(cb_isjump.isChecked()) checkVersionHelper.saveNoneedShowVersion(server);
			this.dismiss();
		}
		
	}
    
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.checkversion_dialog, null);
		setContentView(view);

		// A transparent window background lets the inflated layout draw its own shape without the
		// theme's frame.
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		
		// Created here rather than in the constructor, and onClick depends on it; clicks can only
		// arrive after onCreate has wired the buttons.
		checkVersionHelper = new CheckVersionHelper(activity);
		
		cb_isjump = (CheckBox) findViewById(R.id.cb_isjump);
		layout_updataText = (LinearLayout) findViewById(R.id.layout_updataText);
		tv_updateNow = (TextView) findViewById(R.id.tv_updateNow);
		tv_sayLeter = (TextView) findViewById(R.id.tv_sayLeter);
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		tv_updateNow.setOnClickListener(this);
		tv_sayLeter.setOnClickListener(this);
		
		// A forced update (op "1") overrides isShow_cb_isjump, so the checkbox is hidden even when
		// the caller asked for it.
		if ("1".equals(op)) {	
			 tv_sayLeter.setVisibility(View.GONE);
			 cb_isjump.setVisibility(View.GONE);
		}
		else if (isShow_cb_isjump) {
			cb_isjump.setVisibility(View.VISIBLE);
		} else {
			cb_isjump.setVisibility(View.GONE);
		}
		
		this.setOnKeyListener(keylistener);
		
		// Must run after the findViewById calls above, because it writes into tv_title and
		// layout_updataText.
		initUpdateText();
	}
	
	private void initUpdateText(){
		tv_title.setText(dialogTitle);
		// The title is set even when null. The message view is added only for non-null text,
		// leaving the container empty otherwise.
		if (updateText != null) {
			TextView tv_updateText = new TextView(activity);
			ViewUtils.applyAppTypeface(tv_updateText);
			tv_updateText.setTextColor(Color.parseColor("#321F17"));
			tv_updateText.setTextSize(17);
			tv_updateText.setText(updateText);
			layout_updataText.addView(tv_updateText);
		}
	}
}
