// Stand-in for the QR library's camera manager (a device, no real camera). A run or test sets what
// the camera sees with CameraManager.setScene(bitmap) (portrait, any size; null = nothing); while the
// driver is open, takeFrame() hands that picture to the decoder. The resolution is a 1920x1080
// landscape sensor, as phones report it (callers swap x and y for portrait).
package com.qrcode.core.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraManager {
	private static volatile Bitmap scene;
	private final Point resolution = new Point(1920, 1080);
	private volatile boolean open, torch;

	public CameraManager(Context context) {}

	public static void setScene(Bitmap picture) { scene = picture; }

	public boolean isOpen() { return open; }

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (holder == null) throw new IOException("no preview surface");
		open = true;
	}

	public void closeDriver() {
		open = false;
		torch = false;
	}

	public void setTorch(boolean on) { if (open) torch = on; }

	public boolean isTorchOn() { return torch; }

	public Point getCameraResolution() { return new Point(resolution); }

	/** The current preview frame (what the camera sees), or null when closed or seeing nothing. */
	public Bitmap takeFrame() { return open ? scene : null; }
}
