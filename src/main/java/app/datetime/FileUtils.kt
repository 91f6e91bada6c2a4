/*
 * Path helpers backed by the shared fileSystem; a file whose size is unknown counts as empty.
 */
package app.datetime

import app.storage.fileSystem
import okio.Path

fun Path.isNonEmpty(): Boolean {
    return (fileSystem.metadata(this).size ?: 0L) > 0L
}

fun Path.deleteFile() {
    fileSystem.delete(this)
}
