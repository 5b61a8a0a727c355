// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk.msg.constant;

/** Transfer state of a message's attachment file. */
public enum AttachStatusEnum {
    def, transferring, transferred, fail
}
