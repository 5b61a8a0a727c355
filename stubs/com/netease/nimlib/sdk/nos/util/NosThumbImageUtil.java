// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk.nos.util;

import com.netease.nimlib.sdk.nos.model.NosThumbParam;

/** Builds the address of a server-side thumbnail of a stored picture. */
public class NosThumbImageUtil {
    public static String makeImageThumbUrl(String url, NosThumbParam.ThumbType type, int width, int height) {
        if (url == null) {
            return null;
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + "thumbnail=" + width + "x" + height
                + (type == NosThumbParam.ThumbType.Crop ? "z" : "");
    }
}
