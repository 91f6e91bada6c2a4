package com.zenvalio.features.newEditFootprint

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.location.Location
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import app.data.repository.DatabaseManager
import app.ui.binding.SettingsBinding
import app.ui.footprint.OptionItem
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zenvalio.R
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.core.service.FootprintUploadService
import com.zenvalio.features.editLocation.EditLocationFragment
import com.zenvalio.features.footprintAdvancedSettings.FootprintAdvancedSettingsFragment
import com.zenvalio.features.manualLocation.ManualLocationFragment
import com.zenvalio.features.findOnMap.FindOnMapFragment
import com.mapbox.maps.Style
import app.ui.binding.DrawerScreenBinding
import app.ui.binding.NewEditFootprintBinding
import com.zenvalio.features.footprintDetails.FootprintDetailsOfflineFragment
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.editAcrossSubScreens
import com.zenvalio.testing.latestDialog
import com.zenvalio.testing.latestDialogMessage
import com.zenvalio.testing.openFootprintEditor
import com.zenvalio.testing.prepareAttachments
import com.zenvalio.testing.tapWord
import com.zenvalio.testing.texts
import java.awt.image.BufferedImage
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The footprint editor opened from the bottom bar, its location chooser and its advanced settings. */
class FootprintEditorJobTest : AppTestBase() {
    private lateinit var user: UserInfo
    private lateinit var tripId: String

    /** A signed-in user with one trip opens the new-footprint editor from the bottom bar. */
    private fun openEditor(): NewEditFootprintFragment =
        openFootprintEditor("editor@example.com", "Alps").also { user = it.user; tripId = it.tripId }.editor

    private fun token() = DatabaseManager.getInstance().accessToken

