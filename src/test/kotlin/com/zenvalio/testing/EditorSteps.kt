package com.zenvalio.testing

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import app.data.repository.DatabaseManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zenvalio.R
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.core.service.AttachmentProcessingService
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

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

/** The word [word] shown in this view (with a size once on screen), or null. */
private fun View.shownWord(word: String): TextView? {
    fun shown(v: View) = generateSequence(v) { if (it === this) null else it.parent as? View }.all { it.visibility == View.VISIBLE }
    return allOf(this, TextView::class.java)
        .firstOrNull { it.text.toString() == word && shown(it) && (!it.isAttachedToWindow || it.width > 0 && it.height > 0) }
}

/**
 * Taps the word [word] shown in this view as a finger does: the nearest view holding it that takes taps (its
 * own button, or the pair of an icon and its word) gets the click.
 */
fun View.tapWord(word: String) {
    assertTrue("$word is not shown with a size", settleUntil { shownWord(word) != null })
    generateSequence<View>(shownWord(word)!!) { it.parent as? View }.first { it.isClickable }.performClick()
    ShadowLooper.idleMainLooper()
}
