package com.zenvalio.style;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * NoUnderlineSpan, a custom text style class for no underline and custom color.
 */
public class NoUnderlineSpan extends UnderlineSpan {

    private int color;

    public NoUnderlineSpan() {
    }

    public NoUnderlineSpan(int color) {
        this.color = color;
    }

    /**
     * The superclass turns underlining on, so it is switched off again after that call.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        if (color != 0) {
            ds.setColor(color);
        }
        ds.setUnderlineText(false);
    }
}
