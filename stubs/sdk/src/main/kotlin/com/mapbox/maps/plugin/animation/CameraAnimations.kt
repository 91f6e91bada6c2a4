// Stand-in for the Mapbox Maps SDK (camera animation plugin), not the real library.
package com.mapbox.maps.plugin.animation

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import com.mapbox.common.Cancelable
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.ScreenCoordinate
import com.mapbox.maps.plugin.MapPlugin

/** Options of a camera animation. */
class MapAnimationOptions private constructor(
    val owner: String?,
    val duration: Long?,
    val interpolator: TimeInterpolator?,
    val startDelay: Long?,
) {
    fun toBuilder(): Builder = Builder().also { b ->
        owner?.let { b.owner(it) }
        duration?.let { b.duration(it) }
        interpolator?.let { b.interpolator(it) }
        startDelay?.let { b.startDelay(it) }
    }

    /** Builds [MapAnimationOptions]. */
    class Builder {
        private var owner: String? = null
        private var duration: Long? = null
        private var interpolator: TimeInterpolator? = null
        private var startDelay: Long? = null

        fun owner(owner: String): Builder = apply { this.owner = owner }
        fun duration(duration: Long): Builder = apply { this.duration = duration }
        fun interpolator(interpolator: TimeInterpolator): Builder = apply { this.interpolator = interpolator }
        fun startDelay(startDelay: Long): Builder = apply { this.startDelay = startDelay }
        fun build(): MapAnimationOptions = MapAnimationOptions(owner, duration, interpolator, startDelay)
    }

    companion object {
        const val MAP_ANIMATION_OWNER_GESTURES = "Maps-Gestures"
        const val MAP_ANIMATION_OWNER_COMPASS = "Maps-Compass"

        /** Builds options with a block. */
        inline fun mapAnimationOptions(block: Builder.() -> Unit): MapAnimationOptions = Builder().apply(block).build()
    }
}

/**
 * Camera animations. The camera goes to its target at once; the listener is told of the start
 * at once and of the end on the next main-loop turn (or of the cancel, if cancelled before).
 */
class CameraAnimationsPlugin internal constructor(private val map: MapboxMap) : MapPlugin {
    private val main = Handler(Looper.getMainLooper())
    private val running = LinkedHashSet<Runnable>()

    @JvmOverloads
    fun flyTo(
        cameraOptions: CameraOptions,
        animationOptions: MapAnimationOptions? = null,
        animatorListener: Animator.AnimatorListener? = null,
    ): Cancelable = run(cameraOptions, animationOptions, animatorListener)

    /**
     * Here easeTo and flyTo do exactly the same thing, unlike the SDK, where flyTo zooms out and
     * back in along a curved flight path and easeTo moves straight to the target.
     */
    @JvmOverloads
    fun easeTo(
        cameraOptions: CameraOptions,
        animationOptions: MapAnimationOptions? = null,
        animatorListener: Animator.AnimatorListener? = null,
    ): Cancelable = run(cameraOptions, animationOptions, animatorListener)

    /** Moves the map by a screen distance. */
    @JvmOverloads
    fun moveBy(
        screenCoordinate: ScreenCoordinate,
        animationOptions: MapAnimationOptions? = null,
        animatorListener: Animator.AnimatorListener? = null,
    ): Cancelable {
        val middle = map.pixelForCoordinate(map.cameraState.center)
        val target = map.coordinateForPixel(ScreenCoordinate(middle.x - screenCoordinate.x, middle.y - screenCoordinate.y))
        return run(CameraOptions.Builder().center(target).build(), animationOptions, animatorListener)
    }

    /** Zooms by a scale factor (2.0 zooms in one level). */
    @JvmOverloads
    fun scaleBy(
        amount: Double,
        screenCoordinate: ScreenCoordinate?,
        animationOptions: MapAnimationOptions? = null,
        animatorListener: Animator.AnimatorListener? = null,
    ): Cancelable = run(
        CameraOptions.Builder().zoom(map.cameraState.zoom + kotlin.math.log2(amount)).build(), animationOptions, animatorListener,
    )

    @JvmOverloads
    fun pitchBy(
        pitch: Double,
        animationOptions: MapAnimationOptions? = null,
        animatorListener: Animator.AnimatorListener? = null,
    ): Cancelable = run(CameraOptions.Builder().pitch(map.cameraState.pitch + pitch).build(), animationOptions, animatorListener)

    /** Cancels the animations whose end has not been reported yet. */
    fun cancelAllAnimators() {
        running.toList().forEach { it.run() }
    }

    private fun run(options: CameraOptions, animation: MapAnimationOptions?, listener: Animator.AnimatorListener?): Cancelable {
        // This stub reads only duration (300 ms when unset), and only to size the animator passed
        // to the listener, which is never started. Owner, interpolator and startDelay are ignored,
        // unlike the SDK, which applies them to the animation it runs.
        val animator = ValueAnimator.ofFloat(0f, 1f).setDuration(animation?.duration ?: 300L)
        listener?.onAnimationStart(animator)
        map.setCamera(options)
        lateinit var end: Runnable
        lateinit var cancel: Runnable
        end = Runnable {
            running.remove(cancel)
            listener?.onAnimationEnd(animator)
        }
        cancel = Runnable {
            if (running.remove(cancel)) {
                main.removeCallbacks(end)
                listener?.onAnimationCancel(animator)
                listener?.onAnimationEnd(animator)
            }
        }
        running.add(cancel)
        main.post(end)
        return Cancelable { cancel.run() }
    }
}

/** The camera animation plugin of this map view. */
val MapView.camera: CameraAnimationsPlugin get() = cameraPlugin

@JvmOverloads
fun MapboxMap.flyTo(
    cameraOptions: CameraOptions,
    animationOptions: MapAnimationOptions? = null,
    animatorListener: Animator.AnimatorListener? = null,
): Cancelable = mapView.cameraPlugin.flyTo(cameraOptions, animationOptions, animatorListener)

@JvmOverloads
fun MapboxMap.easeTo(
    cameraOptions: CameraOptions,
    animationOptions: MapAnimationOptions? = null,
    animatorListener: Animator.AnimatorListener? = null,
): Cancelable = mapView.cameraPlugin.easeTo(cameraOptions, animationOptions, animatorListener)

@JvmOverloads
fun MapboxMap.moveBy(
    screenCoordinate: ScreenCoordinate,
    animationOptions: MapAnimationOptions? = null,
    animatorListener: Animator.AnimatorListener? = null,
): Cancelable = mapView.cameraPlugin.moveBy(screenCoordinate, animationOptions, animatorListener)

/**
 * The plugin ignores screenCoordinate and zooms about the camera center, unlike the SDK, which
 * keeps that screen point fixed while zooming.
 */
@JvmOverloads
fun MapboxMap.scaleBy(
    amount: Double,
    screenCoordinate: ScreenCoordinate?,
    animationOptions: MapAnimationOptions? = null,
    animatorListener: Animator.AnimatorListener? = null,
): Cancelable = mapView.cameraPlugin.scaleBy(amount, screenCoordinate, animationOptions, animatorListener)

@JvmOverloads
fun MapboxMap.pitchBy(
    pitch: Double,
    animationOptions: MapAnimationOptions? = null,
    animatorListener: Animator.AnimatorListener? = null,
): Cancelable = mapView.cameraPlugin.pitchBy(pitch, animationOptions, animatorListener)
