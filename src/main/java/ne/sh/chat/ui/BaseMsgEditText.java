/*
 * Extends the app-compat text field with a cached typeface and a black text shadow, and turns its
 * styled content back into markup. getFinalStringText walks the ForegroundColorSpan ranges and
 * wraps every second one in a font tag. When a URLSpan covers exactly the same range, it also adds
 * an anchor tag; with no color spans it returns the plain text. onTextChanged sets the one-shot
 * skipFormatting flag when an edit starts inside one of those ranges, and the next
 * getFinalStringText call consumes it. Pasting is intercepted so clipboard markup arrives as link
 * and emoji spans rather than raw text.
 */
package ne.sh.chat.ui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;

import app.util2.FontCache;
import app.util2.TextHelper;

import app.chat.emoji.EmojiManager;

public class BaseMsgEditText extends AppCompatEditText implements TextWatcher {

    /**
     * Set by onTextChanged and cleared by the plain-text branch of getFinalStringText, so it
     * suppresses markup for exactly one conversion.
     */
    private boolean skipFormatting = false;
    static final int PASTE_ID = android.R.id.paste;
    protected Context context;
    /**
     * Stays null until setActivity is called, because nothing else in this class assigns it.
     */
    protected Activity activity;

    public BaseMsgEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initTypeface();
        initShadow();
    }

    public BaseMsgEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initTypeface();
        initShadow();
    }

    public BaseMsgEditText(Context context) {
        super(context);
        this.context = context;
        initTypeface();
        initShadow();
    }

    private void initTypeface() {
        setTypeface(FontCache.getInstance().getTypeface());
    }

    /**
     * Shadow of radius 1, offset 2 pixels down and 0 sideways.
     */
    private void initShadow() {
        setShadowLayer(1, 0, 2, Color.BLACK);
    }

    /**
     * Drops alpha and zero-pads each channel to two upper-case hex digits; for example, red 10,
     * green 128 and blue 255 give "a", "80" and "ff", and then "#0A80FF".
     */
    public String colorToHex(int color) {
        StringBuffer sb = new StringBuffer();
        String r = Integer.toHexString(Color.red(color));
        String g = Integer.toHexString(Color.green(color));
        String b = Integer.toHexString(Color.blue(color));
        r = r.length() == 1 ? "0" + r : r;
        g = g.length() == 1 ? "0" + g : g;
        b = b.length() == 1 ? "0" + b : b;
        sb.append("#").append(r.toUpperCase()).append(g.toUpperCase())
                .append(b.toUpperCase());

        return sb.toString();
    }

    public Activity getActivity() {
        return activity;
    }

    public String getFinalStringText() {
        Editable editable = getEditableText();
        URLSpan[] spans = editable.getSpans(0, editable.length(), URLSpan.class);
        ForegroundColorSpan[] colorSpans = editable.getSpans(0,
                editable.length(), ForegroundColorSpan.class);



        // Plain text is returned when there are no color spans or the flag is set; the flag is
        // reset here so the next call formats again.
        if (getEditableText() == null || colorSpans.length <= 0
                || skipFormatting) {
            skipFormatting = false;
            return getText().toString();
        } else {
            String htmlText = "";

            // Any text before the first color span is copied into the result without markup.
            if (editable.getSpanStart(colorSpans[0]) > 0) {
                htmlText = htmlText
                        + editable.subSequence(0,
                        editable.getSpanStart(colorSpans[0]));
            }

            if (colorSpans.length > 0) {


                // Only even indices are turned into markup, so spans 0, 2 and 4 are wrapped while
                // 1 and 3 are skipped.
                for (int i = 0; i < colorSpans.length; i += 2) {
                    int colorSpanStart = editable.getSpanStart(colorSpans[i]);
                    int colorSpanEnd = editable.getSpanEnd(colorSpans[i]);

                    String closeTag = "</a></font>";
                    htmlText = htmlText
                            + "<font color='"
                            + colorToHex(colorSpans[i].getForegroundColor())
                            + "' size=11>";

                    // A link is emitted only when a URLSpan starts and ends exactly where the
                    // color span does, and the first such match wins.
                    for (int j = 0; j < spans.length; j++) {
                        int startSpan = editable.getSpanStart(spans[j]);
                        int endSpan = editable.getSpanEnd(spans[j]);
                        if (colorSpanStart == startSpan
                                && colorSpanEnd == endSpan) {
                            htmlText = htmlText + "<a href='"
                                    + spans[j].getURL() + "'>";
                            break;
                        }
                    }

                    htmlText = htmlText
                            + getText().subSequence(
                            editable.getSpanStart(colorSpans[i]),
                            editable.getSpanEnd(colorSpans[i]));

                    htmlText = htmlText + closeTag;

                }
            }
            htmlText = htmlText + "</font>";
            // After the loop, the text from the end of the last color span to the end of the field
            // is appended without formatting.
            htmlText = htmlText
                    + getText().subSequence(
                    editable.getSpanEnd(colorSpans[colorSpans.length - 1]),
                    getText().length());
            return htmlText;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Editable editable = getEditableText();
        ForegroundColorSpan[] colorSpans = editable.getSpans(0,
                editable.length(), ForegroundColorSpan.class);
        // Starts at index 2 and steps by 2, so the first color span and the odd-indexed ones never
        // set the flag; both ends of a range count as inside.
        for (int i = 2; i < colorSpans.length; i += 2) {
            int colorSpanStart = editable.getSpanStart(colorSpans[i]);
            int colorSpanEnd = editable.getSpanEnd(colorSpans[i]);

            if (start >= colorSpanStart && start <= colorSpanEnd) {
                skipFormatting = true;
                break;
            }
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onTextContextMenuItem(int id) {

        if(id==PASTE_ID){
            ClipboardManager cm = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);

            // The clipboard text is parsed as HTML into spans with links whose click handler does
            // nothing.
            SpannableStringBuilder spannable =  new TextHelper().fromHtmlWithLinks(cm.getText().toString(), new TextHelper.OnLinkClickListener() {
                @Override
                public void onLinkClick(View view, URLSpan urlSpan) {

                }
            });



            SpannableString emojiSpannable = EmojiManager.getInstance().toEmojiSpannable(context,spannable);

            // The emoji conversion is applied a second time, to a copy of the first result, before
            // insertion.
            SpannableString mSpannableString= EmojiManager.getInstance().toEmojiSpannable(context,new SpannableStringBuilder(emojiSpannable));



            // Inserts at the start of the selection without replacing it; returning true keeps the
            // default paste from also running.
            getEditableText().insert(getSelectionStart(), mSpannableString);
            return true;
        }

        return super.onTextContextMenuItem(id);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
