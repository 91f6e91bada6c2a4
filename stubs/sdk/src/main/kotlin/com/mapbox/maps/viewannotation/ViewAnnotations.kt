// Stand-in for the Mapbox Maps SDK (view annotations), not the real library.
package com.mapbox.maps.viewannotation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.mapbox.geojson.Geometry
import com.mapbox.maps.AnnotatedFeature
import com.mapbox.maps.FeatureQuery
import com.mapbox.maps.MapView
import com.mapbox.maps.ViewAnnotationAnchor
import com.mapbox.maps.ViewAnnotationAnchorConfig
import com.mapbox.maps.ViewAnnotationOptions

/** Ties the annotation to [geometry]. */
fun ViewAnnotationOptions.Builder.geometry(geometry: Geometry): ViewAnnotationOptions.Builder =
    annotatedFeature(AnnotatedFeature.valueOf(geometry))

/** Sets one anchor. */
fun ViewAnnotationOptions.Builder.annotationAnchor(block: ViewAnnotationAnchorConfig.Builder.() -> Unit): ViewAnnotationOptions.Builder =
    variableAnchors(listOf(ViewAnnotationAnchorConfig.Builder().apply(block).build()))

/** Sets several anchors; the first is used. */
fun ViewAnnotationOptions.Builder.annotationAnchors(vararg blocks: ViewAnnotationAnchorConfig.Builder.() -> Unit): ViewAnnotationOptions.Builder =
    variableAnchors(blocks.map { ViewAnnotationAnchorConfig.Builder().apply(it).build() })

/** Builds [ViewAnnotationOptions] with a block. */
inline fun viewAnnotationOptions(block: ViewAnnotationOptions.Builder.() -> Unit): ViewAnnotationOptions =
    ViewAnnotationOptions.Builder().apply(block).build()

/**
 * Views shown over the map: each is a child of the map view, moved to the screen position of its
 * geometry (the first position of a line or polygon) whenever the camera or layout changes.
 */
class ViewAnnotationManager internal constructor(private val mapView: MapView) {
    private val entries = LinkedHashMap<View, ViewAnnotationOptions>()

    /** The views shown and their options. */
    val annotations: Map<View, ViewAnnotationOptions> get() = LinkedHashMap(entries)

    fun addViewAnnotation(view: View, options: ViewAnnotationOptions) {
        if (entries.containsKey(view)) {
            updateViewAnnotation(view, options)
            return
        }
        entries[view] = options
        val lp = view.layoutParams
        val width = options.width?.toInt() ?: lp?.width ?: ViewGroup.LayoutParams.WRAP_CONTENT
        val height = options.height?.toInt() ?: lp?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT
        (view.parent as? ViewGroup)?.removeView(view)
        mapView.addView(view, FrameLayout.LayoutParams(width, height))
        place(view, options)
    }

    /** Inflates [resId] into a view annotation and returns the view. */
    fun addViewAnnotation(resId: Int, options: ViewAnnotationOptions): View {
        val view = LayoutInflater.from(mapView.context).inflate(resId, mapView, false)
        addViewAnnotation(view, options)
        return view
    }

    fun removeViewAnnotation(view: View): Boolean {
        if (entries.remove(view) == null) return false
        mapView.removeView(view)
        return true
    }

    fun removeAllViewAnnotations() {
        entries.keys.toList().forEach { removeViewAnnotation(it) }
    }

    /** Changes the options of a shown view; fields left null keep their values. */
    fun updateViewAnnotation(view: View, options: ViewAnnotationOptions): Boolean {
        val old = entries[view] ?: return false
        val merged = old.toBuilder().apply {
            options.annotatedFeature?.let { annotatedFeature(it) }
            options.width?.let { width(it) }
            options.height?.let { height(it) }
            options.allowOverlap?.let { allowOverlap(it) }
            options.visible?.let { visible(it) }
            options.variableAnchors?.let { variableAnchors(it) }
            options.selected?.let { selected(it) }
            options.priority?.let { priority(it) }
        }.build()
        entries[view] = merged
        place(view, merged)
        return true
    }

    fun getViewAnnotationOptions(view: View): ViewAnnotationOptions? = entries[view]

    internal fun updatePositions() {
        entries.forEach { (view, options) -> place(view, options) }
    }

    private fun place(view: View, options: ViewAnnotationOptions) {
        view.visibility = if (options.visible == false) View.GONE else View.VISIBLE
        val geometry = options.annotatedFeature?.getGeometry() ?: return
        // This stub uses only the first position of the geometry. The SDK places an annotation on
        // a line somewhere along the visible part of the line.
        val point = FeatureQuery.points(geometry).firstOrNull() ?: return
        val pixel = mapView.mapboxMap.pixelForCoordinate(point)
        // This stub tries only the first anchor and never reads allowOverlap, priority or
        // selected, so annotations may cover each other. The SDK tries each variable anchor and
        // uses these fields to hide or order colliding annotations.
        val anchor = options.variableAnchors?.firstOrNull()
        val w = view.width.takeIf { it > 0 } ?: view.measuredWidth
        val h = view.height.takeIf { it > 0 } ?: view.measuredHeight
        val x = when (anchor?.anchor) {
            ViewAnnotationAnchor.LEFT, ViewAnnotationAnchor.TOP_LEFT, ViewAnnotationAnchor.BOTTOM_LEFT -> 0.0
            ViewAnnotationAnchor.RIGHT, ViewAnnotationAnchor.TOP_RIGHT, ViewAnnotationAnchor.BOTTOM_RIGHT -> -w.toDouble()
            else -> -w / 2.0
        }
        val y = when (anchor?.anchor) {
            ViewAnnotationAnchor.TOP, ViewAnnotationAnchor.TOP_LEFT, ViewAnnotationAnchor.TOP_RIGHT -> 0.0
            ViewAnnotationAnchor.BOTTOM, ViewAnnotationAnchor.BOTTOM_LEFT, ViewAnnotationAnchor.BOTTOM_RIGHT -> -h.toDouble()
            else -> -h / 2.0
        }
        view.translationX = (pixel.x + x + (anchor?.offsetX ?: 0.0)).toFloat()
        view.translationY = (pixel.y + y - (anchor?.offsetY ?: 0.0)).toFloat()
    }
}
