/*
 * Keeps the per-request id cap for batched user lookups in both PrefStore and
 * RequestConfig.maxRequestNum; loading falls back to 50 when the stored value is "-1" or not
 * positive.
 */
package app.messaging;

import app.request.RequestConfig;
import app.util2.PrefStore;

/**
 * 批量请求配置。
 * 保存/加载后端下发的 maxRequestNum。
 */
public class RequestLimit {

    /** 从本地存储加载 maxRequestNum；存储值为 "-1" 时默认 50。 */
    public static int loadMaxRequestNum() {
        int num;
        String saved = PrefStore.getString("maxRequestNum");
        if (saved.equals("-1")) {
            num = 50;
        } else {
            num = Integer.parseInt(PrefStore.getString("maxRequestNum"));
            if (num <= 0) {
                num = 50;
            }
        }
        // Each load also refreshes the shared static, so RequestConfig readers see the last loaded
        // value.
        RequestConfig.maxRequestNum = num;
        return num;
    }

    /** 保存后端下发的 maxnum 并写入本地存储。 */
    public static void saveMaxRequestNum(int maxnum) {
        RequestConfig.maxRequestNum = maxnum;
        PrefStore.putString("maxRequestNum",
                RequestConfig.maxRequestNum + "");
    }
}
