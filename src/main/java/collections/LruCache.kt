package collections

/**
 * Access-ordered map: iteration runs from the least to the most recently used entry.
 */
class LruCache<K : Any, V : Any>(initialCapacity: Int, loadFactor: Float) {
    /**
     * The true argument selects access order, so get and put move the key to the end of iteration.
     */
    private val map: LinkedHashMap<K, V> = LinkedHashMap(initialCapacity, loadFactor, true)

    fun get(key: K): V? = map.get(key)

    /**
     * This is a live view of the map, so removing through it removes the entry from the cache.
     */
    fun entries(): MutableSet<MutableMap.MutableEntry<K, V>> = map.entries

    fun isEmpty(): Boolean = map.isEmpty()

    fun put(key: K, value: V): V? = map.put(key, value)

    fun remove(key: K): V? = map.remove(key)
}
