/*
 * Holds one share-panel cell: label, icon and channel type. The constructor leaves the type at 0
 * until setType is called.
 */
package app.share.ui;

import android.graphics.Bitmap;

/**
 * 分享面板里的一格：文字、图标、分享渠道类型
 */
public class ShareItem {
    private String text;
    private Bitmap bitmap;
    private int type;

    public ShareItem(String text, Bitmap bitmap) {
        this.text = text;
        this.bitmap = bitmap;
    }

    public String getText() {
        return text;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
