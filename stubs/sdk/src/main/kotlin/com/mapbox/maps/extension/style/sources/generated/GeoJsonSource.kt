// Stand-in for the Mapbox Maps SDK (GeoJSON source), not the real library.
package com.mapbox.maps.extension.style.sources.generated

import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Geometry
import com.mapbox.geojson.GeometryCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.MultiLineString
import com.mapbox.geojson.MultiPoint
import com.mapbox.geojson.MultiPolygon
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.maps.extension.style.sources.Source
import org.json.JSONObject

/** A source holding GeoJSON features set by the code. */
class GeoJsonSource(builder: Builder) : Source(builder.sourceId) {
    /** The features the source holds now. */
    @Volatile
    var features: List<Feature> = builder.features
        private set

    /** The data as last set, as GeoJSON text or a URL. */
    var data: String? = builder.data
        private set

    val options: Map<String, Any?> = HashMap(builder.options)

    override fun getType() = "geojson"

    /** Sets GeoJSON text (a URL is kept but not fetched). */
    @JvmOverloads
    fun data(value: String, dataId: String = ""): GeoJsonSource = apply { features = parse(value); data = value }

    /**
     * In this stub every data setter of the source and its builder ignores dataId; the SDK hands
     * that id back in the event reporting that the data has loaded.
     */
    @JvmOverloads
    fun featureCollection(value: FeatureCollection, dataId: String = ""): GeoJsonSource =
        apply { features = value.features().orEmpty(); data = value.toJson() }

    @JvmOverloads
    fun feature(value: Feature, dataId: String = ""): GeoJsonSource = apply { features = listOf(value); data = value.toJson() }

    @JvmOverloads
    fun geometry(value: Geometry, dataId: String = ""): GeoJsonSource =
        apply { features = listOf(Feature.fromGeometry(value)); data = value.toJson() }

    /** Builds a [GeoJsonSource]. */
    class Builder(val sourceId: String) {
        internal var features: List<Feature> = emptyList()
        internal var data: String? = null
        internal val options = HashMap<String, Any?>()

        @JvmOverloads
        fun data(value: String, dataId: String = ""): Builder = apply { features = parse(value); data = value }

        @JvmOverloads
        fun featureCollection(value: FeatureCollection, dataId: String = ""): Builder =
            apply { features = value.features().orEmpty(); data = value.toJson() }

        @JvmOverloads
        fun feature(value: Feature, dataId: String = ""): Builder = apply { features = listOf(value); data = value.toJson() }

        @JvmOverloads
        fun geometry(value: Geometry, dataId: String = ""): Builder =
            apply { features = listOf(Feature.fromGeometry(value)); data = value.toJson() }

        fun maxzoom(value: Long): Builder = apply { options["maxzoom"] = value }
        fun tolerance(value: Double): Builder = apply { options["tolerance"] = value }
        fun buffer(value: Long): Builder = apply { options["buffer"] = value }
        fun lineMetrics(value: Boolean): Builder = apply { options["lineMetrics"] = value }
        fun generateId(value: Boolean): Builder = apply { options["generateId"] = value }
        fun promoteId(value: String): Builder = apply { options["promoteId"] = value }
        fun cluster(value: Boolean): Builder = apply { options["cluster"] = value }
        fun clusterRadius(value: Long): Builder = apply { options["clusterRadius"] = value }
        fun clusterMaxZoom(value: Long): Builder = apply { options["clusterMaxZoom"] = value }
        fun build(): GeoJsonSource = GeoJsonSource(this)
    }
}

/** Builds a [GeoJsonSource]. */
fun geoJsonSource(id: String, block: GeoJsonSource.Builder.() -> Unit = {}): GeoJsonSource =
    GeoJsonSource.Builder(id).apply(block).build()

private fun parse(text: String): List<Feature> {
    val trimmed = text.trim()
    if (!trimmed.startsWith("{")) return emptyList()
    return when (JSONObject(trimmed).optString("type")) {
        "FeatureCollection" -> FeatureCollection.fromJson(trimmed).features().orEmpty()
        "Feature" -> listOf(Feature.fromJson(trimmed))
        "Point" -> listOf(Feature.fromGeometry(Point.fromJson(trimmed)))
        "LineString" -> listOf(Feature.fromGeometry(LineString.fromJson(trimmed)))
        "Polygon" -> listOf(Feature.fromGeometry(Polygon.fromJson(trimmed)))
        "MultiPoint" -> listOf(Feature.fromGeometry(MultiPoint.fromJson(trimmed)))
        "MultiLineString" -> listOf(Feature.fromGeometry(MultiLineString.fromJson(trimmed)))
        "MultiPolygon" -> listOf(Feature.fromGeometry(MultiPolygon.fromJson(trimmed)))
        "GeometryCollection" -> listOf(Feature.fromGeometry(GeometryCollection.fromJson(trimmed)))
        else -> emptyList()
    }
}
