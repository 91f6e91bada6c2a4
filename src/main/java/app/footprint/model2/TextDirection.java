/*
 * Text directions with the lowercase tags ltr and rtl, returned by getTag; getEntries returns the
 * constants in declaration order, built once from values().
 */
package app.footprint.model2;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TextDirection {
    LTR("ltr"),
    RTL("rtl");
    private final String tag;
    private static final EnumEntries<TextDirection> entries = EnumEntriesKt.enumEntries(values());

    TextDirection(String str) {
        this.tag = str;
    }

    public static EnumEntries<TextDirection> getEntries() {
        return entries;
    }

    public final String getTag() {
        return this.tag;
    }
}
