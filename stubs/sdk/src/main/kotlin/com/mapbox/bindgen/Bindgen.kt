// Stand-in for the Mapbox Maps SDK (com.mapbox.bindgen), not the real library.
package com.mapbox.bindgen

import java.nio.ByteBuffer

/** A style value: null, Boolean, Long, Double, String, List<Value> or HashMap<String, Value>. */
open class Value(val contents: Any?) {
    constructor(value: Boolean) : this(value as Any?)
    constructor(value: Long) : this(value as Any?)
    constructor(value: Double) : this(value as Any?)
    constructor(value: String) : this(value as Any?)
    constructor(value: List<Value>) : this(value as Any?)
    constructor(value: HashMap<String, Value>) : this(value as Any?)

    /** The value written as JSON. */
    fun toJson(): String = json(contents)

    override fun toString(): String = toJson()
    override fun equals(other: Any?): Boolean = other is Value && other.contents == contents
    override fun hashCode(): Int = contents?.hashCode() ?: 0

    companion object {
        @JvmStatic fun nullValue(): Value = Value(null as Any?)
        @JvmStatic fun valueOf(value: Boolean): Value = Value(value)
        @JvmStatic fun valueOf(value: Long): Value = Value(value)
        @JvmStatic fun valueOf(value: Double): Value = Value(value)
        @JvmStatic fun valueOf(value: String): Value = Value(value)
        @JvmStatic fun valueOf(value: List<Value>): Value = Value(value)
        @JvmStatic fun valueOf(value: HashMap<String, Value>): Value = Value(value)

        private fun json(v: Any?): String = when (v) {
            null -> "null"
            is Value -> json(v.contents)
            is String -> org.json.JSONObject.quote(v)
            is List<*> -> v.joinToString(",", "[", "]") { json(it) }
            is Map<*, *> -> v.entries.joinToString(",", "{", "}") {
                org.json.JSONObject.quote(it.key.toString()) + ":" + json(it.value)
            }
            else -> v.toString()
        }
    }
}

/** The single value of an operation that returns nothing. */
class None private constructor() {
    companion object {
        private val INSTANCE = None()
        @JvmStatic fun getInstance(): None = INSTANCE
    }
}

/** Either a value or an error. */
@Suppress("UNCHECKED_CAST")
class Expected<E, V> internal constructor(private val hasValue: Boolean, val error: E?, val value: V?) {
    val isValue: Boolean get() = hasValue
    val isError: Boolean get() = !hasValue

    fun getValueOrElse(fallback: (E) -> V): V = if (hasValue) value as V else fallback(error as E)
    fun onValue(action: (V) -> Unit): Expected<E, V> = apply { if (hasValue) action(value as V) }
    fun onError(action: (E) -> Unit): Expected<E, V> = apply { if (!hasValue) action(error as E) }
    fun <R> fold(errorFun: (E) -> R, valueFun: (V) -> R): R =
        if (hasValue) valueFun(value as V) else errorFun(error as E)
}

/** Makes [Expected] values. */
object ExpectedFactory {
    @JvmStatic fun <E, V> createValue(value: V): Expected<E, V> = Expected(true, null, value)
    @JvmStatic fun <E, V> createError(error: E): Expected<E, V> = Expected(false, error, null)
    @JvmStatic fun <E> createNone(): Expected<E, None> = Expected(true, null, None.getInstance())
}

/** A block of bytes. */
class DataRef(val buffer: ByteBuffer) {
    companion object {
        @JvmStatic fun allocateNative(size: Int): DataRef = DataRef(ByteBuffer.allocateDirect(size))
    }
}
