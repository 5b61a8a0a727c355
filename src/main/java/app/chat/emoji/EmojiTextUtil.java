/*
 * Shows text in a TextView with emoji codes turned into images by EmojiManager, while a leading
 * prefix is kept as plain text; the bubble overload passes straight to the plain one.
 */
package app.chat.emoji;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 把文字里的表情代码（如 [微笑]）换成表情图片后显示到 TextView。
 */
public class EmojiTextUtil {

    /**
     * 从 start 起替换表情代码；start 之前的文字原样保留
     */
    public static void setText(Context context, TextView textView, CharSequence text, int start) {
        if (text == null) {
            textView.setText(null);
            return;
        }
        // Clamps start into [0, length], so a negative start converts the whole text and a start
        // past the end converts nothing; e.g. start 5 on a 3-character text gives from 3.
        int from = Math.max(0, Math.min(start, text.length()));
        SpannableStringBuilder result = new SpannableStringBuilder(text.subSequence(0, from));
        CharSequence converted = EmojiManager.getInstance().toEmojiSpannable(context,
                new SpannableStringBuilder(text.subSequence(from, text.length())));
        // When the conversion returns null, the raw tail is appended instead, so no text is lost.
        result.append(converted == null ? text.subSequence(from, text.length()) : converted);
        textView.setText(result);
    }

    /**
     * 聊天气泡里的文字（消息方向与气泡由条目自己处理）
     */
    public static void setText(Context context, TextView textView, CharSequence text, int start, int messageType, ImageView bubbleView) {
        setText(context, textView, text, start);
    }
}
