/*
 * Builds a Preferences DataStore at a path given by the caller, with no corruption handler and no
 * migrations.
 */
package app.paths

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import okio.Path.Companion.toPath

fun createDataStore(
    producePath: () -> String
): DataStore<Preferences> {
    return PreferenceDataStoreFactory.createWithPath(
        corruptionHandler = null,
        migrations = emptyList()
    ) {
        // The factory calls this lambda to turn the caller's path string into an okio Path.
        producePath().toPath()
    }
}
