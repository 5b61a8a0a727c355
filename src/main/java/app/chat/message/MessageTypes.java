/*
 * Holds a shared static list of message types; initMessageTypes appends text, notification, custom
 * and image.
 */
package app.chat.message;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.util.ArrayList;

public class MessageTypes {

    public static ArrayList<MsgTypeEnum> messageTypes = new ArrayList<>();

    /**
     * Each call appends again, so two calls list every type twice.
     */
    public static void initMessageTypes(){
        messageTypes.add(MsgTypeEnum.text);
        messageTypes.add(MsgTypeEnum.notification);
        messageTypes.add(MsgTypeEnum.custom);
        messageTypes.add(MsgTypeEnum.image);
    }
}
