package com.zenvalio.features.newEditTrip

import android.view.View
import app.data.repository.DatabaseManager
import app.trip.edit.NewEditTripSharedViewModel
import com.zenvalio.R
import com.zenvalio.core.datamodel.Map
import com.zenvalio.features.newEditTripAdvancedSettings.NewEditTripAdvancedSettingsFragment
import com.zenvalio.features.newTripCategories.NewTripCategoriesFragment
import com.zenvalio.features.newTripFellowTravelers.NewTripFellowTravelersFragment
import com.zenvalio.features.newTripSuccess.NewTripSuccessFragment
import com.zenvalio.features.prisaLia.PrisaLiaFragment
import com.zenvalio.features.trip.TripFragment
import com.zenvalio.testing.AppTestBase
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.shadows.ShadowLooper

/** J28, J29: a trip's advanced options come back to the editor; the new-trip pages lead to the trip. */
class TripEditorJobTest : AppTestBase() {
    private fun click(id: Int) {
        shown().requireView().findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun setATripsAdvancedOptions_J28() {
        signIn()
        val created = postForm("map/new", "name=Alps&start_date=2026-01-10&privacy=public", DatabaseManager.getInstance().accessToken)
        val trip = Map(JSONObject(created).getJSONObject("map"))
        launchMain()
        navigator().openNewEditTrip(NewEditTripSharedViewModel.NewEditTripSharedArgs(trip), emptyList())
        ShadowLooper.idleMainLooper()
        val editor = shown() as NewEditTripFragment
        val routeBefore = editor.viewModel.getState().trip.route
        click(R.id.settings_button)
        assertTrue(shown() is NewEditTripAdvancedSettingsFragment)
        click(R.id.switch_1)
        activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertTrue(shown() is NewEditTripFragment)
        assertEquals(routeBefore != true, (shown() as NewEditTripFragment).viewModel.getState().trip.route)
    }

    @Test
    fun walkTheNewTripPages_J29() {
        signIn()
        val created = postForm("map/new", "name=Alps&start_date=2026-01-10&privacy=public", DatabaseManager.getInstance().accessToken)
        launchMain()
        navigator().openCreatedTrip(Map(JSONObject(created).getJSONObject("map")))
        ShadowLooper.idleMainLooper()
        assertTrue(shown() is PrisaLiaFragment)
        click(R.id.actionButton)
        assertTrue(shown() is NewTripFellowTravelersFragment)
        click(R.id.onboarding_next_button)
        assertTrue(shown() is NewTripCategoriesFragment)
        click(R.id.next_button)
        assertTrue(shown() is NewTripSuccessFragment)
        click(R.id.actionButton)
        assertTrue(awaitTrue { shown() is TripFragment })
    }

    companion object {
        /** Crashlytics hands an uncaught exception to the JVM's default handler, or ends the JVM when there is none. */
        @JvmStatic
        @BeforeClass
        fun printUncaughtExceptions() {
            Thread.setDefaultUncaughtExceptionHandler { thread, e -> System.err.println("Uncaught in ${thread.name}: ${e.stackTraceToString()}") }
        }
    }
}
