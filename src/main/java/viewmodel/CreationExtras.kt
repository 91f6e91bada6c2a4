/*
 * Keyed extras store; EmptyCreationExtras answers null for every key, whatever its map holds.
 */
package viewmodel

abstract class CreationExtras {
    interface Key

    val extras = mutableMapOf<Key, Any?>()

    abstract fun get(key: Key): Any?

    object EmptyCreationExtras : CreationExtras() {
        override fun get(key: Key): Any? = null
    }

}
