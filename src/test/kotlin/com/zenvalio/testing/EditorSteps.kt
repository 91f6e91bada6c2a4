package com.zenvalio.testing

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.preference.PreferenceManager
import app.data.repository.DatabaseManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zenvalio.R
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.core.service.AttachmentProcessingService
import com.zenvalio.features.editLocation.EditLocationFragment
import com.zenvalio.features.footprintAdvancedSettings.FootprintAdvancedSettingsFragment
import com.zenvalio.features.manualLocation.ManualLocationFragment
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What [openFootprintEditor] set up: the signed-in user, their trip and the editor shown. */
class EditorScene(val user: UserInfo, val tripId: String, val editor: NewEditFootprintFragment)

/**
 * A signed-in user with one trip, [tripName] (and any [moreTrips]), opens the new-footprint editor from
 * the bottom bar, the intro seen today as the intro screen records it. Spinners report a selection as
 * Android does (once, after a change); the test class clears `robolectric.useRealSpinnerSelection` after
 * each test.
 */
fun AppTestBase.openFootprintEditor(email: String, tripName: String, vararg moreTrips: String): EditorScene {
    System.setProperty("robolectric.useRealSpinnerSelection", "true")
    val user = signIn(email)
    val tripId = JSONObject(postForm("map/new", "name=$tripName", DatabaseManager.getInstance().accessToken))
        .getJSONObject("map").getString("id")
    moreTrips.forEach { postForm("map/new", "name=$it", DatabaseManager.getInstance().accessToken) }
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putLong("com.zenvalio.app.SHARED_PREF_LAST_FOOTPRINT_INTRO.", System.currentTimeMillis()).commit()
    launchMain()
    activity.sessionManager.updateUser(user)
    assertTrue(awaitTrue { DatabaseManager.getInstance().getMap(tripId) != null })
    activity.findViewById<BottomNavigationView>(R.id.bottom_navigation_bar).selectedItemId = R.id.tab_home
    assertTrue(awaitTrue { shown() is NewEditFootprintFragment })
    return EditorScene(user, tripId, shown() as NewEditFootprintFragment)
}

/**
 * Runs the attachment processing service the editor started, as Android would, and waits until each of
 * [editor]'s photos is prepared.
 */
fun AppTestBase.prepareAttachments(editor: NewEditFootprintFragment) {
    val processing = mutableListOf<Intent>()
    assertTrue(awaitTrue {
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
            .filterTo(processing) { it.component?.className == AttachmentProcessingService::class.java.name }
        processing.isNotEmpty()
    })
    processing.forEach { Robolectric.buildService(AttachmentProcessingService::class.java, it).create().startCommand(0, 1) }
    assertTrue(awaitTrue { editor.appBarProvider.footprintState.footprint.images!!.all { it.filePathPrepared != null && !it.preparing } })
}

/**
 * In [editor], types [text], then goes to Advanced settings and Back, and to Edit place (the map) → Enter
 * coordinates, where a longitude given as north ("15 N") is refused before [lat], [lng] are saved; each
 * return lands in the same open editor.
 */
fun AppTestBase.editAcrossSubScreens(editor: NewEditFootprintFragment, text: String, lat: String, lng: String) {
    editor.requireView().findViewById<EditText>(R.id.detail_field).setText(text)
    // A message shown before (at the bottom, over the form's last button) goes after a few seconds.
    assertTrue(settleUntil { snackbarText() == null })
    editor.requireView().tapWord(activity.getString(R.string.advanced_settings))
    assertTrue("shown: ${shown()}", settleUntil { shown() is FootprintAdvancedSettingsFragment })
    activity.onBackPressedDispatcher.onBackPressed()
    assertTrue("shown: ${shown()}", settleUntil { shown() === editor && editor.isResumed })
    editor.requireView().findViewById<View>(R.id.map_layout).tapShown()
    assertTrue("shown: ${shown()}", settleUntil { shown() is EditLocationFragment })
    shown().requireView().tapWord(activity.getString(R.string.location_manual_bar_header))
    assertTrue(settleUntil { shown() is ManualLocationFragment })
    val manual = shown().requireView()
    manual.findViewById<EditText>(R.id.edit_text1).setText(lat)
    manual.findViewById<EditText>(R.id.edit_text2).setText("15 N")
    activity.window.decorView.tapWord(activity.getString(R.string.button_save))
    assertTrue(settleUntil { snackbarText() == activity.getString(R.string.location_manual_invalid_lon) })
    manual.findViewById<EditText>(R.id.edit_text2).setText(lng)
    activity.window.decorView.tapWord(activity.getString(R.string.button_save))
    assertTrue("shown: ${shown()}", settleUntil { shown() === editor && editor.isResumed })
}
