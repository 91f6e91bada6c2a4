/*
 * Opens the app's settings through the navigator and checks their preference list, the map style
 * screen behind it, and navigation back out of both. Each test calls openSettings first, which
 * signs in, builds MainActivity with a Robolectric controller, opens settings and returns the
 * preference fragment nested in the settings fragment's own container. The controller is kept so a
 * test can recreate the activity, as the system does after ending the app in the background. Each
 * navigation step is followed by idling the main looper, so queued fragment work runs before
 * anything is looked up.
 */
package com.zenvalio.features.settings

import androidx.preference.Preference
import androidx.preference.PreferenceManager
import app.ui.binding.SwitchRowBinding
import com.zenvalio.R
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.all
import com.zenvalio.ui.MainActivity
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLooper

/**
 * The app settings open through the navigator with their preferences, also when the app is restored with
 * them open; the map style chosen there is kept, and the style screen's back arrow returns to the settings.
 */
class SettingsJobTest : AppTestBase() {
    /**
     * Set only by openSettings, so any test touching it must call that first; recreate() on it
     * swaps in a new activity instance.
     */
    private lateinit var controller: ActivityController<MainActivity>

    /**
     * The sign-in comes before the activity is built, so MainActivity starts with a user. Both
     * casts throw if another fragment is shown or sits in the inner container.
     */
    private fun openSettings(): SettingsFragment.MapStylePreferenceFragment {
        signIn("settings@example.com")
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        ShadowLooper.idleMainLooper()
        navigator().openSettings()
        ShadowLooper.idleMainLooper()
        val settings = shown() as SettingsFragment
        return settings.childFragmentManager.findFragmentById(R.id.fragment_container) as SettingsFragment.MapStylePreferenceFragment
    }

    @Test
    fun settingsShowTheirPreferences() {
        val list = openSettings()
        assertEquals(R.id.settings, navController.currentDestination?.id)
        assertFalse(activity.isBottomNavVisible())
        val mapStyle = list.findPreference<Preference>("map_style_preference")!!
        assertEquals(list.getString(R.string.settings_map_style), mapStyle.title)
        assertTrue(mapStyle.isVisible && mapStyle.isEnabled)

        // The system ends the app in the background and restores it with the settings open.
        controller.recreate()
        // After recreate() the old activity is destroyed, so `activity` is reassigned; later calls
        // would otherwise read the dead instance.
        activity = controller.get()
        ShadowLooper.idleMainLooper()
        // The restored preference fragment is a new instance, so it is looked up again instead of
        // reusing `list`.
        val restored = (shown() as SettingsFragment).childFragmentManager.findFragmentById(R.id.fragment_container)
            as SettingsFragment.MapStylePreferenceFragment
        restored.findPreference<Preference>("map_style_preference")!!.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(shown() is SettingsMapStyleFragment)
    }

    @Test
    fun mapStyleChosenInSettingsIsStored() {
        openSettings().findPreference<Preference>("map_style_preference")!!.performClick()
        ShadowLooper.idleMainLooper()
        val styles = SwitchRowBinding.bind((shown() as SettingsMapStyleFragment).requireView())
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)

        // The two reads use different defaults, 0 and then -1, so neither assertion can pass on a
        // missing key: leading stores 1, trailing stores 0.
        styles.leadingFrame.performClick()
        assertEquals(1, prefs.getInt("com.zenvalio.app.SHARED_PREF_MAP_STYLE", 0))
        styles.trailingFrame.performClick()
        assertEquals(0, prefs.getInt("com.zenvalio.app.SHARED_PREF_MAP_STYLE", -1))

        // Pitch starts enabled, and one tap on the switch turns it off.
        assertFalse(SettingsMapStyleFragment.isPitchDisabled(activity))
        styles.toggleSwitch.performClick()
        assertTrue(SettingsMapStyleFragment.isPitchDisabled(activity))

        val toolbar = styles.root.findViewById<Toolbar>(R.id.app_toolbar)
        // The toolbar's back arrow is the ImageButton whose drawable is the same object as
        // navigationIcon; it is matched by identity because it is not looked up by an id.
        toolbar.all<ImageButton>().first { it.drawable === toolbar.navigationIcon }.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.settings, navController.currentDestination?.id)
        // The settings' own Back, by its word beside the arrow, leaves them.
        shown().requireView().all<TextView>().first { it.isShown && it.text.toString() == "Back" }.performClick()
        ShadowLooper.idleMainLooper()
        // This only checks that settings were left, not which destination follows.
        assertTrue(navController.currentDestination?.id != R.id.settings)
    }
}
