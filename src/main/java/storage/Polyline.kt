package storage

import app.storage.Cleaner

/**
 * A start-up step of the app's storage, run once in the background after the temporary file
 * caches are cleaned: it runs the clean-up steps the last run left to do.
 */
class Polyline(private val cleaners: List<Cleaner>) {
    fun init() {
        cleaners.forEach { it.cleanUp() }
    }
}
