/*
 * A drawable route segment whose id is derived from its content by createWithHashedId.
 */
package app.maps.model

data class MapRoutePathModel(
    val id: String,
    val polyline: String,
    val transport: String?,
    val planned: Boolean?,
) {
    companion object {
        /**
         * The id is the hashCode of "polyline, transport, planned", so equal triples always get
         * equal ids; a null transport becomes the text "null".
         */
        fun createWithHashedId(polyline: String, transport: String?, planned: Boolean?) =
            MapRoutePathModel(
                id = "$polyline, $transport, $planned".hashCode().toString(),
                polyline = polyline,
                transport = transport,
                planned = planned
            )
    }
}
