// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk.nos.model;

/** How a server-side thumbnail is cut. */
public class NosThumbParam {
    public enum ThumbType {
        Crop
    }
}
