/*
 * Encodes bytes as single-line Base64 that uses - and _ instead of + and /, so the result fits
 * into a URL.
 */
package lib.app.base.common.util;

import android.util.Base64;

public class ByteCodec {

    /**
     * 字节编码为可放进 URL 的 Base64 字符串
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
