/*
 * Lets the user pick a position on a Mapbox map and returns it to the caller. The map is built
 * once in setupMap and reused by every later step. A place chosen in PlaceSearchActivity moves the
 * camera there and is remembered in placeName and placePoint. The location button moves the camera
 * to the device position and drops a marker there. The menu action returns the camera center, plus
 * the place name when the center is still close enough to the picked place.
 */
package com.zenvalio.app

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Location
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.b_2
import com.zenvalio.app.placesSearch.PlaceSearchActivity
import com.zenvalio.util.SettingsHelper
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.FusedLocationProviderClient
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.CameraState
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapView
import com.mapbox.maps.viewannotation.geometry
import com.mapbox.maps.viewannotation.viewAnnotationOptions
import f.g_2
import maps.MapViewOptions
import maps.StyleLayers
import r9.g

class PlacesToolMapActivity : BaseActivity() {
    /**
     * Set together from a search result; returnResult uses them only when both are non-null.
     */
    private var placeName: String? = null
	private var placePoint : Point? = null
	private var mapContainer: ViewGroup? = null
    private var mapView: MapView? = null

	/**
	 * Read only by the location button handler, which turns MODE_TRACKING into MODE_PRESENT before
	 * each request.
	 */
	private var locationMode: Int = MODE_NONE
	private val locationClient: FusedLocationProviderClient by lazy {
		e7.k_2.a(this)
	}

