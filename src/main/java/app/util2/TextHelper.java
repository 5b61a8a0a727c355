/*
 * String checks, TextView and EditText helpers, and HTML rendering that turns each URLSpan from
 * Html.fromHtml into a ClickableSpan forwarding clicks to an OnLinkClickListener. The HTML methods
 * parse the markup and collect URLSpans and ForegroundColorSpans from the result. They then
 * replace links through replaceUrlSpanMuted or replaceUrlSpanUnderlined, and most add colour spans
 * again through restoreColorSpans. The setters that need clickable links also install
 * LinkMovementMethod. The static helpers keep no state.
 */
package app.util2;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Pattern;

public class TextHelper {

    //is string number
    public static boolean isNumeric(String str) {
        // Optional leading sign followed by at least one digit: "+12" is true, while "1.5" and ""
        // are false. Length is unlimited, so "99999999999" matches even though it does not fit an
        // int. str must not be null.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
        return pattern.matcher(str).matches();
    }

    public static boolean isInteger(String input) {
        boolean b = true;
        try {
            // Any parse failure counts as false, including out-of-range values such as
            // "99999999999" and null input.
            int i = Integer.valueOf(input).intValue();
        } catch (Exception e) {
            b = false;
        }
        return b;
    }

    public static boolean isBlank(String tvfirstName) {
        // Whitespace-only text counts as blank.
        return tvfirstName == null || tvfirstName.trim().equals("");
    }

    public static String wrapWithMarkers(TextView actualText) {

        String out = "";
        String tmp = actualText.getText().toString();
        if (!tmp.equals("")) {
            // Example: "abc" becomes "!~abc~!"; empty text is returned as is, without markers.
            out = "!~" + tmp + "~!";
        } else {
            out = tmp;
        }

        return out;
    }

    public static String getTextTrimmed(EditText actualText) {
        return actualText.getText().toString().trim();
    }

    public static void clearText(EditText actualText) {
        actualText.getText().clear();
        actualText.setText("");
    }

    public static int parseHexColor(String hexColorStr) {
        // Strips every "0x", parses the rest as hex into a long, then keeps the low 32 bits.
        // Example: "0xFF000000" gives 4278190080, which becomes the int -16777216. A leading "#"
        // is not stripped and makes parsing throw.
        int n = (int) Long.parseLong(hexColorStr.replace("0x", ""), 16);
        return n;
    }

    public SpannableStringBuilder setHtmlText(@NonNull TextView actualText, @NonNull String html) {

        CharSequence sequence = android.text.Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        //处理链接
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);

        ForegroundColorSpan[] foreSpans = strBuilder.getSpans(0, sequence.length(), ForegroundColorSpan.class);
        // Here colour spans are added again before the links are replaced.
        restoreColorSpans(strBuilder, foreSpans);

        for (URLSpan span : urls) {
            // The listener is null and the URLSpan is kept, so links get the muted style but the
            // added ClickableSpan does nothing on click.
            replaceUrlSpanMuted(strBuilder, span, null, false);
        }

