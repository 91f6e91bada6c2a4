/*
 * Runs a block while holding an in-process ReentrantLock shared by every instance for the same
 * filename and, if requested, an OS lock on a lock file held only while the block runs. The thread
 * lock is taken first and released last. Because of this, two instances in one process never try
 * to lock the same file at once, and each instance's LockFile is used by one thread at a time.
 */
package app.filelock2

import java.util.concurrent.locks.ReentrantLock

// Serializes work on a file inside this process and, optionally, across processes through a lock file.
class InterprocessLock(
    filename: String, withFileLock: Boolean
) {
    private val threadLock: ReentrantLock = mutexFor(filename)
    private val fileLock: LockFile? = if (withFileLock) createFileLock(filename) else null

    fun withLock(block: () -> Any?): Any? {
        threadLock.lock()
        try {
            // If acquire throws, the block never runs, and the outer finally still releases the
            // thread lock.
            fileLock?.acquire()
            try {
                return block()
            } finally {
                fileLock?.release()
            }
        } finally {
            threadLock.unlock()
        }
    }

    companion object Factory {
        /**
         * Guarded by the companion's monitor; entries are only added, so a filename always maps to
         * the same lock.
         */
        private val locks = mutableMapOf<String, ReentrantLock>()

        private fun mutexFor(filename: String): ReentrantLock = synchronized(this) {
            locks.getOrPut(filename) { ReentrantLock() }
        }

        private fun createFileLock(filename: String) = LockFile(filename)
    }
}
