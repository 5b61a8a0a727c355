/*
 * Callbacks a message list uses to report that it shows content, is empty or failed.
 */
package app.chat.callback;

/**
 * 消息列表的显示状态
 */
public interface ContactListView {
    void onContentShown();

    void onEmpty();

    void onError();
}
