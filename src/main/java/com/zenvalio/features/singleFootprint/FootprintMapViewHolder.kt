/*
 * Shows one footprint's location on a small Mapbox map that the user cannot move. The map is built
 * the first time showPoint runs, and its style then gets a marker image, a GeoJSON source and an
 * icon layer. Until the camera-ready callback from centerOnUserLocation fires, showPoint only
 * stores the point, and onMapCameraReady replays it. A shown point gets one marker, then the
 * camera either flies in over 3 s or jumps to a saved camera, and a long bearing animation
 * follows. attachLifecycle saves the camera on pause, and releaseResources stops the animator and
 * detaches the observer.
 */
package com.zenvalio.features.singleFootprint

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.zenvalio.R
import com.zenvalio.core.util.ViewHolderBase
import com.zenvalio.core.util.dpToPx
import com.zenvalio.core.util.pick
import com.zenvalio.features.settings.SettingsMapStyleFragment
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.CameraState
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.flyTo
import com.mapbox.maps.plugin.gestures.addOnMapClickListener
import com.mapbox.maps.plugin.gestures.gestures
import app.ui.binding.SimpleFrameBinding
import app.map.addIconLayer
import app.map.centerOnUserLocation
import app.map.createMapView
import app.map.getOrCreateGeoJsonSource
import app.map.setMapPadding
import app.map.startBearingAnimation

/** ViewHolder for a fancy Mapbox map with the selected footprint marked. */
class FootprintMapViewHolder
/**
 * Instances come only from create, which inflates the binding against the parent without attaching
 * it.
 */
