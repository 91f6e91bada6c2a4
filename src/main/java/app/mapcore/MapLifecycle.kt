/*
 * Three hooks with empty default bodies; implementers override only those they need.
 */
package app.mapcore

import app.mapcore.delegates.MapProvider

interface MapLifecycle {
    fun initialize() {}

    fun release() {}

    fun attachDelegate(delegateProvider: MapProvider) {}
}
