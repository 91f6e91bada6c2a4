package properties

/**
 * Colours of the circles the maps draw, as ARGB.
 */
enum class LayerColors(val argb: Int, val strokeArgb: Int) {
    /** The user's position: the map blue with a white ring. */
    DEFAULT(0xFF4AA1EB.toInt(), 0xFFFFFFFF.toInt()),
}
