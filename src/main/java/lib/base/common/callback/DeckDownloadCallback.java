/*
 * Result signal with no payload: onSuccess when the request worked, onFailure otherwise.
 */
package lib.base.common.callback;

/**
 * 打开内容（套牌、视频、文章）前的网络请求结果
 */
public interface DeckDownloadCallback {
    void onSuccess();

    void onFailure();
}
