/*
 * Holds one route path's polyline, transport mode text and planned flag, keyed by an id computed
 * from those same values.
 */
package app.entities

data class MapRoutePathEntity(
    val id: String,
    val polyline: String,
    val transport: String?,
    val planned: Boolean?,
) {
    /**
     * create joins the fields with ", " before hashing, so a null transport or planned enters the
     * id as the text null.
     */
    companion object {
        // The id is the hash code of the path's content
        fun create(
            polyline: String,
            transport: String?,
            planned: Boolean?
        ) = MapRoutePathEntity(
            id = (polyline + ", " + transport + ", " + planned).hashCode().toString(),
            polyline = polyline,
            transport = transport,
            planned = planned
        )

    }
}
