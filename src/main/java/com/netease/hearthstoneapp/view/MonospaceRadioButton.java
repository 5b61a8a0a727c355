/*
 * Radio button that renders its label in the platform monospace typeface. Each constructor applies
 * the typeface, whether the button is inflated from XML or built in code.
 */
package com.netease.hearthstoneapp.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class MonospaceRadioButton extends RadioButton {

    public MonospaceRadioButton(Context context) {
        super(context);
        init();
    }

    public MonospaceRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MonospaceRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * Shared by all three constructors, so every creation path ends up with the same typeface.
     */
    private void init() {
        setMonospaceTypeface();
        initPlaceholder();
    }

    private void initPlaceholder() {
    }

    private void setMonospaceTypeface() {
        setTypeface(Typeface.MONOSPACE);
    }
}
