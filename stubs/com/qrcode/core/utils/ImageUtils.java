// Stand-in for the QR library's image helper: the largest power-of-two sample size that keeps both
// sides at least the requested size.
package com.qrcode.core.utils;

import android.graphics.BitmapFactory;

public class ImageUtils {
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int sample = 1;
		int halfW = options.outWidth / 2, halfH = options.outHeight / 2;
		while (reqWidth > 0 && reqHeight > 0 && halfW / sample >= reqWidth && halfH / sample >= reqHeight) sample *= 2;
		return sample;
	}
}
