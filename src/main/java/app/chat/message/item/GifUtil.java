/*
 * True only when the message's remote extension map exists and maps the key isGif to the string
 * gif; every other case returns false.
 */
package app.chat.message.item;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class GifUtil {

    public static boolean isGifMessage(IMMessage message) {
        return message.getRemoteExtension() != null
                && message.getRemoteExtension().containsKey("isGif") && message.getRemoteExtension() .get("isGif") != null
                && message.getRemoteExtension().get("isGif").equals("gif");
    }

}
