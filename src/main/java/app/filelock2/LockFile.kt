/*
 * Holds an exclusive OS lock on "<filename>.lck" through a write channel, creating parent
 * directories as needed; release closes the channel, which drops the lock.
 */
package app.filelock2

import java.io.File
import java.io.FileOutputStream
import java.nio.channels.FileChannel

class LockFile(filename: String) {

    private val path = "$filename.lck"

    private var channel: FileChannel? = null

    fun acquire() {
        // Already holding a channel makes acquire a no-op, so repeated calls without release do
        // not reopen the file.
        channel?.also { return }
        try {
            val file = File(path)
            file.parentFile?.mkdirs()
            channel = FileOutputStream(file).channel

            channel?.lock()
        } catch (t: Throwable) {
            // Closes a channel opened before lock() failed so the handle does not leak, then
            // rethrows with the cause.
            channel?.close()
            channel = null

            throw IllegalStateException("Unable to lock file: '$path'.", t)
        }
    }

    fun release() {
        channel?.let {
            try {
                it.close()
            } finally {
                channel = null
            }
        }
    }
}
