package app.map

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.CameraState
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapInitOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.Style
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.easeTo
import com.mapbox.maps.plugin.animation.flyTo
import com.mapbox.maps.plugin.attribution.attribution
import com.mapbox.maps.plugin.compass.compass
import com.mapbox.maps.plugin.gestures.gestures
import com.mapbox.maps.plugin.locationcomponent.location
import com.mapbox.maps.plugin.logo.logo
import com.mapbox.maps.plugin.scalebar.scalebar
import com.mapbox.maps.toCameraOptions
import com.zenvalio.core.util.LayoutUtils

/** Zoom of the whole globe, as the spinning maps show it. */
private const val GLOBE_ZOOM = 0.75

/** Zoom a map opens at around a single place. */
private const val PLACE_ZOOM = 11.0

/** Length of the globe spin and of the zoom-in before it. */
private const val SPIN_DURATION = 1500L

/** Longitude the globe turns by in one spin. */
private const val SPIN_DEGREES = 120.0

private const val PREF_MAP_PITCH_DISABLED = "com.zenvalio.app.SHARED_PREF_MAP_PITCH_DISABLED"

/** The style the user picked in the settings: 1 is the satellite map, anything else outdoors. */
fun mapStyleUri(context: Context): String =
    if (LayoutUtils.getMapStyle(context) == 1) Style.SATELLITE_STREETS else Style.OUTDOORS

/**
 * A map view on the user's map style, at [cameraState] when given. [settings] switches rotation,
 * compass, scale bar and the location puck; [onStyleLoaded] runs once the style has loaded.
 */
fun createMapView(
    context: Context,
    cameraState: CameraState? = null,
    settings: MapboxSettings? = null,
    useTextureView: Boolean = false,
    onStyleLoaded: ((Style) -> Unit)? = null,
): MapView {
    val options = MapInitOptions(
        context,
        cameraOptions = cameraState?.toCameraOptions(),
        textureView = useTextureView,
        styleUri = null,
    )
    val mapView = MapView(context, options)
    applySettings(context, mapView, settings ?: MapboxSettings())
    mapView.mapboxMap.loadStyle(mapStyleUri(context)) { style -> onStyleLoaded?.invoke(style) }
    return mapView
}

/** A map view centred on [location] (the globe when null); [onStyleLoaded] runs once the style has loaded. */
fun createMapView(
    context: Context,
    location: Location?,
    onStyleLoaded: ((Style) -> Unit)? = null,
): MapView {
    val mapView = createMapView(context, onStyleLoaded = onStyleLoaded)
    location?.let {
        mapView.mapboxMap.setCamera(
            CameraOptions.Builder()
                .center(Point.fromLngLat(it.longitude, it.latitude))
                .zoom(PLACE_ZOOM)
                .build()
        )
    }
    return mapView
}

/**
 * A map view for the trip and profile maps: at [cameraState] when given, else on the whole globe.
 * A static map takes no gestures; an interactive one may be panned and zoomed but not rotated.
 */
fun buildMapView(
    context: Context,
    cameraState: CameraState? = null,
    interactive: Boolean = true,
    isStatic: Boolean = false,
): MapView {
    val mapView = createMapView(context, cameraState, MapboxSettings(gesturesRotateEnabled = false))
    if (cameraState == null) {
        mapView.mapboxMap.setCamera(CameraOptions.Builder().center(Point.fromLngLat(0.0, 0.0)).zoom(GLOBE_ZOOM).build())
    }
    if (isStatic || !interactive) {
        mapView.gestures.updateSettings {
            scrollEnabled = false
            pinchToZoomEnabled = false
            rotateEnabled = false
            pitchEnabled = false
            doubleTapToZoomInEnabled = false
            doubleTouchToZoomOutEnabled = false
            quickZoomEnabled = false
        }
    }
    return mapView
}

private fun applySettings(context: Context, mapView: MapView, settings: MapboxSettings) {
    val pitchDisabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_MAP_PITCH_DISABLED, false)
    mapView.gestures.updateSettings {
        rotateEnabled = settings.gesturesRotateEnabled
        pitchEnabled = !pitchDisabled
    }
    mapView.compass.enabled = settings.compassEnabled
    mapView.scalebar.enabled = settings.scalebarEnabled
    mapView.location.enabled = settings.locationEnabled
}

/** Pads the map by [padding] pixels on every side. */
fun MapView.setMapPadding(padding: Number) {
    val p = padding.toDouble()
    mapboxMap.setCamera(CameraOptions.Builder().padding(EdgeInsets(p, p, p, p)).build())
}

/** Pads the map by [padding] pixels on every side. */
@JvmName("setMapPaddingOf")
fun setMapPadding(mapView: MapView, padding: Number) = mapView.setMapPadding(padding)

