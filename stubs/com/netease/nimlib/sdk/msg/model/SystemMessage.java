// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

/** A message from the IM server itself, e.g. a team invitation. */
public class SystemMessage implements Serializable {
    /**
     * The SDK's SystemMessage also carries a type, sender, target and status.
     */
    private static final long serialVersionUID = 1L;
    private final String content;
    private final String attach;

    public SystemMessage(String content, String attach) {
        this.content = content;
        this.attach = attach;
    }

    public String getContent() {
        return content;
    }

    public String getAttach() {
        return attach;
    }
}