private constructor(
    private val binding: SimpleFrameBinding,
    private val callbacks: MapCallbacks,
) : ViewHolderBase(binding.root) {
  // Created lazily by initMapView; showPoint checks isInitialized before touching it.
  private lateinit var mapboxView: MapView
  // Last point passed to showPoint; it is compared to skip repeats and replayed once the camera is
  // ready.
  private var point: Point? = null
  // At most one bearing animator is kept, because startAnimation cancels the previous one first.
  private var cameraAnimator: Animator? = null
  // Set only by onMapCameraReady and never cleared here, so early points are stored without being
  // drawn.
  private var mapReady = false
  // Kept together with the observer so the observer is removed from the same lifecycle it was
  // added to.
  private var lifecycle: Lifecycle? = null
  private var lifecycleObserver: DefaultLifecycleObserver? = null

  // A null cameraState makes showPoint fly in; a non-null one makes it jump straight to the point.
  interface MapCallbacks {
    val cameraState: CameraState?

    fun onClick()

    fun saveCameraState(cameraState: CameraState?)
  }

  private fun initMapView() {
    val context = binding.root.context
    // The saved camera state goes into createMapView, so a recreated row starts where the last one
    // paused.
    mapboxView = createMapView(context, callbacks.cameraState, null, true, null)

    mapboxView.setMapPadding(dpToPx(12f, context))
    // Every camera gesture is off, so the camera moves only through flyTo, setCamera and the
    // bearing animation.
    mapboxView.gestures.rotateEnabled = false
    mapboxView.gestures.pinchToZoomEnabled = false
    mapboxView.gestures.scrollEnabled = false
    mapboxView.gestures.pitchEnabled = false

    // The names registered here must match the source id and icon-id that showPoint writes later.
    mapboxView.mapboxMap.getStyle { style ->
      // Use this to mark icons on the map
      val pic =
          ContextCompat.getDrawable(binding.root.context, R.drawable.ic_location_pin_blue_36dp)
              ?.toBitmap()
      style.addImage("footprintMarker", pic!!)
      style.getOrCreateGeoJsonSource("footprintSource")
      style.addIconLayer("footprintLayer", "footprintSource", null, null, IconAnchor.BOTTOM)
    }

    // The map row is 200 dp high; a footprint without a place never creates the map, and its row
    // stays empty.
    binding.container.addView(mapboxView, ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(200f, context).toInt())

    // Container clicks and map clicks both end in callbacks.onClick.
    binding.container.setOnClickListener(::onContainerClick)

    mapboxView.mapboxMap.addOnMapClickListener(::onMapClick)
    // The completion callback is what lets showPoint draw.
    centerOnUserLocation(binding.root.context, mapboxView, 1.0) {
      onMapCameraReady()
    }
  }

  private fun onContainerClick(view: View) {
    callbacks.onClick()
  }

  private fun onMapClick(point: Point): Boolean {
    callbacks.onClick()
    // Returning false leaves the click unconsumed for any other map click listeners.
    return false
  }

  private fun onMapCameraReady() {
    mapReady = true
    // force is needed because showPoint already stored this point. Without it, showPoint(P, true)
    // would match point == P and draw nothing.
    point?.let { point -> showPoint(point, true) }
  }

  private fun startAnimation(map: MapboxMap) {
    // Cancelling first keeps overlapping bearing animations from fighting over the camera.
    cameraAnimator?.cancel()
    cameraAnimator = map.startBearingAnimation(50000L)
  }

  fun attachLifecycle(lifecycle: Lifecycle) {
    // Rebinding calls this again, so the old observer is removed first to avoid stacking pause
    // handlers.
    lifecycleObserver?.let { this.lifecycle?.removeObserver(it) }
    object : DefaultLifecycleObserver {
          override fun onPause(owner: LifecycleOwner) {
            // Reads mapboxView, which showPoint creates right after the adapter calls this.
            callbacks.saveCameraState(mapboxView.mapboxMap.cameraState)
          }
        }
        .also {
          lifecycleObserver = it
          this.lifecycle = lifecycle
          lifecycle.addObserver(it)
        }
  }

  fun showPoint(mapboxPoint: Point, force: Boolean = false) {
    if (!::mapboxView.isInitialized) {
      initMapView()
    }
    // For example, binding the same point twice does nothing unless force is true.
    if (point != mapboxPoint || force) {
      point = mapboxPoint
      if (mapReady) {
        val map = mapboxView.mapboxMap

        val animationOptions = MapAnimationOptions.Builder().duration(3000L).build()
        val animatorListener =
            object : Animator.AnimatorListener {
              override fun onAnimationCancel(animation: Animator) {}

              override fun onAnimationEnd(animation: Animator) {
                startAnimation(map)
              }

              override fun onAnimationRepeat(animation: Animator) {}

              override fun onAnimationStart(animation: Animator) {}
            }
        // Zoom 12 and bearing 0, with pitch chosen between 0 and 60 by the map-style pitch
        // setting.
        val cameraOptions =
            CameraOptions.Builder()
                .center(mapboxPoint)
                .zoom(12.0)
                .pitch(
                    SettingsMapStyleFragment.isPitchDisabled(binding.root.context).pick(0.0, 60.0))
                .bearing(0.0)
                .build()

        if (callbacks.cameraState == null) {
          // The rotation starts only when the 3 s flight ends, through onAnimationEnd.
          map.flyTo(cameraOptions, animationOptions, animatorListener)
        } else {
          mapboxView.mapboxMap.setCamera(cameraOptions)
          startAnimation(map)
        }

        map.getStyle { style ->
          val feature =
              Feature.fromGeometry(mapboxPoint).also {
                it.addStringProperty("icon-id", "footprintMarker")
                it.addStringProperty("layer", "footprintLayer")
              }

          val pointSource = style.getOrCreateGeoJsonSource("footprintSource")
          // The whole collection is replaced with one feature, so a single marker shows at a time.
          pointSource.featureCollection(FeatureCollection.fromFeature(feature))
        }
      }
    }
  }

  fun releaseResources() {
    // Only the animator and the observer are released; mapboxView, point and mapReady stay for
    // reuse.
    cameraAnimator?.let { animator -> if (animator.isRunning) animator.cancel() }
    cameraAnimator = null
    lifecycleObserver?.let { observer -> lifecycle?.removeObserver(observer) }
    lifecycleObserver = null
  }

  companion object {
    fun create(parent: ViewGroup, callbacks: MapCallbacks): FootprintMapViewHolder =
        FootprintMapViewHolder(
            SimpleFrameBinding.inflate(LayoutInflater.from(parent.context), parent, false), callbacks)
  }
}
