/*
 * A lazily created singleton that turns Chinese characters into plain ASCII Latin letters through
 * the platform ICU Transliterator. On systems before Q, or if creating the transliterator fails,
 * text passes through unchanged.
 */
package app.contacts.index;

import android.os.Build;

/**
 * 汉字转拼音（用于联系人按首字母排序），其余字符原样保留。
 */
public class PinyinConverter {
    private static PinyinConverter instance;
    /**
     * Typed as Object and cast only after the SDK check, so the ICU type is used only on Q and
     * later.
     */
    private Object transliterator;

    public static synchronized PinyinConverter getInstance() {
        if (instance == null) {
            instance = new PinyinConverter();
        }
        return instance;
    }

    private PinyinConverter() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                transliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII");
            } catch (Exception e) {
                transliterator = null;
            }
        }
    }

    public String toPinyin(String text) {
        // Null becomes an empty string, so callers can sort without null checks.
        if (text == null) {
            return "";
        }
        if (transliterator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return ((android.icu.text.Transliterator) transliterator).transliterate(text);
        }
        return text;
    }
}
