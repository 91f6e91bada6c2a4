/*
 * Sync states, each carrying an integer code of 0, 1, 2 or 4, returned by getCode; a Kotlin
 * entries list is built once from values().
 */
package app.footprint.model2;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SyncState {
    OFF(0),
    ON(1),
    QUEUED(2),
    ERROR(4);
    private final int code;
    private static final EnumEntries<SyncState> entries = EnumEntriesKt.enumEntries(values());

    SyncState(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
