/*
 * Extras that copy another CreationExtras' map once at construction, then can be read and changed
 * by key.
 */
package viewmodel

class MutableCreationExtras(initialExtras: CreationExtras = CreationExtras.EmptyCreationExtras) :
    CreationExtras() {
    init {
        extras.putAll(initialExtras.extras)
    }

    override fun get(key: Key): Any? = extras[key]

    fun set(key: Key, value: Any?) {
        extras[key] = value
    }
}
