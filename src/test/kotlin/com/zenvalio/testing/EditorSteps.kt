package com.zenvalio.testing

import androidx.preference.PreferenceManager
import app.data.repository.DatabaseManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zenvalio.R
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment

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
