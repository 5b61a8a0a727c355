// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk.msg.constant;

/** Whether a message was sent by this client (Out) or received (In). */
public enum MsgDirectionEnum {
    Out, In
}
