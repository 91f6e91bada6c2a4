/*
 * Adds web-address links to spannable text, and can shorten long link text and drop link
 * underlines. Both linkify and linkifyTruncated let Linkify mark the links in the passed text
 * itself. Only the truncated path then works on a copy: it shortens each long link's visible text
 * and hands the copy to stripUnderlines, which swaps every URLSpan for the nested subclass.
 */
package com.zenvalio.util;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.util.Linkify;

public abstract class StringUtils {
  public static SpannableString linkify(SpannableString text) {
    return linkifyTruncated(text, false);
  }

  public static SpannableString linkifyTruncated(SpannableString text, boolean truncateText) {
    Linkify.addLinks(text, Linkify.WEB_URLS);
    if (!truncateText) {
      return text;
    }

    // The copy is what gets edited, so the caller's text keeps full-length link text even though
    // Linkify has already added spans to it.
    final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
    final URLSpan[] urls = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), URLSpan.class);
    // Truncate any URL display text that is too long.
    for (final URLSpan url: urls) {
      final int start = spannableStringBuilder.getSpanStart(url);
      final int end = spannableStringBuilder.getSpanEnd(url);
      final int flags = spannableStringBuilder.getSpanFlags(url);
      final CharSequence urlDisplay = spannableStringBuilder.subSequence(start, end);
      // Example: an 80-character link becomes its first 50 characters plus an ellipsis, 51 in all,
      // and the span is re-set over start to start + 51. Spans after it move with the replaced
      // text, so start and end are read fresh on each pass.
      if (urlDisplay.length() > 50) {
        final CharSequence truncatedDisplay = urlDisplay.subSequence(0, 50) + "\u2026";
        spannableStringBuilder.replace(start, end, truncatedDisplay);
        spannableStringBuilder.removeSpan(url);
        spannableStringBuilder.setSpan(url, start, start + truncatedDisplay.length(), flags);
      }
    }
    return stripUnderlines(SpannableString.valueOf(spannableStringBuilder));
  }

  public static SpannableString stripUnderlines(SpannableString text) {
    // Remove the underline from URL styling, but preserve other styling (eg bold/italic).
    final URLSpan[] urls = text.getSpans(0, text.length(), URLSpan.class);
    for (URLSpan span: urls) {
      int start = text.getSpanStart(span);
      int end = text.getSpanEnd(span);
      // The new span is set with flags 0, so the original span flags are not carried over.
      text.removeSpan(span);
      span = new URLSpanNoUnderline(span.getURL());
      text.setSpan(span, start, end, 0);
    }
    return text;
  }

  private static class URLSpanNoUnderline extends URLSpan {
    public URLSpanNoUnderline(String url) {
      super(url);
    }
    @Override public void updateDrawState(TextPaint ds) {
      // The parent still applies the link colour; only the underline is switched off afterwards.
      super.updateDrawState(ds);
      ds.setUnderlineText(false);
    }
  }
}