        actualText.setText(strBuilder);
        return strBuilder;
    }


    public SpannableStringBuilder fromHtmlWithLinks(@NonNull String html, final TextHelper.OnLinkClickListener listener) {
        CharSequence sequence = android.text.Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        //处理链接
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        ForegroundColorSpan[] foreSpans = strBuilder.getSpans(0, sequence.length(), ForegroundColorSpan.class);

        for (URLSpan span : urls) {
            // The URLSpans are kept (removeOld false). No view is touched, so the caller decides
            // where the text goes and whether links become clickable.
            replaceUrlSpanMuted(strBuilder, span, listener, false);

        }
        // In this method, the colour span copies are added after the clickable spans.
        restoreColorSpans(strBuilder, foreSpans);

        return strBuilder;
    }


    public SpannableStringBuilder setHtmlWithLinks(@NonNull TextView actualText, @NonNull String html, final TextHelper.OnLinkClickListener listener) {

        CharSequence sequence = android.text.Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        //处理链接
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        ForegroundColorSpan[] foreSpans = strBuilder.getSpans(0, sequence.length(), ForegroundColorSpan.class);

        for (URLSpan span : urls) {
            // removeOld true drops each URLSpan, so only the ClickableSpan remains on the link
            // range; LinkMovementMethod below dispatches its clicks.
            replaceUrlSpanMuted(strBuilder, span, listener, true);

        }
        restoreColorSpans(strBuilder, foreSpans);
        actualText.setText(strBuilder);
        actualText.setMovementMethod(LinkMovementMethod.getInstance());
        return strBuilder;
    }

    /**
     * Same as setHtmlWithLinks, but links are underlined in black and colour spans are not added
     * again.
     */
    public SpannableStringBuilder setHtmlWithUnderlinedLinks(@NonNull TextView actualText, @NonNull String html, final TextHelper.OnLinkClickListener listener) {

        CharSequence sequence = android.text.Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        //处理链接
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);

        for (URLSpan span : urls) {
            replaceUrlSpanUnderlined(strBuilder, span, listener, true);

        }

        actualText.setText(strBuilder);
        actualText.setMovementMethod(LinkMovementMethod.getInstance());
        return strBuilder;
    }


    /**
     * Reads the link's range and flags before adding the ClickableSpan over the same range with
     * the same flags. The click passes the original URLSpan, so the listener can read its URL. The
     * text is drawn without underline in a fixed grey.
     */
    public void replaceUrlSpanMuted(SpannableStringBuilder strBuilder, final URLSpan span, final OnLinkClickListener listener, boolean removeOld) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                if (null != listener) {
                    listener.onLinkClick(view, span);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {// 改变内单击的文本颜色
                ds.setUnderlineText(false); //去掉下划线
                ds.setColor(Color.parseColor("#a2a098"));
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        if (removeOld) {
            strBuilder.removeSpan(span);
        }
    }

    /**
     * Same as replaceUrlSpanMuted, but the link is drawn underlined in black.
     */
    public void replaceUrlSpanUnderlined(SpannableStringBuilder strBuilder, final URLSpan span, final OnLinkClickListener listener, boolean removeOld) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                if (null != listener) {
                    listener.onLinkClick(view, span);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {// 改变内单击的文本颜色
                ds.setUnderlineText(true); //加下划线
                ds.setColor(Color.parseColor("#000000"));
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        if (removeOld) {
            strBuilder.removeSpan(span); //删除超链接
        }
    }


    /**
     * Receives the clicked view and the original URLSpan, including when the span itself has been
     * removed from the text.
     */
    public interface OnLinkClickListener {
        void onLinkClick(View view, URLSpan url);
    }


    /**
     * Adds a black ForegroundColorSpan over each given span's range, with the same flags, working
     * from the last span to the first. The original spans stay in place.
     */
    public void resetColorSpans(SpannableStringBuilder strBuilder, ForegroundColorSpan[] foreSpans) {
        for (int i = foreSpans.length - 1; i >= 0; i--) {
            ForegroundColorSpan span = foreSpans[i];
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            ForegroundColorSpan foreSpan = new ForegroundColorSpan(Color.BLACK);
            strBuilder.setSpan(foreSpan, start, end, flags);
        }
    }

    /**
     * Adds a copy of each span with the same colour, range and flags. The originals are not
     * removed, so each range then carries two equal colour spans.
     */
    public void restoreColorSpans(SpannableStringBuilder strBuilder, ForegroundColorSpan[] foreSpans) {
        for (int i = foreSpans.length - 1; i >= 0; i--) {
            ForegroundColorSpan span = foreSpans[i];
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            ForegroundColorSpan foreSpan = new ForegroundColorSpan(span.getForegroundColor());
            strBuilder.setSpan(foreSpan, start, end, flags);
        }

    }
}