    @Test
    fun newFootprintIsSavedOfflineThenUploaded() {
        val editor = openEditor()
        editor.requireView().findViewById<EditText>(R.id.title_field).setText("Lake walk")
        editor.requireView().findViewById<EditText>(R.id.detail_field).setText("Cold water, warm sun")
        // Tapping the date opens the date picker; once a date is set, the time picker follows.
        editor.requireView().findViewById<View>(R.id.new_edit_footprint_photo_view).performClick()
        ShadowLooper.idleMainLooper()
        val datePicker = editor.parentFragmentManager.findFragmentByTag("datePicker") as DialogFragment
        (datePicker.dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val timePicker = editor.parentFragmentManager.findFragmentByTag("timePicker") as DialogFragment
        (timePicker.dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // Saving (the app bar's Save) without a place says so.
        tapWord(R.string.button_save)
        assertEquals(editor.getString(R.string.footprint_location_message),
            activity.findViewById<android.widget.TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString())
        editor.applyLocation(Location("manual").apply { latitude = 46.5; longitude = 8.1 })
        // The altitude is typed in the advanced settings.
        editor.requireView().findViewById<View>(R.id.buttonAdvancedSettings).performClick()
        assertTrue(awaitTrue { shown() is FootprintAdvancedSettingsFragment })
        shown().requireView().findViewById<View>(R.id.switch_container).performClick()
        ShadowLooper.idleMainLooper()
        val altitude = shown().childFragmentManager.findFragmentByTag("dialog") as DialogFragment
        altitude.dialog!!.findViewById<EditText>(R.id.dialogWithInputInputSpace).setText("1850")
        (altitude.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(awaitTrue { shown() === editor })
        assertEquals(1850, editor.appBarProvider.footprintState.footprint.altitude)
        // Back from the settings, the place line still names the chosen place.
        assertEquals("46°30.0' N 8°6.0' E", editor.requireView().findViewById<TextView>(R.id.address_field).text.toString())
        // Two nights, picked in the nights list, show beside their caption.
        editor.requireView().findViewById<Spinner>(R.id.spinnerGallery).setSelection(3)
        val nights = editor.requireView().findViewById<TextView>(R.id.name_label)
        assertTrue(awaitTrue { nights.text.toString() == "2" && nights.isShown && nights.width > 0 })
        // The attachment sheet names each kind; "Video" opens the video picker.
        editor.requireView().findViewById<View>(R.id.buttonAddPhotoVideo).performClick()
        val video = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.sNameFour)
        assertTrue(awaitTrue { video.isShown && video.width > 0 })
        video.performClick()
        assertEquals("video/*", shadowOf(activity).nextStartedActivity.type)
        // Two photos from the system picker (request 101) are prepared by the processing service.
        for (name in listOf("hut.jpg", "lake.jpg")) {
            val photo = File(activity.cacheDir, name).also { ImageIO.write(BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", it) }
            editor.onActivityResult(101, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        assertTrue(awaitTrue { editor.appBarProvider.footprintState.footprint.images?.size == 2 })
        prepareAttachments(editor)

        editor.menuProvider.onMenuItemSelected(RoboMenuItem(R.id.action_save_new_footprint))
        ShadowLooper.idleMainLooper()
        assertTrue(activity.findViewById<android.widget.TextView>(com.google.android.material.R.id.snackbar_text)?.text.toString(),
            awaitTrue { editor.parentFragmentManager.findFragmentByTag("footprint_check_draft_menu") != null })
        val menu = editor.parentFragmentManager.findFragmentByTag("footprint_check_draft_menu") as DialogFragment
        // The date was picked by hand, so it is saved at once.
        menu.dialog!!.findViewById<ListView>(R.id.dialog_listview).performItemClick(null, 0, 0)
        ShadowLooper.idleMainLooper()

        val offline = DatabaseManager.getInstance().getOfflineFootprints(user.id)
        assertEquals(listOf("Lake walk"), offline.map { it.name })
        assertEquals(tripId, offline[0].mapId)
        assertEquals(1850, offline[0].altitude)
        assertEquals(2, offline[0].ixsatia)
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
            .first { it.component?.className == FootprintUploadService::class.java.name }
        Robolectric.buildService(FootprintUploadService::class.java, started).create().startCommand(0, 1)
        assertTrue(awaitTrue { postForm("footprints", "user=${user.id}", token()).contains("Cold water, warm sun") })
        val uploaded = JSONObject(postForm("footprints", "user=${user.id}", token())).getJSONArray("footprints").getJSONObject(0)
        assertEquals(2, uploaded.getJSONArray("images").length())
        assertEquals(1850, uploaded.getInt("altitude"))
    }

    @Test
    fun placeJustShortOfAWholeDegreeShowsThatDegree() {
        val editor = openEditor()
        // 47.99999 N is 59.9994 minutes past 47, which rounds to 48 degrees, not to "47°60.0'".
        editor.applyLocation(Location("manual").apply { latitude = 47.99999; longitude = 8.1 })
        assertEquals("48°0.0' N 8°6.0' E", editor.requireView().findViewById<TextView>(R.id.address_field).text.toString())
    }

    @Test
    fun manualLocationIsReturnedToTheEditor() {
        val scene = openFootprintEditor("editor@example.com", "Alps", "Dolomites")
        val editor = scene.editor
        // The trip not shown first is picked in the spinner before the place is set.
        val spinner = editor.requireView().findViewById<Spinner>(R.id.footprint_spinner)
        assertTrue(awaitTrue { spinner.count > 2 })
        val picked = (0 until spinner.count).first { it != spinner.selectedItemPosition && editor.tripTypeAdapter!!.getItem(it) is OptionItem.TripOption }
        val pickedTrip = (editor.tripTypeAdapter!!.getItem(picked) as OptionItem.TripOption).value.map
        spinner.setSelection(picked)
        ShadowLooper.idleMainLooper()
        // Find on map: that trip's tracked route is drawn; a tapped point of it offers its date, which the editor takes.
        val route = JSONArray((0 until 4).map { JSONObject("{trip:'${pickedTrip.id}',time:${1767000000 + it * 3600},lat:${46.5 + it * 0.01},lng:6.6}") })
        postForm("tracker/upload", "waypoints=" + URLEncoder.encode(route.toString(), "UTF-8"), token())
        val routeDate = Footprint.parseDate(JSONObject(postForm("waypoint/date", "map=${pickedTrip.id}&lat=46.52&lng=6.6", token())).getString("date"))
        editor.requireView().findViewById<View>(R.id.map_layout).performClick()
        assertTrue(awaitTrue { shown() is EditLocationFragment })
        shown().requireView().findViewById<View>(R.id.body_row).performClick()
        assertTrue(awaitTrue { shown() is FindOnMapFragment })
        val map = views(shown().requireView()).filterIsInstance<MapView>().single()
        assertTrue(awaitTrue { ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); map.mapboxMap.getStyle()?.styleLayerExists("polylineWaypointsLayer") == true })
        // The style switch says what it turns on, and is on while the road map shows.
        val style = DrawerScreenBinding.bind(shown().requireView()).satelliteSwitch
        assertTrue(style.isChecked && style.text == activity.getString(R.string.map_road) && map.mapboxMap.getStyle()?.getStyleURI() == Style.OUTDOORS)
        // The camera is fitted to the route, close enough that its points show.
        assertTrue(map.mapboxMap.cameraState.zoom > 8)
        val at = map.mapboxMap.pixelForCoordinate(Point.fromLngLat(6.6, 46.52))
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.x.toFloat(), at.y.toFloat(), 0))
        assertTrue(awaitTrue { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_date_continue)?.isShown == true })
        // The sheet asks whether to take the route point's date, and Continue takes it.
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(sheet.texts().contains(activity.getString(R.string.route_point_use_date)))
        sheet.tapWord(activity.getString(R.string.app_continue))
        assertTrue(awaitTrue { shown() === editor && editor.appBarProvider.footprintState.calendar?.time == routeDate })
        // The map's app bar word "Use map centre" takes the map's centre and goes back to the editor.
        editor.requireView().findViewById<View>(R.id.map_layout).performClick()
        assertTrue(awaitTrue { shown() is EditLocationFragment })
        shown().requireView().findViewById<View>(R.id.body_row).performClick()
        assertTrue(awaitTrue { shown() is FindOnMapFragment })
        tapWord(R.string.map_use_centre)
        assertTrue(awaitTrue { shown() === editor })
        // The place is then typed by hand; a latitude of 95 is refused first.
        editor.requireView().findViewById<View>(R.id.map_layout).performClick()
        assertTrue(awaitTrue { shown() is EditLocationFragment })
        shown().requireView().findViewById<View>(R.id.cancel_button).performClick()
        assertTrue(awaitTrue { shown() is ManualLocationFragment })
        val manual = shown() as ManualLocationFragment
        manual.requireView().findViewById<EditText>(R.id.edit_text1).setText("95")
        manual.requireView().findViewById<EditText>(R.id.edit_text2).setText("16.37")
        tapWord(R.string.button_save)
        assertTrue(awaitTrue { activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() == activity.getString(R.string.location_manual_invalid_lat) })
        assertTrue(shown() === manual)
        manual.requireView().findViewById<EditText>(R.id.edit_text1).setText("48.2")
        tapWord(R.string.button_save)
        assertTrue(awaitTrue { shown() === editor && editor.appBarProvider.footprintState.location != null })
        val location = editor.appBarProvider.footprintState.location!!
        assertEquals(48.2, location.latitude, 1e-6)
        assertEquals(16.37, location.longitude, 1e-6)
        // The place line shows the chosen place.
        assertEquals("48°12.0' N 16°22.2' E", editor.requireView().findViewById<TextView>(R.id.address_field).text.toString())
        // Back in the editor the picked trip is still selected.
        val back = editor.requireView().findViewById<Spinner>(R.id.footprint_spinner)
        assertEquals(pickedTrip.name, (editor.tripTypeAdapter!!.getItem(back.selectedItemPosition) as OptionItem.TripOption).value.map.name)
        // Saved with the place set by hand and the route point's date, it goes to that trip at once.
        editor.requireView().findViewById<EditText>(R.id.title_field).setText("Old town")
        editor.menuProvider.onMenuItemSelected(RoboMenuItem(R.id.action_save_new_footprint))
        ShadowLooper.idleMainLooper()
        (editor.parentFragmentManager.findFragmentByTag("footprint_check_draft_menu") as DialogFragment)
            .dialog!!.findViewById<ListView>(R.id.dialog_listview).performItemClick(null, 0, 0)
        ShadowLooper.idleMainLooper()
        val saved = DatabaseManager.getInstance().getOfflineFootprints(scene.user.id).single()
        assertEquals(pickedTrip.id, saved.mapId)
        assertEquals(routeDate, Footprint.parseDate(saved.dateString))
        // The draft, opened again from its details, keeps an edit made across the editor's sub-screens and stays one draft.
        navigator().showFootprintDetail(saved)
        assertTrue(awaitTrue { shown() is FootprintDetailsOfflineFragment })
        shown().requireView().tapWord(activity.getString(R.string.footprint_edit))
        assertTrue(awaitTrue { shown() is NewEditFootprintFragment && shown() !== editor })
        val draft = shown() as NewEditFootprintFragment
        editAcrossSubScreens(draft, "Cobbles and cafes", "47.07", "15.44")
        tapWord(R.string.button_save)
        (draft.parentFragmentManager.findFragmentByTag("footprint_check_draft_menu") as DialogFragment)
            .dialog!!.findViewById<ListView>(R.id.dialog_listview).performItemClick(null, 0, 0)
        assertTrue(awaitTrue { shown() !is NewEditFootprintFragment })
        val edited = DatabaseManager.getInstance().getOfflineFootprints(scene.user.id).single()
        assertEquals(listOf("Old town", "Cobbles and cafes", 47.07, 15.44), listOf(edited.name, edited.text, edited.lat.toDouble(), edited.lng.toDouble()))
    }

    @Test
    fun advancedSettingsAreReturnedToTheEditor() {
        val editor = openEditor()
        editor.requireView().findViewById<View>(R.id.buttonAdvancedSettings).performClick()
        assertTrue(awaitTrue { shown() is FootprintAdvancedSettingsFragment })
        val settings = shown().requireView()
        // The altitude row shows and is tapped; the switch is tapped by its word.
        val altitudeRow = settings.findViewById<View>(R.id.switch_container)
        assertTrue(awaitTrue { altitudeRow.isShown && altitudeRow.height > 0 })
        settings.findViewById<SwitchCompat>(R.id.switch2).apply { assertEquals(activity.getString(R.string.footprint_settings_hide_on_map), text) }.performClick()
        settings.findViewById<android.widget.Spinner>(R.id.spinner1).setSelection(3)
        // An altitude above the highest summit is cut to 8849 m.
        altitudeRow.performClick()
        ShadowLooper.idleMainLooper()
        val altitude = shown().childFragmentManager.findFragmentByTag("dialog") as DialogFragment
        assertEquals(activity.getString(R.string.cancel), (altitude.dialog as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        altitude.dialog!!.findViewById<EditText>(R.id.dialogWithInputInputSpace).setText("9000")
        (altitude.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("8849 m", SettingsBinding.bind(settings).titleText.text.toString())
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(awaitTrue { shown() === editor })
        val footprint = editor.appBarProvider.footprintState.footprint
        assertEquals(true, footprint.hideOnMap)
        assertEquals("rain", footprint.weatherIcon)
        assertEquals(8849, footprint.altitude)
    }

    @Test
    fun dateRowWordsAndBackOnAnUntouchedNewEditor() {
        val editor = openEditor()
        // The date row's icons are tapped by their words: About footprints tells what a footprint keeps,
        editor.requireView().tapWord(activity.getString(R.string.footprint_info_title))
        assertTrue(latestDialogMessage()!!.startsWith(activity.getString(R.string.footprint_info_message)))
        latestDialog()!!.dismiss()
        // and Location asks to turn location on.
        editor.requireView().tapWord(activity.getString(R.string.editor_location_button))
        assertTrue(awaitTrue { editor.parentFragmentManager.findFragmentByTag("dialog") != null })
        (editor.parentFragmentManager.findFragmentByTag("dialog") as DialogFragment).dismiss()
        // Back on the untouched new footprint closes it without a question.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(awaitTrue { shown() !is NewEditFootprintFragment })
    }

    @Test
    fun datePickedAfterTheAppIsRecreatedWithThePickerOpen() {
        val editor = openEditor()
        NewEditFootprintBinding.bind(editor.requireView()).dateView.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowDialog.getLatestDialog() is DatePickerDialog)
        // The system recreates the app with the date picker open (a rotation); then the user presses Done.
        activity.recreate()
        ShadowLooper.idleMainLooper()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        assertTrue(picker.isShowing)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(picker.isShowing)
    }

    @Test
    fun uploadProgressShowsAfterComingBackFromAdvancedSettings() {
        val editor = openEditor()
        editor.requireView().findViewById<View>(R.id.buttonAdvancedSettings).performClick()
        assertTrue(awaitTrue { shown() is FootprintAdvancedSettingsFragment })
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(awaitTrue { shown() === editor && editor.isResumed })
        // The upload service reports 40 % for the footprint open in the editor; the bar on screen shows it.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(Intent("com.zenvalio.service.BROADCAST_UPLOAD_STATE")
            .putExtra("com.zenvalio.service.EXTRA_UPLOAD_STATE", 3).putExtra("com.zenvalio.service.EXTRA_UPLOAD_PROGRESS", 40)
            .putExtra("com.zenvalio.app.EXTRA_FOOTPRINT", editor.appBarProvider.footprintState.footprint))
        assertEquals(40, NewEditFootprintBinding.bind(editor.requireView()).progressIndicator.progress)
    }

    @Test
    fun photoThatFailsToPrepareLeavesTheGrid() {
        val editor = openEditor()
        val photo = File(activity.cacheDir, "hut.jpg").also { ImageIO.write(BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        editor.onActivityResult(101, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val grid = NewEditFootprintBinding.bind(editor.requireView()).recyclerView
        // The grid shows the photo being prepared and the add button.
        assertTrue(awaitTrue { editor.appBarProvider.footprintState.footprint.images?.singleOrNull()?.preparing == true && grid.adapter!!.itemCount == 2 })
        // The processing service reports the photo as still unprepared: it is dropped, and the grid keeps only the add button.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(Intent("com.zenvalio.service.BROADCAST_ATTACHMENT_STATE")
            .putExtra("com.zenvalio.app.EXTRA_ATTACHMENT", editor.appBarProvider.footprintState.footprint.images!![0]))
        ShadowLooper.idleMainLooper()
        assertEquals(0, editor.appBarProvider.footprintState.footprint.images!!.size)
        assertEquals(1, grid.adapter!!.itemCount)
    }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** Taps the shown view that says [word] (an app bar button's word). */
    private fun tapWord(word: Int) {
        views(activity.window.decorView).first { it.isShown && (it as? TextView)?.text?.toString() == activity.getString(word) }.performClick()
        ShadowLooper.idleMainLooper()
    }

    @After
    fun resetSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }
}
