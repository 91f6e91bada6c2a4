/*
 * Maps each cursor row from the first into a list, leaving the cursor open.
 */
package com.zenvalio.core.util

import android.database.Cursor

inline fun <T> Cursor.mapRows(mapper: (Cursor) -> T): List<T> {
    val results = mutableListOf<T>()
    if (moveToFirst()) {
        do {
            results.add(mapper(this))
        } while (moveToNext())
    }
    return results
}
