package pool

/**
 * Simple pool based on [Pools.SimplePool]
 *
 * This version is thread safe
 *
 * @param <T> The type of element in the pool
 */
open class SynchronizedObjectPool<T : Any>(maxPoolSize: Int) : ObjectPool<T>(maxPoolSize) {

    /**
     * A private lock means outside code that synchronizes on the pool cannot block acquire or
     * release.
     */
    private val lock = Any()

    override fun release(instance: T): Boolean {
        synchronized(lock) {
            return super.release(instance)
        }
    }

    override fun acquire(): T? {
        synchronized(lock) {
            return super.acquire()
        }
    }
}
