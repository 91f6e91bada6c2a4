// Stand-in for the Mapbox Maps SDK (style sources), not the real library.
package com.mapbox.maps.extension.style.sources

import com.mapbox.maps.MapboxStyleManager

/** A style source. Once added to a style, the style holds this same object. */
abstract class Source(val sourceId: String) {
    /** The style-spec type, such as "geojson". */
    abstract fun getType(): String

    /** Adds this source to [delegate]. */
    fun bindTo(delegate: MapboxStyleManager) {
        delegate.addStyleSourceObject(this)
    }
}

/** Adds [source] to the style; a source with the same id already there is kept. */
fun MapboxStyleManager.addSource(source: Source) = source.bindTo(this)

/** The source with this id, or null. */
fun MapboxStyleManager.getSource(sourceId: String): Source? = findSourceObject(sourceId)

/** The source with this id if it is a [T], else null. */
inline fun <reified T : Source> MapboxStyleManager.getSourceAs(sourceId: String): T? = getSource(sourceId) as? T
