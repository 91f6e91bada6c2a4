/*
 * Builds UUID-style strings, either the same one every time from a string's MD5 digest or a fresh
 * random one.
 */
package uuid

import java.security.MessageDigest
import java.util.UUID

// name-based UUID (version 3) built from the MD5 of the input
internal fun nameUuid(input: String): String {
    val md = MessageDigest.getInstance("MD5")
    val bytes = md.digest(input.toByteArray())
    // Keeps the low nibble of byte 6 and sets the high nibble to 3, the version digit.
    bytes[6] = (bytes[6].toInt() and 0x0F or 0x30).toByte()
    // Sets the top two bits of byte 8 to 10, the RFC 4122 variant.
    bytes[8] = (bytes[8].toInt() and 0x3F or 0x80).toByte()
    return "%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x".format(
        *bytes.take(16).toTypedArray()
    )
}

internal fun randomUuid(): String {
    return UUID.randomUUID().toString()
}
