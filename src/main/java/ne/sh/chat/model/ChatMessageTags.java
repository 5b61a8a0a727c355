/*
 * Holds one shared tag string, so the code that sets the tag and the code that reads it compare
 * the same value.
 */
package ne.sh.chat.model;

/**
 * 消息推送标记：带此标记的本地提示消息按原文显示
 */
public class ChatMessageTags {
    public static final String PLAIN_NOTICE_TAG = "plain_notice";
}
