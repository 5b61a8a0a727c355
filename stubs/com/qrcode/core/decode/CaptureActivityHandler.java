// Stand-in for the QR library's capture handler: a main-thread Handler that decodes the camera's
// preview frames on its own thread, inside the activity's crop rect (camera-resolution coordinates,
// portrait, scaled to the frame), with the formats the activity's request code picks. The first
// text found goes to activity.onDecodeResult(text, new Bundle()) on the main thread, and decoding
// stops; quitSynchronously stops it before the camera closes.
package com.qrcode.core.decode;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.qrcode.activity.ScanActivity;
import com.qrcode.core.camera.CameraManager;

public class CaptureActivityHandler extends Handler {
	private static final int DECODE_SUCCEEDED = 1;
	private static final long FRAME_INTERVAL_MS = 100;
	private final ScanActivity activity;
	private final CameraManager cameraManager;
	private final Thread decodeThread;
	private volatile boolean running = true;

	public CaptureActivityHandler(ScanActivity activity, CameraManager cameraManager) {
		super(Looper.getMainLooper());
		this.activity = activity;
		this.cameraManager = cameraManager;
		decodeThread = new Thread(new Runnable() {
			public void run() { decodeLoop(); }
		}, "qrcode-decode");
		decodeThread.start();
	}

	private void decodeLoop() {
		BitmapDecoder decoder = new BitmapDecoder(activity.getRequestCode());
		while (running) {
			Bitmap frame = cameraManager.takeFrame();
			String text = frame == null ? null : decoder.decode(frame, toFrame(activity.getCropRect(), frame));
			if (text != null && running) {
				running = false;
				obtainMessage(DECODE_SUCCEEDED, text).sendToTarget();
				return;
			}
			try {
				Thread.sleep(FRAME_INTERVAL_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** The crop rect, given in portrait camera-resolution coordinates, in the frame's pixels. */
	private Rect toFrame(Rect crop, Bitmap frame) {
		if (crop == null) return null;
		Point res = cameraManager.getCameraResolution();
		float sx = frame.getWidth() / (float) res.y, sy = frame.getHeight() / (float) res.x;
		return new Rect((int) (crop.left * sx), (int) (crop.top * sy), (int) Math.ceil(crop.right * sx), (int) Math.ceil(crop.bottom * sy));
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == DECODE_SUCCEEDED) activity.onDecodeResult((String) msg.obj, new Bundle());
	}

	public void quitSynchronously() {
		running = false;
		decodeThread.interrupt();
		try {
			decodeThread.join(500);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(DECODE_SUCCEEDED);
	}
}
