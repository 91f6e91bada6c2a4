// Stand-in for the Mapbox Maps SDK (com.mapbox.maps.dsl), not the real library.
package com.mapbox.maps.dsl

import com.mapbox.maps.CameraOptions

/** Builds [CameraOptions] with a block. */
inline fun cameraOptions(block: CameraOptions.Builder.() -> Unit): CameraOptions =
    CameraOptions.Builder().apply(block).build()
