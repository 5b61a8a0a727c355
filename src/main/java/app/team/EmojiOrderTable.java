/*
 * Loads parallel asset files into alias-to-text lookup tables and answers lookups against them.
 * load must run first: before it, both lookup methods return false or null. Line i of
 * order_chinese.txt and order_english.txt each list aliases for entry i, and line i of
 * order_content_in.txt and order_content_out.txt hold that entry's incoming and outgoing text.
 * Each alias gets its own one-entry map, so lookups scan the lists in insertion order and the
 * first match wins.
 */
package app.team;

import android.content.Context;

import app.chat.emoji.AssetUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Order text lookup tables loaded from assets
 */

public class EmojiOrderTable {

    /**
     * Both lists grow in step, so index k in each holds the same alias, mapped to in text or out
     * text respectively.
     */
    public static ArrayList<HashMap<String, String>> inContentMaps;
    public static ArrayList<HashMap<String, String>> outContentMaps;

    /**
     * Replaces both tables on each call. The four files must have matching line counts; a shorter
     * English, in or out file throws IndexOutOfBoundsException partway through.
     */
    public static void load(Context context){
        inContentMaps = new ArrayList<>();
        outContentMaps = new ArrayList<>();

        ArrayList<String> inOrders = AssetUtils.readAssetLines(context, "order_content_in.txt");
        ArrayList<String> outOrders = AssetUtils.readAssetLines(context, "order_content_out.txt");
        ArrayList<String> chineseOrder = AssetUtils.readAssetLines(context, "order_chinese.txt");
        ArrayList<String> englishOrder = AssetUtils.readAssetLines(context, "order_english.txt");

        for(int i = 0; i < chineseOrder.size(); i++){
            String content = chineseOrder.get(i);
            // Chinese aliases are split on the full-width semicolon, English ones on the ASCII
            // semicolon; for example a line "A；B" yields two aliases, both mapped to line i's
            // texts.
            String[] chineseArray = content.split("；");
            String englishContent = englishOrder.get(i);
            String[] englishArray = englishContent.split(";");

            for(int j = 0; j < chineseArray.length; j++){
                HashMap<String, String> inMap = new HashMap<String, String>();
                HashMap<String, String> outMap = new HashMap<String, String>();
                // Keys are trimmed, so a lookup element must match the alias without surrounding
                // spaces.
                inMap.put(chineseArray[j].toString().trim(), inOrders.get(i));
                outMap.put(chineseArray[j].toString().trim(), outOrders.get(i));
                inContentMaps.add(inMap);
                outContentMaps.add(outMap);
            }

            for(int j = 0; j < englishArray.length; j++){
                HashMap<String, String> inMap = new HashMap<String, String>();
                HashMap<String, String> outMap = new HashMap<String, String>();
                inMap.put(englishArray[j].toString().trim(), inOrders.get(i));
                outMap.put(englishArray[j].toString().trim(), outOrders.get(i));
                inContentMaps.add(inMap);
                outContentMaps.add(outMap);
            }
        }
    }

    public static boolean contains(String element, boolean in){
        // Rejects a null element and any element that does not start with "/", so only
        // slash-prefixed aliases can ever match.
        if(in && inContentMaps == null || (inContentMaps != null && inContentMaps.size() <= 0) || (element == null || (element != null && element.indexOf("/") != 0))){
            return false;
        }

        if(!in && outContentMaps == null || (outContentMaps != null && outContentMaps.size() <= 0) || (element == null || (element != null && element.indexOf("/") != 0))){
            return false;
        }

        if(in){
            for(int i = 0; i < inContentMaps.size(); i++){
                HashMap<String, String> inMap = inContentMaps.get(i);
                // Returns on the first list entry holding the alias; duplicates later in the list
                // do not change the result.
                if(inMap.containsKey(element)){
                    return true;
                }
            }
        }else{
            for(int i = 0; i < outContentMaps.size(); i++){
                HashMap<String, String> outMap = outContentMaps.get(i);
                if(outMap.containsKey(element)){
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Applies the same guards as contains, then returns the text mapped to the first matching
     * alias from the out table when in is false, or from the in table otherwise; returns null when
     * no alias matches.
     */
    public static String findContent(Context context, String element, boolean in){
        String content = null;
        if(in && inContentMaps == null || (inContentMaps != null && inContentMaps.size() <= 0) || (element == null || (element != null && element.indexOf("/") != 0))){
            return null;
        }

        if(!in && outContentMaps == null || (outContentMaps != null && outContentMaps.size() <= 0) || (element == null || (element != null && element.indexOf("/") != 0))){
            return null;
        }
        if(!in){
            for(int i = 0; i < outContentMaps.size(); i++){
                HashMap<String, String> outMap = outContentMaps.get(i);
                if(outMap.containsKey(element)){
                    content = outMap.get(element);
                    // Stops at the first hit, so when an alias repeats, the earliest loaded line's
                    // text is returned.
                    break;
                }
            }
            return content;
        }

        for(int i = 0; i < inContentMaps.size(); i++){
            HashMap<String, String> inMap = inContentMaps.get(i);
            if(inMap.containsKey(element)){
                content = inMap.get(element);
                break;
            }
        }
        return content;
    }
}
