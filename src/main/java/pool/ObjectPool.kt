package pool

import androidx.core.util.Pools

/**
 * Simple pool based on [Pools.SimplePool]
 *
 * This version is not thread safe
 *
 * @param <T> The type of element in the pool
 */
open class ObjectPool<T : Any>(maxPoolSize: Int) : Pools.Pool<T> {

    /**
     * Slots 0 until size hold pooled instances; every slot at or above size is null.
     */
    private val items: Array<Any?>
    private var size = 0

    init {
        if (maxPoolSize <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }

        items = arrayOfNulls(maxPoolSize)
    }

    /**
     * Checks if the pool already holds a given instance. This method is not thread safe
     *
     * @param instance The instance to check
     * @return True if present, false otherwise
     */
    private operator fun contains(instance: Any?): Boolean {
        for (i in 0 until size) {
            if (items[i] === instance) {
                return true
            }
        }

        return false
    }

    /**
     * Releases one instance into the pool. Doesn't do anything if the pool is full.
     *
     * @param instance The instance to release
     * @return True if it was successfully added to the pool, false otherwise
     */
    override fun release(instance: T): Boolean {
        // Identity check, so releasing the same instance twice throws IllegalStateException
        // instead of later handing one object to two callers. The scan is linear in size.
        check(!contains(instance)) { "Already in the pool!" }

        val size = this.size

        val items = this.items

        // When the pool is full, the instance is not kept and false is returned.
        if (size < items.size) {
            items[size] = instance
            this.size = size + 1
            return true
        }

        return false
    }

    /**
     * Gets an instance from the pool. This method is not thread safe.
     *
     * @return The instance, or null if the pool is empty
     */
    override fun acquire(): T? {
        var instance: T? = null

        var size = this.size
        if (size > 0) {
            instance = items[--size] as T
            // Clearing the slot keeps the pool from holding a reference to an instance it has
            // handed out.
            items[size] = null
            this.size--
        }

        return instance
    }

}
