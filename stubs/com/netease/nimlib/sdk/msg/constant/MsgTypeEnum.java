// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk.msg.constant;

/** Kind of message content. */
public enum MsgTypeEnum {
    text, image, notification, custom
}
