package app.map

/**
 * Rotation and compass are var and can change after creation; scale bar and location are fixed
 * once built.
 */
data class MapboxSettings(

    /**
     * Whether map gestures can rotate the camera.
     */
    var gesturesRotateEnabled: Boolean = false,

    /**
     * Whether the compass overlay is enabled.
     */
    var compassEnabled: Boolean = false,

    /**
     * Whether the scale bar overlay is enabled.
     */
    val scalebarEnabled: Boolean = false,

    /**
     * Whether the location marker is enabled.
     */
    val locationEnabled: Boolean = false
)