    /**
     * Registered as a field initializer because AndroidX requires registration before the activity
     * is started; a denial does nothing, a grant retries the location request.
     */
    private val permissionLauncher =
        registerForActivityResult(g_2()) { granted ->
			if (granted) requestUserLocation()
        }
	private lateinit var userLocationButton: ImageButton
	/**
	 * Keeps the current marker view so addLocationMarker can remove it first, leaving at most one
	 * marker from this code.
	 */
	private var markerView: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.places_tool_map_activity)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.v(true)
        // Leaving with back or up yields RESULT_CANCELED; only returnResult replaces it with
        // RESULT_OK.
        setResult(RESULT_CANCELED)

        mapContainer = findViewById<ViewGroup>(R.id.map_container)
		// Must run after mapContainer is found, since setupMap adds the map view to it with !!.
		setupMap()

        findViewById<View>(R.id.searchBar).setOnClickListener {
            val intent = Intent(this, PlaceSearchActivity::class.java)
            // The request code 307 is matched again in onActivityResult.
            startActivityForResult(intent, 307)
        }

		userLocationButton =
            findViewById<ImageButton>(R.id.location_button)
		userLocationButton.setOnClickListener {
			if (locationMode == MODE_TRACKING) locationMode = MODE_PRESENT

			requestUserLocation()
		}
    }

    private fun setupMap() {
        // The map starts at longitude 0, latitude 0, zoom 1.0, with no padding.
        val cameraOptions =
            CameraState(
                Point.fromLngLat(0.0, 0.0),
                EdgeInsets(0.0, 0.0, 0.0, 0.0),
				1.0,
				0.0,
				0.0
			)
		mapView = StyleLayers.createMapView(this, cameraOptions, MapViewOptions())
		mapContainer!!.addView(mapView)

		findViewById<SwitchCompat>(R.id.mapTypeSwitch).apply {
			setOnCheckedChangeListener { _, working ->
				StyleLayers.applyMapType(this@PlacesToolMapActivity, mapView!!, working)
			}
			// Set after the listener is attached. A stored map type of 0 flips the switch to
			// checked, which fires applyMapType; any other type leaves it unchecked and fires
			// nothing.
			isChecked = SettingsHelper.getMapType(this@PlacesToolMapActivity) == 0
		}

		findViewById<View>(R.id.map_zoom_in).setOnClickListener {
			StyleLayers.zoomIn(mapView!!)
		}
		findViewById<View>(R.id.map_zoom_out).setOnClickListener {
			StyleLayers.zoomOut(mapView!!)
		}
	}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and non-OK results are ignored; an OK result is assumed to carry an
        // intent.
        if (resultCode == RESULT_OK && requestCode == 307) {
			when {
				data!!.hasExtra("com.zenvalio.app.EXTRA_LAT") -> {
					val lat = data.getDoubleExtra("com.zenvalio.app.EXTRA_LAT", 0.0)
					val lng = data.getDoubleExtra("com.zenvalio.app.EXTRA_LNG", 0.0)
					placeName = data.getStringExtra("com.zenvalio.app.EXTRA_NAME")
					// Point.fromLngLat takes longitude first.
					placePoint = Point.fromLngLat(lng, lat)
					val cameraOptions = CameraOptions.Builder()
						.center(placePoint)
						.zoom(maxOf(resources.getInteger(R.integer.geocoding_zoom).toDouble(),
							mapView!!.mapboxMap.cameraState.zoom)
						)
						.build()
							mapView!!.mapboxMap.g(cameraOptions)
				}
			}
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
		menuInflater.inflate(R.menu.menu_places_tool_edit, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
            R.id.menu_use_location -> {
                returnResult()
            }
        }
        return super.onOptionsItemSelected(item)
    }

	companion object {
		private const val MODE_NONE = 0
		private const val MODE_PRESENT = 1
		private const val MODE_TRACKING = 2
	}

	private fun requestUserLocation() {
		// Without the permission, the launcher is started and this returns; the launcher callback
		// calls back in on grant.
		if (b_2.a(
				this,
				ACCESS_FINE_LOCATION
			) != PERMISSION_GRANTED
		) {
			permissionLauncher.b(ACCESS_FINE_LOCATION)
			return
		}
		// Full opacity is set only once the permission is present.
		userLocationButton.alpha = 1f
		val locationRequest = CurrentLocationRequest.Builder()
			.b(2)
			.c(600_000L)
			.d(102)
		// Only success is handled; on failure nothing happens, and a null location is dropped in
		// moveToLocation.
		locationClient.getCurrentLocation(locationRequest.build(), null)
			.addOnSuccessListener { location ->
				moveToLocation(location)
			}
	}

	private fun returnResult() {
		val resultIntent = Intent()
		// The returned coordinates are the camera center rather than placePoint, so panning after
		// a search changes the result.
		resultIntent.putExtra("com.zenvalio.location.LATITUDE",
			mapView!!.mapboxMap.cameraState.center.latitude())
		resultIntent.putExtra("com.zenvalio.location.LONGITUDE",
			mapView!!.mapboxMap.cameraState.center.longitude())

		if (this.placeName != null && this.placePoint != null) {
			val placeLatLng = mapView!!.mapboxMap.cameraState.center
                // The name is attached only when this call on the center, the picked point and
                // "kilometers" gives less than 5.0.
                if (K9.b_2.f(placeLatLng, this.placePoint!!, "kilometers") < 5.0) {
                    // we haven't moved too far away from the placeLatLng - save the placeName
                    val placeNameForInfo = this.placeName
                    // The trim drops every character up to and including the space, so a blank
                    // name is never returned.
                    if (placeNameForInfo != null && placeNameForInfo.trim { it <= ' ' }.isNotEmpty()) {
                        resultIntent.putExtra("com.zenvalio.app.EXTRA_LOCATION_TEXT",
                            this.placeName!!.trim { it <= ' ' })
                    }
                }
		}
        setResult(RESULT_OK, resultIntent)
        finish()
    }

	private fun moveToLocation(location: Location?) {
		if (location === null) return
		val point = Point.fromLngLat(location.longitude, location.latitude)
		mapView?.run {
			StyleLayers.moveCameraTo(this, point)
		}

		addLocationMarker(point)
	}

	private fun addLocationMarker(point: Point) {
		val mapView = mapView ?: return
		val manager = mapView.viewAnnotationManager ?: return
		// The previous marker is removed before a new one is made.
		markerView?.let(manager::removeViewAnnotation)
		val markerView = ImageView(this).apply {
			setImageResource(R.drawable.ic_bus_station)
			layoutParams = ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
			)

		}
		this.markerView = markerView

		val viewAnnotationOptions = viewAnnotationOptions {
			geometry(point)
		}

		// The annotation is anchored to the given point.
		manager.addViewAnnotation(markerView, viewAnnotationOptions)
	}
}
