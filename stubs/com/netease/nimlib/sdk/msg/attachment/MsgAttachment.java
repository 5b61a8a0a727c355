// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/** Content of a message beyond its text: files, notifications or the app's own custom data. */
public interface MsgAttachment extends Serializable {
    String toJson(boolean send);
}
