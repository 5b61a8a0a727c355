// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk;

/** Online status of the IM client. */
public enum StatusCode {
    UNLOGIN, LOGINED, KICKOUT, PWD_ERROR
}
