/*
 * Shows a screenshot passed by file path and opens a share panel for it. onCreate builds one
 * ShareInfo from the intent extras, and every share reuses it. Each channel callback feeds track,
 * which reports the configured event name with the channel label substituted. Saving, preview and
 * copy-link report nothing.
 */
package com.netease.hearthstoneapp.bigdata.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdatashare.BigDataShareDialog;

import app.share.model.ShareInfo;
import app.util2.AnalyticsTracker;
import ne.sh.utils.commom.base.NeActivity;
import share.callback.ShareMenuListener;
import share.sdk.base.ui.dialog.ShareDialog;
import share.util.ShareUtils;

/**
 * 大数据/PK 截图分享页：显示截图（path），分享文字 shareContent、链接 shareUrl；
 * name 为标题；statistics_event_name 为统计事件名，其中 %D 换成分享渠道名。
 */
public class BigDateShareActivity extends NeActivity implements View.OnClickListener {
	private ShareInfo shareInfo;
	private String eventName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.big_data_share);
		// 截图已送到分享页，成就弹窗可以再次分享
		BigDataShareDialog.canShare = true;

		String path = getIntent().getStringExtra("path");
		String name = getIntent().getStringExtra("name");
		eventName = getIntent().getStringExtra("statistics_event_name");

		TextView title = (TextView) findViewById(R.id.main_title_bar_title);
		title.setText(name != null ? name : "分享");
		findViewById(R.id.mian_title_bar_left_view).setOnClickListener(this);
		findViewById(R.id.big_data_share_button).setOnClickListener(this);

		// A null path, or a file that BitmapFactory can't decode, leaves a null bitmap. The image
		// view is then empty and no compressed copy is made.
		Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
		((ImageView) findViewById(R.id.big_data_share_image)).setImageBitmap(bitmap);

		shareInfo = new ShareInfo();
		// The same shareContent extra serves as both the title and the description.
		shareInfo.title = getIntent().getStringExtra("shareContent");
		shareInfo.description = getIntent().getStringExtra("shareContent");
		shareInfo.webUrl = getIntent().getStringExtra("shareUrl");
		shareInfo.imagePath = path;
		shareInfo.thumbnail = bitmap;
		// The thumbnail keeps the full decoded bitmap, while bitmap holds a compressed copy; both
		// are null when decoding failed.
		shareInfo.bitmap = bitmap == null ? null : ShareUtils.compressBitmap(bitmap, 15.0);
	}

	private void track(String platform) {
		// Without a statistics_event_name extra nothing is reported. Otherwise every "%D" in the
		// name becomes the channel label: for example, "share_%D" with "QQ" gives "share_QQ".
		if (eventName != null) {
			AnalyticsTracker.trackEvent2(eventName.replace("%D", platform));
		}
	}

	private void openSharePanel() {
		ShareDialog.show(this, shareInfo, null, new ShareMenuListener() {
			@Override
			public void onWechatFriend() {
				track("微信好友");
			}

			@Override
			public void onWechatCircle() {
				track("微信朋友圈");
			}

			@Override
			public void onYixinFriend() {
				track("易信好友");
			}

			@Override
			public void onYixinCircle() {
				track("易信朋友圈");
			}

			@Override
			public void onWeiboShare() {
				track("微博");
			}

			@Override
			public void onEmailShare() {
				track("邮件");
			}

			@Override
			public void onQqFriend() {
				track("QQ");
			}

			@Override
			public void onQzoneShare() {
				track("QQ空间");
			}

			@Override
			public void onSmsShare() {
				track("短信");
			}

			@Override
			public void onTiebaShare() {
				track("百度贴吧");
			}

			@Override
			public void onNgaShare() {
				track("NGA");
			}

			@Override
			public void onSaveImage() {
			}

			@Override
			public void onPreview() {
			}

			@Override
			public void onCopyLink() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The back button closes the page; the share button opens a fresh panel on each tap.
		if (v.getId() == R.id.mian_title_bar_left_view) {
			finish();
		} else if (v.getId() == R.id.big_data_share_button) {
			openSharePanel();
		}
	}
}
