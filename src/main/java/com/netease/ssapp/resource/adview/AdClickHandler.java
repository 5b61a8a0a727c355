/*
 * Turns a tap on carousel entry position into a broadcast. It reads the entry's type string from
 * data.types, then finds the matching record in data.items by counting only the earlier entries
 * whose type is in ITEM_TYPES. It copies type-specific fields from that record into Intent extras
 * and sends the intent, with action AdViewNames.touchViewName, through the given activity.
 */
package com.netease.ssapp.resource.adview;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 轮播图/广告点击：把第 position 项按类型打成 AdViewNames.touchViewName 广播，
 * 由 AdReceiverManager 打开对应的页面
 */
public class AdClickHandler {

    /** HomePageData 解析时会放进 items 的类型，其他类型只占 types 的位置 */
    private static final List<String> ITEM_TYPES = Arrays.asList(
            "1", "2", "3", "4", "5", "7", "8", "9", "10", "11", "12", "13", "14", "9999");

    /**
     * Returns without sending anything in four cases: the activity or data is null, the position
     * is outside types, the type is not in ITEM_TYPES, or items has no record at the computed
     * index.
     */
    public static void handleClick(FragmentActivity activity, int position, HomePageData data) {
        if (activity == null || data == null || position < 0 || position >= data.types.size()) {
            return;
        }
        String type = data.types.get(position);
        if (!ITEM_TYPES.contains(type)) {
            return;
        }
        // types and items line up only over item types. For example, types ["1","6","3"] with
        // position 2 gives itemIndex 1, because the "6" at index 1 has no record in items.
        int itemIndex = 0;
        for (int i = 0; i < position; i++) {
            if (ITEM_TYPES.contains(data.types.get(i))) {
                itemIndex++;
            }
        }
        // Guards against items being shorter than the number of item-type entries in types.
        if (itemIndex >= data.items.size()) {
            return;
        }
        HashMap<String, String> item = data.items.get(itemIndex);
        Intent intent = new Intent(AdViewNames.touchViewName);
        // parseInt cannot throw here, since every value in ITEM_TYPES is a plain decimal integer.
        intent.putExtra("type", Integer.parseInt(type));
        // Types 4, 5, 8, 9, 10 and 11 match no branch below and carry only the type extra. A key
        // missing from item puts a null extra.
        if ("1".equals(type)) {
            intent.putExtra("url", item.get("url"));
            intent.putExtra("title_news", item.get("title"));
        } else if ("2".equals(type)) {
            intent.putExtra("url_forum", item.get("url"));
            intent.putExtra("title_forum", item.get("title"));
        } else if ("3".equals(type)) {
            intent.putExtra("title_vedio", item.get("title"));
            intent.putExtra("id_vedio", item.get("id"));
            intent.putExtra("publishTime", item.get("publishTime"));
            intent.putExtra("videoUrl", item.get("videoUrl"));
            intent.putExtra("description", item.get("description"));
            intent.putExtra("thumbnailUrl", item.get("thumbnailUrl"));
            intent.putExtra("label", item.get("label"));
            intent.putExtra("columnAlias", item.get("columnAlias"));
            intent.putExtra("publisher", item.get("publisher"));
            intent.putExtra("videoLength", item.get("videoLength"));
            intent.putExtra("videoUrl_middle", item.get("highVideoUrl"));
            intent.putExtra("videoUrl_high", item.get("superVideoUrl"));
            intent.putExtra("shareUrl", item.get("shareUrl"));
            intent.putExtra("keywords", item.get("keywords"));
        } else if ("7".equals(type)) {
            intent.putExtra("videoId", item.get("id"));
        } else if ("12".equals(type)) {
            intent.putExtra("flag_id", item.get("flag_id"));
            intent.putExtra("dateid", item.get("dateid"));
        } else if ("13".equals(type)) {
            intent.putExtra("flag_id", item.get("flag_id"));
        } else if ("14".equals(type)) {
            intent.putExtra("article_videoId", item.get("id"));
        } else if ("9999".equals(type)) {
            intent.putExtra("_id_live", item.get("id"));
            intent.putExtra("title_live", item.get("title"));
        }
        activity.sendBroadcast(intent);
    }
}
