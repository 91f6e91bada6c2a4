/*
 * ImageSpan whose draw override moves the drawable so that its middle sits halfway between the
 * font's ascent and descent.
 */
package com.zenvalio.core.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

// Make the image align to the center of the line
public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = this.getDrawable();
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // y is the baseline and ascent is negative, so (2y + descent + ascent) / 2 is the middle
        // of the text. Example: y=100, ascent=-30 and descent=10 give 90, so a drawable 20 px high
        // is drawn from 80.
        int transY = (y + y + fontMetrics.descent + fontMetrics.ascent) / 2 - drawable.getBounds().height() / 2;
        // save and restore keep the translation from affecting later drawing on the shared canvas.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
