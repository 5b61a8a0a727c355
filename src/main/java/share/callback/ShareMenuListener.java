/*
 * Callbacks that tell a caller which share-sheet entry was tapped, for example for statistics.
 * There is one no-argument method per entry, and ShareItemClickListener calls the matching one
 * when that item is clicked.
 */
package share.callback;

/**
 * 分享面板里各个入口被点击时的回调（用于统计等）
 */
public interface ShareMenuListener {
    void onWechatFriend();

    void onWechatCircle();

    void onYixinFriend();

    void onYixinCircle();

    void onWeiboShare();

    void onEmailShare();

    void onQqFriend();

    void onQzoneShare();

    void onSmsShare();

    void onTiebaShare();

    void onNgaShare();

    void onSaveImage();

    void onPreview();

    void onCopyLink();
}
