/*
 * Turns web addresses in text into links. linkify finds URLs with Linkify and can cut each link's
 * visible text to 50 characters plus an ellipsis. applyLinkColor then replaces each URLSpan with
 * one drawn without an underline and, when the colour is not 0, adds a colour span. The span keeps
 * the full URL even when its visible text is shortened.
 */
package com.zenvalio.core.util;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;

public abstract class StringUtils {
    public static SpannableString applyLinkColor(SpannableString spannableString, int color) {
        URLSpan[] urlSpans = spannableString.getSpans(0, spannableString.length(), URLSpan.class);
        for (URLSpan span : urlSpans) {
            int start = spannableString.getSpanStart(span);
            int end = spannableString.getSpanEnd(span);
            int flags = spannableString.getSpanFlags(span);

            spannableString.removeSpan(span);
            spannableString.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, 0);
            // A colour of 0 keeps the default link colour from the paint.
            if(color != 0) {
                spannableString.setSpan(new ForegroundColorSpan(color), start, end, flags);
            }
        }
        return spannableString;


    }

    public static SpannableString linkify(SpannableString spannableString, boolean shorten) {
        return StringUtils.linkify(spannableString, shorten, 0);
    }

    public static SpannableString linkify(SpannableString spannableString, boolean shorten, int color) {
        // addLinks changes spannableString in place before it is copied into the builder.
        Linkify.addLinks(spannableString, Linkify.WEB_URLS);
        SpannableStringBuilder builder = new SpannableStringBuilder(spannableString);
        URLSpan[] urlSpans = builder.getSpans(0, builder.length(), URLSpan.class);
        for (URLSpan span : urlSpans) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            int flags = builder.getSpanFlags(span);
            CharSequence string = builder.subSequence(start, end);
            // Example: a 70-character URL becomes its first 50 characters plus "…", 51 in all. The
            // span is attached again over the new range because replace changes the text length.
            if (shorten && string.length() > 50) {
                CharSequence newTitle = string.subSequence(0, (50)) + "\u2026";
                builder.replace(start, end, newTitle);
                builder.removeSpan(span);
                builder.setSpan(span, start, start + newTitle.length(), flags);
            }
        }
        return applyLinkColor(SpannableString.valueOf(builder), color);
    }

    static private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps the default link styling and turns off only the underline.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
