@file:JvmName("ArrayUtils")

package collections

@JvmField
val EMPTY_OBJECTS = arrayOfNulls<Any>(0)
@JvmField
val EMPTY_LONGS = LongArray(0)

@JvmField
val EMPTY_INTS = IntArray(0)
fun binarySearchInts(
    array: IntArray,
    size: Int,
    value: Int
): Int {
    var lo = 0
    var hi = size - 1
    while (lo <= hi) {
        // The unsigned shift halves the sum, so the midpoint stays non-negative even if lo + hi
        // overflows Int.
        val mid = lo + hi ushr 1
        val midVal = array[mid]
        if (midVal < value) {
            lo = mid + 1
        } else {
            if (midVal <= value) {
                return mid
            }
            hi = mid - 1
        }
    }
    // Not found returns -(insertion point) - 1, e.g. lo = 2 gives -3. Only the first size elements
    // are searched, and they must be sorted ascending.
    return lo.inv()
}

fun binarySearchLongs(
    array: LongArray,
    size: Int,
    value: Long
): Int {
    var lo = 0
    var hi = size - 1
    while (lo <= hi) {
        val mid = lo + hi ushr 1
        val midVal = array[mid]
        if (midVal < value) {
            lo = mid + 1
        } else {
            if (midVal <= value) {
                return mid
            }
            hi = mid - 1
        }
    }
    return lo.inv()
}

fun objectsEqual(
    a: Any?,
    b: Any?
): Boolean {
    return a == b
}

/**
 * Returns the first size of the form `2^i - 12` (with `i` in 4..31) that holds
 * [need] bytes, or [need] itself if none does.
 */
fun idealByteArraySize(need: Int): Int {
    // E.g. need 20: 2^4 - 12 = 4 is too small, and 2^5 - 12 = 20 fits, so 20 is returned.
    for (i in 4..31) if (need <= (1 shl i) - 12) return (1 shl i) - 12
    return need
}

/**
 * Returns an appropriate size for an int array holding [need] elements,
 * counting four bytes per element. See [idealByteArraySize].
 */
fun idealIntArraySize(need: Int): Int {
    // E.g. need 3 is 12 bytes, which rounds up to 20 bytes, giving 5 ints.
    return idealByteArraySize(need * 4) / 4
}

/**
 * Returns an appropriate size for an `Object` array holding [need] elements,
 * counting eight bytes per element. See [idealByteArraySize].
 */
fun idealObjectArraySize(need: Int): Int {
    return idealByteArraySize(need * 8) / 8
}
