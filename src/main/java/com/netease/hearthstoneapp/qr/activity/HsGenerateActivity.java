/*
 * Screen that shows the logged-in user's QR code and lets the user save or share it. initViews
 * fills in the head image, the btg split at '#' and the gender icon. When the head finishes
 * loading or fails, createQrCode builds a share URL from the uid and renders the QR on a worker
 * thread, using the head bitmap as the avatar, then posts it to qrImage on the UI thread. Save and
 * share both capture the whole userInfoLayout. Saving needs storage permission, requested with
 * code 111 and completed in onRequestPermissionsResult.
 */
package com.netease.hearthstoneapp.qr.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.tool.qrcode.encode.QrCodeUtil;

import com.netease.hearthstoneapp.R;

import app.util2.AnalyticsTracker;
import app.util2.BitmapUtil;
import app.util2.Toaster;
import app.util2.ViewUtils;
import app.util2.PermissionHelper;

import app.account.SessionState;
import app.config.ServerUrls;
import app.head.loader.HeadImageLoader;
import app.share.model.ShareInfo;
import share.sdk.base.ui.dialog.ShareDialog;
import share.util.ShareUtils;

import ne.sh.utils.commom.base.NeActivity;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

public class HsGenerateActivity extends NeActivity implements
		android.view.View.OnClickListener {

	/** 控件 */
	private LinearLayout userInfoLayout;
	private ImageView headImage;
	private ImageView qrImage;
	public static final String APPUID_QUERY = "?appuid=";
	/**
	 * Written on the worker thread in createQrCode and read on the UI thread through
	 * runOnUiThread.
	 */
	private Bitmap qrBitmap;
	private Bitmap avatarBitmap;
	private String shareUrl = "";
	/**
	 * Stays empty when there is no user profile, and it also forms part of the share text.
	 */
	private String btg = "";

	private void initViews() {

		TextView backBtn = (TextView) findViewById(R.id.mian_title_bar_left_view);
		TextView titleBtn = (TextView) findViewById(R.id.main_title_bar_title);
		titleBtn.setText("我的二维码");
		backBtn.setOnClickListener(this);

		userInfoLayout = (LinearLayout) findViewById(R.id.generate_user_information);
		qrImage = (ImageView) findViewById(R.id.generate_qrcode_iv);
		TextView instructionTextView = (TextView)findViewById(R.id.generate_instruction_tv);
		String str = "使用"+ getResources().getString(R.string.app_name)+"扫描二维码，加我好友";
		instructionTextView.setText(str);
		UserInformation user = SessionState.userProfile.getInformation();
		// With no user, only a toast appears: the header stays blank, no QR is built and headImage
		// stays null, yet save and share are still wired.
		if (user != null) {
			final String uid = user.getUid();
			headImage = (ImageView) findViewById(R.id.generate_user_head_iv);
			// Integer.valueOf throws if the icon string is not numeric. The QR code is built once
			// the head has loaded or failed, so it embeds whatever the head view holds then.
			HeadImageLoader.getInstance().displayHead(getApplicationContext(),
					headImage, Integer.valueOf(user.getIcon()), uid, false, new HeadImageLoader.HeadDisplayCallback() {
						@Override
						public void onFail() {
							// Both outcomes build the QR, so it appears even when the head image
							// fails to load.
							createQrCode(uid);
						}

						@Override
						public void onStart() {

						}

						@Override
						public void onDone() {
                            createQrCode(uid);
						}
					});
			btg = user.getBtg();
			TextView btgText = (TextView) findViewById(R.id.generate_user_btg_tv);
			btgText.setText(btg);

			// Example: "Name#1234" shows "Name" in the main view and "#1234" in the second one.
			// Without a '#', the full btg stays in the main view and the second view is not set.
			String[] arr = btg.split("#");
			if (arr.length >= 2) {
				btgText.setText(arr[0]);
				TextView subBtgText = (TextView) findViewById(R.id.generate_user_btg2_tv);
				subBtgText.setText("#" + arr[1]);
			}

			ImageView sexImage = (ImageView) findViewById(R.id.generate_user_sex_iv);

			// Only "0" selects the female icon; any other value shows the male one.
			if (user.getGender().equals("0")) {
				sexImage.setBackgroundResource(R.drawable.main_icon_sex_female);
			} else {
				sexImage.setBackgroundResource(R.drawable.main_icon_sex_male);
			}

		} else {
			Toaster.showText(getApplicationContext(), "用户信息有误");
		}

		TextView saveBtn = (TextView) findViewById(R.id.generate_save_tv);
		TextView shareBtn = (TextView) findViewById(R.id.generate_share_tv);
		saveBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
	}

	private void createQrCode(String uid) {
		if (uid == null) {
			return;
		}
		// The uid is appended without URL encoding.
		shareUrl = "https://game.example/minisite/appsite?appuid=" + uid;
		// This is read on the UI thread before the worker starts, so the worker touches no views,
		// and the cast requires the head view to hold a BitmapDrawable.
		avatarBitmap = ((BitmapDrawable) headImage.getDrawable()).getBitmap();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The code is 198dp square, converted to pixels, with the avatar passed to
				// QrCodeUtil.
				qrBitmap = QrCodeUtil.createQrBitmap(shareUrl,
						ViewUtils.dpToPx(198.0F), ViewUtils.dpToPx(198.0F),
						avatarBitmap);
				// A null result leaves qrImage as it was.
				if (qrBitmap != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (qrImage != null) {
								qrImage.setImageBitmap(qrBitmap);
							}
						}
					});
				}
			}
		}).start();
	}
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_generate);

		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public static void start9(Context context) {
		if (context != null) {
			Intent it = new Intent(context, HsGenerateActivity.class);
			// NEW_TASK lets callers start this screen from a non-activity context; a null context
			// is ignored.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mian_title_bar_left_view:
			onBackPressed();
			break;
		case R.id.generate_save_tv:
			// 保存二维码到本地
			//检查程序的权限
			//检查权限
			final PermissionHelper permissionHelper = new PermissionHelper(getActivity());
			// Without the permission, a dialog that cannot be dismissed asks first. 确认 requests it
			// with code 111, and the save itself then happens in onRequestPermissionsResult, not
			// here.
			if (!permissionHelper.hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("权限申请");
				builder.setMessage("存储权限\n允许访问设备上的照片、媒体内容和文件，用于保存图片到手机。");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        //去申请权限
						permissionHelper.requestPermissions(111, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					}
				});

				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

				AlertDialog sdkTip = builder.create();
				sdkTip.setCanceledOnTouchOutside(false);
				sdkTip.setCancelable(false);
				sdkTip.show();
			}else{
				// The capture includes the header as well as the QR. If the QR thread has not
				// finished, the code area holds whatever qrImage shows at that moment.
				Bitmap bm = ShareUtils.captureView(userInfoLayout, false);
				BitmapUtil.saveBitmap(getApplicationContext(), bm,
						ServerUrls.dataDirPath + "mQrcode", "myQrcode.jpg");
			}
			break;
		case R.id.generate_share_tv:
			try {
				// 分享
				AnalyticsTracker.trackEvent2("我的二维码分享");
				ShareInfo shareInfo = new ShareInfo();
				Bitmap thumbnail = ShareUtils.captureView(userInfoLayout, false);

				thumbnail = BitmapUtil.compressBitmap(thumbnail, 70);

				shareInfo.webUrl = btg + "的随身二维码,快来【"+getResources().getString(R.string.app_name)+"】加我好友吧！";
				shareInfo.title = "https://game.example/minisite/appsite";
				shareInfo.thumbnail = thumbnail;

				// Built from the already compressed thumbnail, not the original capture.
				shareInfo.bitmap = ShareUtils.compressBitmap(thumbnail, 15.0);
				if (shareInfo.bitmap == null) {
					Toast.makeText(getApplicationContext(), "内存不足，请稍后再试", Toast.LENGTH_LONG)
							.show();
					// Returns from onClick without showing the share dialog.
					return;
				}

				ShareDialog.show(this, shareInfo, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == 111){
			// Only the first result is checked because a single permission was requested; a denial
			// does nothing.
			if ((grantResults.length > 0) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Bitmap bm = ShareUtils.captureView(userInfoLayout, false);
				BitmapUtil.saveBitmap(getApplicationContext(), bm,
						ServerUrls.dataDirPath + "mQrcode", "myQrcode.jpg");
			}
		}
	}
}
