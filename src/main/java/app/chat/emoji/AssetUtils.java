/*
 * Reads a text file from the app's assets as UTF-8 and returns its lines in file order, without
 * line terminators.
 */
package app.chat.emoji;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 *资产文件读取
 */
public class AssetUtils {

    /**
     * 资产文件读取指定的文件，按行返回
     *
     * @param context 用于获取资产管理器
     * @param fileName 文件名称
     */
    public static ArrayList<String> readAssetLines(Context context, String fileName) {

        try {
            ArrayList<String> emojiLines = new ArrayList<String>();

            // 获取Assets
            AssetManager assetManager = context.getResources().getAssets();

            // A missing or unreadable file lands in the catch and yields null rather than an empty
            // list, while an empty file yields an empty list; EmojiManager treats null as nothing
            // to load.
            InputStream inputStream = assetManager.open(fileName);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                emojiLines.add(line);
            }

            return emojiLines;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }


    }

}
