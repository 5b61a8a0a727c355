// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONObject;

/**
 * A file carried by a message. path / thumbPath are local files (empty until downloaded on the
 * receiving side); url names the copy kept by the server.
 */
public class FileAttachment implements MsgAttachment {
    private static final long serialVersionUID = 1L;
    private String path;
    private String thumbPath;
    private String url;
    private final String fileName;
    private final String extension;
    private final long size;

    public FileAttachment(String path, String fileName, String extension, long size) {
        this.path = path;
        this.fileName = fileName;
        this.extension = extension;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The display name without its extension. */
    public String getFileName() {
        return fileName;
    }

    /** The extension without the dot, e.g. "jpg"; may be empty. */
    public String getExtension() {
        return extension;
    }

    public long getSize() {
        return size;
    }

    @Override
    public String toJson(boolean send) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", fileName);
            json.put("ext", extension);
            json.put("size", size);
            json.put("url", url);
            if (!send) {
                json.put("path", path);
                json.put("thumbPath", thumbPath);
            }
        } catch (Exception ignored) {
        }
        return json.toString();
    }
}
