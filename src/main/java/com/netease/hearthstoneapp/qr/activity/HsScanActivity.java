/*
 * Runs the QR scanner screen: camera decodes arrive in onDecoded and album images in onResult, and
 * both feed handleScanResult, which routes the text. Text after the appuid marker opens a user
 * profile, URLs matching the server-supplied white list open in ScanWebViewActivity, other URLs go
 * through a confirmation dialog, and non-URL text goes to ResultActivity. onCreate binds the
 * views, registers this class as decode listener and result callback, then starts
 * loadBarcodeConfig, whose response fills the banner fields and whiteList. Until that response
 * arrives whiteList is empty, so every non-profile URL gets the warning dialog.
 */
package com.netease.hearthstoneapp.qr.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.text.util.StringUtils2;
import app.config.ServerUrls;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.personalcenter.activity.OthersInfoDetailActivity2;
import com.netease.qrcode.activity.ResultActivity;
import com.netease.qrcode.activity.ScanActivity;

import app.util2.AnalyticsTracker;
import app.util2.TextHelper;
import app.util2.Toaster;
import app.util2.HttpUtils;

import app.account.SessionState;

import app.net.api.UserApi;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍摄二维码扫描
 *
 */
public class HsScanActivity extends ScanActivity implements ScanActivity.DecodeListener, ScanActivity.ResultCallback, View.OnClickListener {
	private TextView infoText;
	/**
	 * Filled from the dimbarcode object of the config response and empty until then; barcodeTitle
	 * and barcodeUrl drive the banner click, while codeUrl only tags an extra analytics event in
	 * onDecoded.
	 */
	private String barcodeTitle = "";
	private String barcodeUrl = "";
	private String codeUrl = "";
	private LinearLayout barcodeLayout;
    private ImageView infoImage;
	/**
	 * Marker for a profile card in a scanned URL; everything after its first occurrence is taken
	 * as the user id passed to OthersInfoDetailActivity2.
	 */
	private static final String appUid = "https://game.example/minisite/appsite?appuid=";

    /**
     * Created in onCreate before loadBarcodeConfig starts, so the response callback can always
     * append to it; read only by isWhiteListed.
     */
    private ArrayList<String> whiteList;

	/**
	 * The NEW_TASK flag lets callers pass a non-activity context such as the application context.
	 */
	public static void start(Context context) {
		if(context != null) {
			Intent intent = new Intent(context, HsScanActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
    /**
     * 打开URL
     */
    private void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
    }

    /**
     * Calls the activity's own onPause before showing the dialog; only the cancel button calls
     * onResume again, while opening the link leaves it paused and hands the URL to whatever app
     * handles ACTION_VIEW.
     */
    private void showLinkWarningDialog(final String url) {
        onPause();
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		// Back and outside touches can't close the dialog, so one of the two buttons always runs
		// and decides whether onResume is called.
		dialog.setCancelable(false);
		dialog.show();
		Window window = dialog.getWindow();
		// Content is set after show(), because AlertDialog installs its own layout when first
		// shown and would otherwise replace this one.
		window.setContentView(R.layout.base_prompt_dialog);
		window.setBackgroundDrawableResource(R.color.transparent);
		TextView title = (TextView) window.findViewById(R.id.mytalent_delete_dialog_title);
		TextView content = (TextView) window.findViewById(R.id.mytalent_delete_dialog_content);

		title.setText("提示");
		content.setText("即将前往页面:" + url + ",链接可能存在安全隐患，是否继续访问？");

		TextView openLink = (TextView) window.findViewById(R.id.mytalent_delete_dialog_confirm);
		openLink.setText("打开链接");
        openLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                openUrl(url);
				dialog.dismiss();
			}
		});

