package com.zenvalio.features.settings

import androidx.preference.Preference
import androidx.preference.PreferenceManager
import app.ui.binding.SwitchRowBinding
import com.zenvalio.R
import com.zenvalio.testing.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLooper

/** J61: the app settings open through the navigator with their preferences; J58: the map style chosen there is kept. */
class SettingsJobTest : AppTestBase() {

    private fun openSettings(): SettingsFragment.MapStylePreferenceFragment {
        signIn("settings@example.com")
        launchMain()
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
    }

    @Test
    fun mapStyleChosenInSettingsIsStored() {
        openSettings().findPreference<Preference>("map_style_preference")!!.performClick()
        ShadowLooper.idleMainLooper()
        val styles = SwitchRowBinding.bind((shown() as SettingsMapStyleFragment).requireView())
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)

        styles.leadingFrame.performClick()
        assertEquals(1, prefs.getInt("com.zenvalio.app.SHARED_PREF_MAP_STYLE", 0))
        styles.trailingFrame.performClick()
        assertEquals(0, prefs.getInt("com.zenvalio.app.SHARED_PREF_MAP_STYLE", -1))

        assertFalse(SettingsMapStyleFragment.isPitchDisabled(activity))
        styles.toggleSwitch.performClick()
        assertTrue(SettingsMapStyleFragment.isPitchDisabled(activity))
    }
}
