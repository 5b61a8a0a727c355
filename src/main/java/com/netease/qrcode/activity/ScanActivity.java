/*
 * Runs the camera scan screen. It opens the camera once the preview surface exists, animates a
 * scan line, and lets the user toggle the torch, switch the scan window between a square QR size
 * and a wide barcode size, or decode a picture picked from the gallery. onResume creates the
 * CameraManager and either opens the camera or registers for surface callbacks; onPause stops the
 * decode handler and closes the camera. updateCropRect maps the on-screen window into
 * camera-resolution coordinates, which other code reads, along with the handler and request code,
 * through getters. Picked pictures end in dispatchResult, and the public onDecodeResult either
 * opens a URL or shows ResultActivity unless a listener is set.
 */
package com.netease.qrcode.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.netease.hearthstoneapp.R;
import com.qrcode.core.camera.CameraManager;
import com.qrcode.core.decode.BitmapDecoder;
import com.qrcode.core.decode.CaptureActivityHandler;
import com.qrcode.core.utils.DisplayUtils;
import com.qrcode.core.utils.ImageUtils;
import com.qrcode.core.utils.InactivityTimer;
import com.qrcode.core.utils.StringUtils;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;

import ne.sh.utils.commom.base.NeActivity;

/**
 * 扫描二维码
 */
public class ScanActivity extends NeActivity implements SurfaceHolder.Callback{

	// 请求码
	private int requestCode = 10004;
	// 摄像头开启管理器
	private CameraManager cameraManager;
	// 相机预览
	private SurfaceView previewView;
	// 扫面预览回调
	private CaptureActivityHandler captureHandler;
	// 扫描结果
	private String decodedText;
	// 被扫描图片
	private Bitmap pickedBitmap;
	// 扫描线动画的遮罩
	private ImageView scanMaskView;
	// 相机开启前显示的遮罩
	private ImageView errorMaskView;
	// 扫描预览窗口
	private FrameLayout cropView;
	// 扫描预览窗口的父布局
	private RelativeLayout containerView;
	// 开灯按钮
	private Button lightButton;
	// 切换模式按钮，二维码或者条形码
	private Button modeButton;
	// 选择图片按钮
	private Button selectPicButton;
	
	// 扫描预览窗口大小
	private int qrWidth, qrHeight, barcodeWidth, barcodeHeight;
	// 扫描预览窗口动画的目标缩放比例
	private float scaleX, scaleY;
	
	// 是否开灯
	private boolean lightOn;
	// 是否为条形码
	private boolean barcodeMode;

	/**
	 *  摄像头surface是否创建成功,默认失败
	 *  该变量表示surface，并非摄像头，surfaceCreated和surfaceDestroyed这两个回调事件都会修改该变量
	 */
	private boolean surfaceReady;

	// 预览窗口
	private Rect cropRect;
	
	// 扫描线的动画
	private TranslateAnimation scanLineAnimation;
	
	/**
	 * Told of each result through onActivity, and of lifecycle changes through onPause and
	 * onResume.
	 */
	private InactivityTimer inactivityTimer;
	/**
	 * When set, results from picked pictures go only to this callback instead of ResultActivity or
	 * the failure toast.
	 */
	private ResultCallback resultCallback;
	/**
	 * When set, results passed to onDecodeResult go only to this listener.
	 */
	private DecodeListener decodeListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inactivityTimer = new InactivityTimer(this);

