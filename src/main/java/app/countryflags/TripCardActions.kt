package app.countryflags

/**
 * The fill layer of one continent's visited countries: its layer and source ids and its colour.
 */
internal data class TripCardActions(
    val layerId: String,
    val sourceId: String,
    val color: String,
)
