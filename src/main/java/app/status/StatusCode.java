package app.status;

import enumsupport.EnumEntryFactory;
import enumsupport.EnumEntryList;

/**
 * Status values, each with a display label. lookup is built once from values() when the class
 * loads.
 */
public enum StatusCode {
    OK("Ok"), 
    ERROR("Error");
    
    private static final EnumEntryList lookup;
    private final String label;
    
    static {
        lookup = EnumEntryFactory.entriesOf(values());
    }
    
    private StatusCode(final String label) {
        this.label = label;
    }
    
    public final String getLabel() {
        return this.label;
    }
}
