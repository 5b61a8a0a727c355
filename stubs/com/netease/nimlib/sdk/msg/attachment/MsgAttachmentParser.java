// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/** Rebuilds a custom attachment from its JSON. */
public interface MsgAttachmentParser extends Serializable {
    MsgAttachment parse(String json);
}
