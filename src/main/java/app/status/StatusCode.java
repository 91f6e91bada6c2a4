/*
 * Two status values, each with a display label returned by getLabel; the static block stores their
 * entries as a Kotlin EnumEntries list built from values().
 */
package app.status;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum StatusCode {
    OK("Ok"), 
    ERROR("Error");
    
    private static final EnumEntries<StatusCode> lookup;
    private final String label;
    
    static {
        lookup = EnumEntriesKt.enumEntries(values());
    }
    
    private StatusCode(final String label) {
        this.label = label;
    }
    
    public final String getLabel() {
        return this.label;
    }
}
