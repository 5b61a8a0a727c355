// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk.msg.attachment;

/** The picture of an image message. */
public class ImageAttachment extends FileAttachment {
    private static final long serialVersionUID = 1L;

    public ImageAttachment(String path, String fileName, String extension, long size) {
        super(path, fileName, extension, size);
    }
}
