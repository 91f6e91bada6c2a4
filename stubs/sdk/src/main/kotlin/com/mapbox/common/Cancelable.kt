// Stand-in for the Mapbox Maps SDK (com.mapbox.common), not the real library.
package com.mapbox.common

/** Handle of a running operation or subscription; [cancel] stops it. */
fun interface Cancelable {
    fun cancel()
}