		// Window sizes are converted from dp to pixels: the QR window is 278 by 278 dp and the
		// barcode window is 280 by 140 dp; animateCropSize scales between them.
		qrWidth = DisplayUtils.dip2px(this, 278);
		qrHeight = DisplayUtils.dip2px(this, 278);
		barcodeWidth = DisplayUtils.dip2px(this, 280);
		barcodeHeight = DisplayUtils.dip2px(this, 140);
	}

	// 查找布局文件
	protected void initViews() {

		previewView = (SurfaceView) findViewById(R.id.capture_preview);
		errorMaskView = (ImageView) findViewById(R.id.capture_error_mask);
		scanMaskView = (ImageView) findViewById(R.id.capture_scan_mask);
		cropView = (FrameLayout) findViewById(R.id.capture_crop_view);
		containerView = (RelativeLayout) findViewById(R.id.capture_container);
		setupButtons();
	}

	// 设置按钮的点击事件
	private void setupButtons() {

		lightButton = (Button) findViewById(R.id.capture_light_btn);
		modeButton = (Button) findViewById(R.id.switch_mode_btn);
		selectPicButton = (Button) findViewById(R.id.btn_select_pic);

		lightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// lightOn tracks the torch state, and the label names the action the next tap will
				// take.
				if (lightOn) {
					lightButton.setText("开灯");
					cameraManager.setTorch(false);
					lightButton.setSelected(false);
				} else {
					lightButton.setText("关灯");
					cameraManager.setTorch(true);
					lightButton.setSelected(true);
				}
				lightOn = !lightOn;
			}
		});
		modeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// barcodeMode is true while the wide window is shown, so a tap then animates back
				// to the QR size and labels the button with the other mode; the flag flips after
				// the animation starts.
				if (barcodeMode) {
					modeButton.setText("条形码");
					animateCropSize(true);
				} else {
					modeButton.setText("二维码");
					animateCropSize(false);
				}
				barcodeMode = !barcodeMode;
			}
		});
		selectPicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// onActivityResult does not check request code 0; any OK result is scanned.
				startActivityForResult(intent, 0);
			}
		});

	}

	/**
	 * 打开相机
	 *
	 * @param surfaceHolder
	 */
	private void openCamera(SurfaceHolder surfaceHolder) {
		// Returns early without a holder or when the camera is already open, since surfaceCreated,
		// surfaceChanged and onResume can each reach here for the same surface.
		if (surfaceHolder == null) {
			return;
		}
		if (cameraManager.isOpen()) {
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			// The handler survives repeated calls and is cleared only in onPause, so it is rebuilt
			// once per resume.
			if (captureHandler == null) {
				captureHandler = new CaptureActivityHandler(this, cameraManager);
			}

			onCameraStarted();

		} catch (Exception e) {
			// Any failure opening the driver, such as denied camera permission, skips
			// onCameraStarted, so the error mask stays as it was and only a toast appears.
			Toast.makeText(getApplicationContext(),
					"相机开启失败，请设置权限后重试。", Toast.LENGTH_SHORT).show();
		}
	}

	// 摄像头开启后回调
	private void onCameraStarted() {
		// The crop rect is computed from the current layout before the mask is hidden and the scan
		// line starts.
		updateCropRect();
		errorMaskView.setVisibility(View.GONE);
		startScanAnimation();
	}

	// 设置扫描线的动画
	private void startScanAnimation() {
		/**
		 * TranslateAnimation (int fromXType, float fromXValue, int toXType,
		 * float toXValue, int fromYType, float fromYValue, int toYType, float
		 * toYValue)
		 */
		scanLineAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.90f);
		// The line moves from the top to 90% of the parent's height every 2 seconds, repeats
		// without end (-1), and restarts from the top instead of reversing.
		scanLineAnimation.setDuration(2000);
		scanLineAnimation.setRepeatCount(-1);
		scanLineAnimation.setRepeatMode(Animation.RESTART);

		scanMaskView.startAnimation(scanLineAnimation);
	}

	// 动画形式改变扫描预览窗口
	private void animateCropSize(final boolean toQr) {
		if (toQr) {
			// Scales are relative to the current window: barcode 280x140 dp to QR 278x278 dp gives
			// about 0.993 wide and 1.986 tall, and the reverse gives about 1.007 and 0.504.
			scaleX = (float) qrWidth / barcodeWidth;
			scaleY = (float) qrHeight / barcodeHeight;
		} else {
			scaleX = (float) barcodeWidth / qrWidth;
			scaleY = (float) barcodeHeight / qrHeight;
		}

		// Both factors animate from 1.0 to their targets over the default duration; each frame
		// sets the crop view's size to the starting window size times the current factors.
		ValueAnimator oa = ValueAnimator.ofPropertyValuesHolder(
				PropertyValuesHolder.ofFloat("width", 1.0f, scaleX),
				PropertyValuesHolder.ofFloat("height", 1.0f, scaleY));
		oa.start();
		oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float wf = (Float) animation.getAnimatedValue("width");
				Float hf = (Float) animation.getAnimatedValue("height");

				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cropView
						.getLayoutParams();
				if (toQr) {
					lp.width = (int) (barcodeWidth * wf);
					lp.height = (int) (barcodeHeight * hf);
				} else {
					lp.width = (int) (qrWidth * wf);
					lp.height = (int) (qrHeight * hf);
				}
				cropView.setLayoutParams(lp);
				// Only the frame where both factors equal their targets recomputes the crop rect
				// and sets the request code to 10004 for QR or 10005 for barcode.
				if (wf == scaleX && hf == scaleY) {
					updateCropRect();
					setRequestCode(toQr ? 10004 : 10005);
				}
			}
		});

	}

	/**
	 * 活动返回的处理函数（通过intent返回的）
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result, whatever its request code, is treated as a picked picture.
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			scanPickedImage(uri);
		}
	}

	/**
	 * 扫描选取的图片
	 */
	private void scanPickedImage(Uri uri) {

		try {
			// Same two-pass decode: bounds first, then pixels downsampled toward 300 by 300 dp,
			// with the stream opened again because the first pass consumes it.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory
					.decodeStream(getContentResolver().openInputStream(uri),
							null, opts);

			opts.inSampleSize = ImageUtils
					.calculateInSampleSize(opts,
							DisplayUtils.dip2px(getApplicationContext(), 300) ,
							DisplayUtils.dip2px(getApplicationContext(), 300));
			opts.inJustDecodeBounds = false;

			pickedBitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri), null, opts);
			
			// Decoding runs on a worker thread, and the result goes to dispatchResult on the UI
			// thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					decodedText = new BitmapDecoder(10003)
							.decode(pickedBitmap);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dispatchResult(decodedText);
						}
					});
				}
			}).start();
		} catch (Exception e) {
			// Failures opening or decoding the picture are only logged, and no toast is shown.
			e.printStackTrace();
		}
	}

	/**
	 * 解析结果的配置与处理
	 *
	 * @param text
	 */
	private void dispatchResult(String text) {
		// The inactivity timer is reset on every result, found or not.
		inactivityTimer.onActivity();
		// A set ResultCallback receives the text as is, even when empty, and replaces both the
		// result page and the failure toast.
		if (resultCallback != null) {
			resultCallback.onResult(text);
		} else {
			if (!StringUtils.isEmpty(text)) {
				Intent intent = new Intent(ScanActivity.this,ResultActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("result", text);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Toast.makeText(getApplicationContext(), "图片解析失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * surface创建
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag lets only the first creation open the camera; surfaceChanged still calls
		// openCamera, which returns if the camera is already open.
		if (!surfaceReady) {
			surfaceReady = true;
			openCamera(holder);
		}
	}

	/**
	 * surface状态改变
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		openCamera(holder);
	}

	/**
	 * surface销毁
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that onResume registers and waits for a new surface instead of opening the
		// camera on a destroyed one.
		surfaceReady = false;
	}

	@Override
	protected void onPause() {
		// The decode handler stops before the driver closes, and clearing it makes openCamera
		// build a fresh one on resume.
		if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;// captureHandler置为空
		}
		inactivityTimer.onPause();
		cameraManager.closeDriver();// 关闭摄像头

		if (!surfaceReady) {
			// With a live surface, this activity stays registered, and onResume opens the camera
			// directly instead of adding the callback again.
			previewView.getHolder().removeCallback(this);// surface未创建时移除回调
		}

		if (scanLineAnimation != null && scanLineAnimation.hasStarted()) {
			scanLineAnimation.cancel();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		//摄像头管理器为空时创建
		if (cameraManager == null) {
			// Created on the first resume and reused after that.
			cameraManager = new CameraManager(getApplicationContext());
		}

		//界面重新恢复可见时,如果surface已创建那么直接开启camera,否则增加回调等待surface创建
		if (surfaceReady) {
			openCamera(previewView.getHolder());
		} else {
			previewView.getHolder().addCallback(this);
		}

		inactivityTimer.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the picked picture's pixels; the isRecycled check avoids recycling twice.
		if (pickedBitmap != null && !pickedBitmap.isRecycled()) {
			pickedBitmap.recycle();
			pickedBitmap = null;
		}
	}


	//识别结果唯一有交互的地方,调用此方法
	//逻辑为:
	// 	①若没有设置监听器则打开网页链接或跳转到扫描结果页面
	// 	②若设定了监听器则只执行监听器的回调
	public void onDecodeResult(String decodedText, Bundle bundle) {
		// 扫描完成，通知计时器
		inactivityTimer.onActivity();
		// A set DecodeListener takes the text and bypasses both the browser and the result page.
		if(decodeListener != null){
			decodeListener.onDecoded(decodedText);
		}else{
			// 若是url，则打开网页链接
			if (!StringUtils.isEmpty(decodedText) && StringUtils.isUrl(decodedText)) {
				// Text that StringUtils.isUrl accepts is opened through ACTION_VIEW; all other
				// text goes to ResultActivity under the key result.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(decodedText));
				startActivity(i);
			} else {
				// 跳转到扫描结果页面
				Intent intent = new Intent(ScanActivity.this,ResultActivity.class);
				// The caller's bundle is reused and gains the result key, so any extras it already
				// holds go along too.
				bundle.putString("result", decodedText);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	/**
	 * Null before the camera first opens and after each onPause.
	 */
	public Handler getCaptureHandler() {
		return captureHandler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}


	/**
	 *  更新扫描区域
	 */
	public void updateCropRect() {
		// 相机分辨率的宽高对调使用
		int cameraWidth = cameraManager.getCameraResolution().y;
		int cameraHeight = cameraManager.getCameraResolution().x;
		int containerWidth = containerView.getWidth(); //父布局宽度
		int containerHeight = containerView.getHeight(); //父布局高度
		int cropWidth = cropView.getWidth();//扫描框宽度
		int cropHeight = cropView.getHeight();//扫描框高度

		//扫描框在窗口中的位置，换算到相机分辨率
		int[] location = new int[2];
		cropView.getLocationInWindow(location);
		// The crop view's window position and size are scaled by the ratio of camera size to
		// container size. Example: container 1080 wide, camera width (resolution y) 720, crop at x
		// 200 and 600 wide gives x = 200*720/1080 = 133 and width = 600*720/1080 = 400, with
		// integer division truncating.
		int x = location[0] * cameraWidth / containerWidth;
		int y = location[1] * cameraHeight / containerHeight;

		//扫描框尺寸，换算到相机分辨率
		int width = cropWidth * cameraWidth / containerWidth;
		int height = cropHeight * cameraHeight / containerHeight;

		// The Rect takes left x, top y, right x+width and bottom y+height.
		setCropRect(new Rect(x, y, width + x, height + y));
	}

	public void setResultCallback(ResultCallback resultCallback) {
		this.resultCallback = resultCallback;
	}

	public interface ResultCallback {
		void onResult(String result);
	}

	public void setCropRect(Rect cropRect) {
		this.cropRect = cropRect;
	}

	public Rect getCropRect() {
		return cropRect;
	}

	public void setRequestCode(int requestCode) {
		// Set to 10004 or 10005 when the window animation ends, and starts at 10004.
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void setDecodeListener(DecodeListener decodeListener) {
		this.decodeListener = decodeListener;
	}

	public interface DecodeListener{
		void onDecoded(String result);
	}
}
