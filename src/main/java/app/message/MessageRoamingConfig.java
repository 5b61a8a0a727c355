/*
 * Turns message roaming on or off for one IM message, creating a CustomMessageConfig when none is
 * set and writing it back with setConfig.
 */
package app.message;

import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 消息漫游设置
 */
public class MessageRoamingConfig {

    public void setRoamingEnabled(IMMessage message, boolean enabled) {
        CustomMessageConfig config = message.getConfig();
        if (config == null) {
            config = new CustomMessageConfig();
        }
        config.enableRoaming = enabled;
        message.setConfig(config);
    }
}