/** Pads the bottom of the map by [bottom] pixels, e.g. for a bar over it; the other sides keep theirs. */
fun MapView.applyMapPadding(bottom: Float) {
    val current = mapboxMap.cameraState.padding
    mapboxMap.setCamera(
        CameraOptions.Builder().padding(EdgeInsets(current.top, current.left, bottom.toDouble(), current.right)).build()
    )
}

/**
 * Moves the Mapbox logo and attribution [xPosition] pixels in from the left edge and
 * [yPosition] pixels up from the bottom edge.
 */
fun setPinTranslation(mapView: MapView, xPosition: Float, yPosition: Float = 0f) {
    mapView.logo.marginLeft = xPosition
    mapView.logo.marginBottom = yPosition
    mapView.attribution.marginLeft = xPosition + mapView.resources.displayMetrics.density * 92f
    mapView.attribution.marginBottom = yPosition
}

/** Turns the globe [SPIN_DEGREES] eastwards at globe zoom, then runs [callback]. */
fun spinCameraWithCallback(mapboxMap: MapboxMap, callback: () -> Unit) {
    val center = mapboxMap.cameraState.center
    val target = CameraOptions.Builder()
        .center(Point.fromLngLat(wrapLongitude(center.longitude() + SPIN_DEGREES), center.latitude()))
        .zoom(GLOBE_ZOOM)
        .bearing(0.0)
        .build()
    mapboxMap.easeTo(target, durationOptions(SPIN_DURATION), onEnd(callback))
}

/** Zooms [mapView] from wherever it is to the whole globe, then runs [callback]. */
fun Context.zoomInTo(mapView: MapView, callback: () -> Unit) {
    mapView.mapboxMap.easeTo(
        CameraOptions.Builder().zoom(GLOBE_ZOOM).build(),
        durationOptions(SPIN_DURATION),
        onEnd(callback),
    )
}

/** Flies the camera to [point] at [zoom] (the current zoom when null) over [duration] ms. */
fun MapView.flyTo(point: Point, duration: Long, zoom: Double? = null) {
    mapboxMap.flyTo(
        CameraOptions.Builder().center(point).zoom(zoom).build(),
        durationOptions(duration),
    )
}

/**
 * Centres [mapView] on the user's last known position at [zoom] (the camera stays where it is
 * when no position is known or location access is not granted), then runs [onComplete] once the
 * style has loaded.
 */
fun centerOnUserLocation(
    context: Context,
    mapView: MapView,
    zoom: Double = PLACE_ZOOM,
    onComplete: () -> Unit,
) {
    lastKnownLocation(context)?.let { location ->
        mapView.mapboxMap.setCamera(
            CameraOptions.Builder()
                .center(Point.fromLngLat(location.longitude, location.latitude))
                .zoom(zoom)
                .build()
        )
    }
    mapView.mapboxMap.getStyle { onComplete() }
}

/** Centres the map on the user's last known position, then runs [callback] once the style has loaded. */
fun centerCamera(context: Context, mapView: MapView, callback: () -> Unit) =
    centerOnUserLocation(context, mapView, PLACE_ZOOM, callback)

/** Shows the whole globe, then runs [callback] once the style has loaded. */
fun setupMapWithCallback(context: Context, mapView: MapView, callback: () -> Unit) {
    mapView.mapboxMap.setCamera(CameraOptions.Builder().zoom(GLOBE_ZOOM).build())
    mapView.mapboxMap.getStyle { callback() }
}

/** Runs [callback] once the style of [mapView] has loaded, so that layers can be fitted to it. */
fun fitMapBounds(context: Context, mapView: MapView, callback: () -> Unit) {
    mapView.mapboxMap.getStyle { callback() }
}

/** The freshest position the location providers hold, or null (also without permission). */
internal fun lastKnownLocation(context: Context): Location? {
    val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    if (!granted) return null
    val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
    return try {
        manager.getProviders(true)
            .mapNotNull { manager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
    } catch (e: SecurityException) {
        null
    }
}

/** Brings a longitude back into -180..180. */
internal fun wrapLongitude(lng: Double): Double = ((lng + 180.0) % 360.0 + 360.0) % 360.0 - 180.0

internal fun durationOptions(duration: Long): MapAnimationOptions =
    MapAnimationOptions.Builder().duration(duration).build()

/** An animator listener that runs [callback] once, when the animation ends or is cancelled. */
internal fun onEnd(callback: () -> Unit): Animator.AnimatorListener = object : AnimatorListenerAdapter() {
    private var done = false
    override fun onAnimationEnd(animation: Animator) {
        if (done) return
        done = true
        callback()
    }
}
