// Stand-in for the Mapbox Maps SDK (view annotation options), not the real library.
package com.mapbox.maps

import com.mapbox.geojson.Geometry

/** What a view annotation is tied to: here always a geometry. */
class AnnotatedFeature private constructor(private val geometry: Geometry) {
    /**
     * Always true in this stub, which can only wrap a geometry; the SDK's AnnotatedFeature can
     * also hold a layer feature, and for that case this returns false.
     */
    fun isGeometry(): Boolean = true
    fun getGeometry(): Geometry = geometry

    companion object {
        @JvmStatic fun valueOf(geometry: Geometry): AnnotatedFeature = AnnotatedFeature(geometry)
    }
}

/** Which side of the annotated point the view sits on. */
enum class ViewAnnotationAnchor { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, LEFT, RIGHT, TOP, BOTTOM, CENTER }

/** An anchor with an offset in pixels (positive y moves the view up). */
class ViewAnnotationAnchorConfig private constructor(val anchor: ViewAnnotationAnchor, val offsetX: Double, val offsetY: Double) {
    fun toBuilder(): Builder = Builder().anchor(anchor).offsetX(offsetX).offsetY(offsetY)

    /** Builds [ViewAnnotationAnchorConfig]. */
    class Builder {
        private var anchor = ViewAnnotationAnchor.CENTER
        private var offsetX = 0.0
        private var offsetY = 0.0

        fun anchor(anchor: ViewAnnotationAnchor): Builder = apply { this.anchor = anchor }
        fun offsetX(offsetX: Double): Builder = apply { this.offsetX = offsetX }
        fun offsetY(offsetY: Double): Builder = apply { this.offsetY = offsetY }
        fun build(): ViewAnnotationAnchorConfig = ViewAnnotationAnchorConfig(anchor, offsetX, offsetY)
    }
}

/** Where and how a view annotation is shown. */
class ViewAnnotationOptions private constructor(
    val annotatedFeature: AnnotatedFeature?,
    val width: Double?,
    val height: Double?,
    val allowOverlap: Boolean?,
    val allowOverlapWithPuck: Boolean?,
    val visible: Boolean?,
    val variableAnchors: List<ViewAnnotationAnchorConfig>?,
    val selected: Boolean?,
    val priority: Long?,
) {
    fun toBuilder(): Builder = Builder().annotatedFeature(annotatedFeature).width(width).height(height)
        .allowOverlap(allowOverlap).allowOverlapWithPuck(allowOverlapWithPuck).visible(visible)
        .variableAnchors(variableAnchors).selected(selected).priority(priority)

    /** Builds [ViewAnnotationOptions]. */
    class Builder {
        private var annotatedFeature: AnnotatedFeature? = null
        private var width: Double? = null
        private var height: Double? = null
        private var allowOverlap: Boolean? = null
        private var allowOverlapWithPuck: Boolean? = null
        private var visible: Boolean? = null
        private var variableAnchors: List<ViewAnnotationAnchorConfig>? = null
        private var selected: Boolean? = null
        private var priority: Long? = null

        fun annotatedFeature(annotatedFeature: AnnotatedFeature?): Builder = apply { this.annotatedFeature = annotatedFeature }
        fun width(width: Double?): Builder = apply { this.width = width }
        fun height(height: Double?): Builder = apply { this.height = height }
        fun allowOverlap(allowOverlap: Boolean?): Builder = apply { this.allowOverlap = allowOverlap }
        fun allowOverlapWithPuck(allowOverlapWithPuck: Boolean?): Builder = apply { this.allowOverlapWithPuck = allowOverlapWithPuck }
        fun visible(visible: Boolean?): Builder = apply { this.visible = visible }
        fun variableAnchors(variableAnchors: List<ViewAnnotationAnchorConfig>?): Builder =
            apply { this.variableAnchors = variableAnchors }
        fun selected(selected: Boolean?): Builder = apply { this.selected = selected }
        fun priority(priority: Long?): Builder = apply { this.priority = priority }
        fun build(): ViewAnnotationOptions = ViewAnnotationOptions(
            annotatedFeature, width, height, allowOverlap, allowOverlapWithPuck, visible, variableAnchors, selected, priority,
        )
    }
}
