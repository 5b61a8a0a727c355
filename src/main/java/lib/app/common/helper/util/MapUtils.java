/*
 * Returns a new empty TreeMap that iterates in ascending key order; with natural ordering it
 * rejects null keys.
 */
package lib.app.common.helper.util;

import java.util.Map;
import java.util.TreeMap;

public class MapUtils {

    /**
     * 新建按 key 排序的参数表（签名按 key 顺序拼接）
     */
    public static Map<String, String> newMap() {
        return new TreeMap<String, String>();
    }
}