		TextView cancel = (TextView) window.findViewById(R.id.mytalent_delete_dialog_cancel);
		cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                onResume();
				dialog.dismiss();
			}
		});
	}

    private void handleScanResult(String title, String result) {
        try {
            if(StringUtils2.isUrl(result)) {
                if(result.contains(appUid)) {
                    String url = result.substring(result.indexOf(appUid) + appUid.length());
                    if(!StringUtils2.isEmpty(url)) {
                        // 扫描用户信息
                        AnalyticsTracker.trackEvent2("P1_use_个人名片扫到数");
                        OthersInfoDetailActivity2.openUserDetail(HsScanActivity.this, url);
                    } else {
                        Toaster.showText(getApplicationContext(), "该用户信息有误");
                        finish();
                    }
                } else if (isWhiteListed(result)) {
                    ScanWebViewActivity.start(getApplicationContext(), title, result);
                } else {
                    showLinkWarningDialog(result);
                }
            } else {
                // Text that is not a URL is shown as-is in ResultActivity under the result extra.
                Intent intent = new Intent(HsScanActivity.this, ResultActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the banner and white-list config once per onCreate; the failure callback does
     * nothing, leaving the banner fields empty and whiteList empty.
     */
    private void loadBarcodeConfig() {
		HttpUtils.getNoParams(ServerUrls.dimBarcodeUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String str = new String(arg2);
				// Skipped after destroy because the callback touches views of this activity.
				if(!isDestroyedCompatible()) {
					try {
						JSONObject object = new JSONObject(str);
						JSONObject dimBarcodeObject = object.optJSONObject("dimbarcode");
						if (dimBarcodeObject != null) {
							barcodeTitle = dimBarcodeObject.optString("title");
							barcodeUrl = dimBarcodeObject.optString("url");
                            codeUrl = dimBarcodeObject.optString("code_url");
                            String imgUrl = dimBarcodeObject.optString("img_url");
							// Title and image are checked separately, so either can appear without
							// the other.
							if(!TextHelper.isBlank(barcodeTitle)) {
								barcodeLayout.setVisibility(View.VISIBLE);
								infoText.setText(barcodeTitle);
							}
							if(!TextHelper.isBlank(imgUrl)) {
								infoImage.setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage(imgUrl, infoImage, new DisplayImageOptions.Builder().
										cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build());
							}
						}

                        // white_list is read even when dimbarcode is absent; each element is
                        // turned into text with toString, so a number or nested object is stored
                        // in its text form.
                        JSONArray array = object.optJSONArray("white_list");
                        if(array != null) {
                            for(int i = 0; i < array.length(); i++) {
                                String url = array.opt(i).toString();
                                whiteList.add(url);
                            }
                        }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			}
		});
	}

    private boolean isWhiteListed(String url) {
        String host = Uri.parse(url).getHost();
        if(host == null) {
            return false;
        }
        for(String item : whiteList) {
            if(item.contains("://")) {
                String itemHost = Uri.parse(item).getHost();
                if(itemHost != null && host.equalsIgnoreCase(itemHost) && url.startsWith(item)) {
                    return true;
                }
            } else {
                int slash = item.indexOf('/');
                String itemHost = slash >= 0 ? item.substring(0, slash) : item;
                if(!itemHost.isEmpty() && url.contains(item)
                        && (host.equalsIgnoreCase(itemHost)
                        || host.toLowerCase().endsWith("." + itemHost.toLowerCase()))) {
                    return true;
                }
            }
        }
        return false;
    }

	/**
	 * Called with the text decoded from an album image; an empty result means decoding failed, so
	 * the user is asked for a clearer picture.
	 */
	@Override
	public void onResult(String result) {
		if(!StringUtils2.isEmpty(result)) {
            handleScanResult("详情", result);
		} else {
			Toast.makeText(getApplicationContext(), "图片解析失败,请选择清晰的图片", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Camera path: empty strings are dropped silently, every hit is counted, and a hit containing
	 * codeUrl adds a second event before routing.
	 */
	@Override
	public void onDecoded(String str) {
		if(!StringUtils2.isEmpty(str)) {
		    AnalyticsTracker.trackEvent2("P1_use_二维码扫到数");
			if(str.contains(codeUrl)) {
				AnalyticsTracker.trackEvent2("P1_use_活动二维码扫到数");
			}
            handleScanResult("详情", str);
		}
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mian_title_bar_left_view:
                finish();
                break;
            case R.id.scan_activity_layout:
                // The banner click does nothing until the config has supplied a url.
                if(!StringUtils2.isEmpty(barcodeUrl)) {
                    AnalyticsTracker.trackEvent2("P1_click_" + barcodeTitle);
                    ScanWebViewActivity.start(getApplicationContext(), barcodeTitle, barcodeUrl);
                }
                break;
            case R.id.scan_my_qrcode:
                // Showing the user's own code needs login; without it the login screen opens and
                // the method returns before the analytics event.
                if(!SessionState.loginInfo.isLoggedIn()) {
                    UserApi.startLoginActivity();
                    return;
                }
                AnalyticsTracker.trackEvent2("P1_click_我的二维码");
                HsGenerateActivity.start9(getApplicationContext());
                break;
            case R.id.scan_album:
                AnalyticsTracker.trackEvent2("P1_click_相册");
                Intent innerIntent = new Intent();
                innerIntent.setType("image/*");
                innerIntent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 0 is the only one this class starts.
                startActivityForResult(innerIntent, 0);
                break;
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_scan);

		whiteList = new ArrayList<>();
		barcodeLayout = (LinearLayout) findViewById(R.id.scan_activity_layout);
		barcodeLayout.setOnClickListener(this);
		infoText = (TextView) findViewById(R.id.scan_activity_text);
        infoImage = (ImageView) findViewById(R.id.scan_activity_img);

		TextView leftView = (TextView) findViewById(R.id.mian_title_bar_left_view);
		leftView.setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.main_title_bar_title);
		titleView.setText("二维码扫描");
		
		LinearLayout myQRLayout = (LinearLayout) findViewById(R.id.scan_my_qrcode);
		myQRLayout.setOnClickListener(this);
		LinearLayout albumLayout = (LinearLayout) findViewById(R.id.scan_album);
		albumLayout.setOnClickListener(this);

		// initViews belongs to the parent and runs after this class's own views are bound.
		initViews();

		// Listeners are set before loadBarcodeConfig, so scans that arrive before the config still
		// reach handleScanResult.
		setDecodeListener(this);
		setResultCallback(this);

		loadBarcodeConfig();
	}

	@Override
	public void onResume() {
		// Counted on every resume, including the one triggered by the warning dialog's cancel
		// button.
		AnalyticsTracker.trackEvent2("P1_page_扫一扫");
		super.onResume();
	}
}
