// Stand-in for the Mapbox Maps SDK (map options), not the real library.
package com.mapbox.maps

import android.content.Context
import android.util.AttributeSet

/** Options of a map: pixel ratio and size. */
class MapOptions private constructor(val pixelRatio: Float, val size: Size?) {
    fun toBuilder(): Builder = Builder().pixelRatio(pixelRatio).size(size)

    /** Builds [MapOptions]. */
    class Builder {
        private var pixelRatio = 1f
        private var size: Size? = null

        fun applyDefaultParams(context: Context): Builder = pixelRatio(context.resources.displayMetrics.density)
        fun pixelRatio(pixelRatio: Float): Builder = apply { this.pixelRatio = pixelRatio }
        fun size(size: Size?): Builder = apply { this.size = size }
        fun build(): MapOptions = MapOptions(pixelRatio, size)
    }
}

/** How a [MapView] starts: its options, first camera and style. */
class MapInitOptions @JvmOverloads constructor(
    val context: Context,
    var mapOptions: MapOptions = getDefaultMapOptions(context),
    var cameraOptions: CameraOptions? = null,
    var textureView: Boolean = false,
    var styleUri: String? = Style.STANDARD,
    var attrs: AttributeSet? = null,
    var antialiasingSampleCount: Int = 1,
    var mapName: String = "",
) {
    companion object {
        @JvmStatic
        fun getDefaultMapOptions(context: Context): MapOptions = MapOptions.Builder().applyDefaultParams(context).build()
    }
}
