/*
 * Serializes work on a name inside the process through a ReentrantLock shared by all instances
 * with that name, and optionally across processes through an OS lock on name.lck in the given
 * directory. lock() takes the in-process lock first, then, when asked, blocks on the file channel
 * lock. unlock() closes the channel and then releases the in-process lock, so each lock() needs a
 * matching unlock() on the same thread.
 */
package app.filelock

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.util.HashMap
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

@Suppress("TooGenericExceptionCaught", "SwallowedException")
class FileLock(
    name: String,
    file: File?,
    @param:Suppress("UnusedPrivateProperty") private val exclusive: Boolean,
) {

    private val lockFile: File? = file?.let { File(it, "$name.lck") }
    private val lock: Lock = obtainLock(name)
    private var channel: FileChannel? = null

    fun lock(useLock: Boolean = exclusive) {
        lock.lock()
        if (useLock) {
            try {
                lockFile?.apply {
                    parentFile?.mkdirs()
                    channel = FileOutputStream(this).channel.apply {
                        try {
                            lock()
                        } catch (ex: IOException) {
                            close()
                            throw ex
                        }
                    }
                } ?: throw IOException("No lock directory was provided.")
            } catch (ex: IOException) {
                // A failed file lock, including a missing directory, is swallowed, and only the
                // in-process lock stays held.
                channel = null
            }
        }
    }

    fun unlock() {
        try {
            channel?.apply {
                close()
            }
        } catch (ex: IOException) {
            // Ignore exceptions
        }
        lock.unlock()
    }

    companion object {
        // In-process locks, shared by all instances with the same name
        private val locks = HashMap<String, Lock>()

        /**
         * Synchronizing on the map guards the HashMap, and entries are never removed, so each name
         * keeps one lock.
         */
        private fun obtainLock(name: String): Lock {
            return synchronized(locks) {
                locks[name]
                    ?: ReentrantLock()
                        .also { locks[name] = it }
            }
        }
    }
}
