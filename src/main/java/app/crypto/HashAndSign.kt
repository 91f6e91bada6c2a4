package app.crypto

import app.oid.CallOutView

/**
 * Holds a digest/signature pairing and the oid it maps to, if any.
 */

data class HashAndSign(val hash: HashAlgorithm, val sign: MapGestures, val oid: CallOutView?) {
    /**
     * Set once at construction: hash "A" and sign "B" give "AwithB".
     */
    val name: String = hash.name + "with" + sign.name

    companion object
}
