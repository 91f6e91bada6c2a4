package com.zenvalio.features.newEditTrip

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.data.repository.DatabaseManager
import app.travel.TravelTracker
import app.trip.edit.NewEditTripSharedViewModel
import com.zenvalio.R
import com.zenvalio.features.newEditTripAdvancedSettings.NewEditTripAdvancedSettingsFragment
import com.zenvalio.features.newTripCategories.NewTripCategoriesFragment
import com.zenvalio.features.newTripFellowTravelers.NewTripFellowTravelersFragment
import com.zenvalio.features.newTripSuccess.NewTripSuccessFragment
import com.zenvalio.features.prisaLia.PrisaLiaFragment
import com.zenvalio.features.trip.TripFragment
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.latestDialog
import com.zenvalio.testing.tapWord
import java.awt.image.BufferedImage
import java.io.File
import java.time.LocalDate
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowLooper

/** J27, J28, J29: a new trip typed in the editor is stored with its cover, privacy and options; the new-trip pages follow and lead to the trip. */
class TripEditorJobTest : AppTestBase() {
    private fun click(id: Int) {
        shown().requireView().findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun shownText(id: Int) = shown().requireView().findViewById<TextView>(id).text.toString()

    /** A new trip typed into the editor, as a user starts it: name, [privacyRow] in the privacy sheet, saved. */
    private fun createTripInTheEditor(name: String, privacyRow: Int, before: (NewEditTripFragment) -> Unit = {}) {
        navigator().openNewEditTrip(NewEditTripSharedViewModel.NewEditTripSharedArgs(), emptyList())
        ShadowLooper.idleMainLooper()
        val editor = shown() as NewEditTripFragment
        shown().requireView().findViewById<EditText>(R.id.first_input_view).setText(name)
        click(R.id.textView5)
        val sheet = latestDialog()!!
        sheet.findViewById<View>(privacyRow).performClick()
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        before(editor)
        click(R.id.submit_button)
        assertTrue(awaitTrue { shown() is PrisaLiaFragment })
    }

    @Test
    fun setATripsAdvancedOptions_J28() {
        signIn()
        launchMain()
        navigator().openNewEditTrip(NewEditTripSharedViewModel.NewEditTripSharedArgs(), emptyList())
        ShadowLooper.idleMainLooper()
        assertEquals("New trip", shownText(R.id.toolbar_title))
        // A trip without a name is not sent.
        click(R.id.submit_button)
        assertTrue(shown() is NewEditTripFragment)
        // The privacy sheet's help opens the help article.
        click(R.id.textView5)
        latestDialog()!!.findViewById<View>(R.id.privacy_help).performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()

        createTripInTheEditor("Iceland", R.id.frame3) { editor ->
            // A cover picked in the system's photo picker: the trip is sent with it, and saving ends.
            // The cover's add button is tapped by its word.
            shown().requireView().tapWord(activity.getString(R.string.trip_cover_add))
            val cover = File(activity.cacheDir, "glacier.jpg").also { ImageIO.write(BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "jpg", it) }
            ShadowBitmapFactory.provideWidthAndHeightHints(Uri.fromFile(cover), 1200, 900)
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(cover)))
            assertTrue(awaitTrue { editor.requireView().findViewById<View>(R.id.cancel_button).isShown })
            shown().requireView().tapWord(activity.getString(R.string.trip_advanced_options))
            assertTrue(shown() is NewEditTripAdvancedSettingsFragment)
            click(R.id.switch_1)
            // Save, the word beside the app bar's save icon, hands the options back.
            val save = shown().requireView().findViewById<TextView>(R.id.nav_label)
            assertTrue(save.isShown && save.text.toString() == activity.getString(R.string.button_save))
            click(R.id.nav_label)
            assertTrue(shown() is NewEditTripFragment)
        }
        val trip = (shown() as PrisaLiaFragment).getAppBarProvider().getState().trip
        val stored = JSONObject(postForm("footprints", "map=${trip.id}", DatabaseManager.getInstance().accessToken)).getJSONObject("map")
        assertEquals("Iceland", stored.getString("name"))
        assertEquals("private", stored.getString("privacy"))
        assertEquals(0, stored.getInt("route"))
        assertTrue(stored.getString("picture").isNotEmpty())
        assertEquals(1, JSONObject(postForm("user", "", DatabaseManager.getInstance().accessToken)).getJSONObject("user").getJSONArray("maps").length())
    }

    @Test
    fun walkTheNewTripPages_J29() {
        signIn()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).apply {
            setLocationEnabled(true)
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        }
        launchMain()
        val start = LocalDate.now().plusDays(30).toString()
        createTripInTheEditor("Alps", R.id.frame4) { it.viewModel.applyTripEdits(startDate = start) }
        val trip = (shown() as PrisaLiaFragment).getAppBarProvider().getState().trip
        // With the permissions granted, a trip starting later asks to track from its start date.
        shown().requireView().findViewById<View>(R.id.toggleSwitch).apply { isPressed = true }.performClick()
        ShadowLooper.idleMainLooper()
        val ask = latestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.new_trip_tracker_past_dialog_message), ask.findViewById<TextView>(android.R.id.message)!!.text.toString())
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(TravelTracker.getInstance().isActiveTrip(trip.id))
        click(R.id.actionButton)
        assertTrue(shown() is NewTripFellowTravelersFragment)
        click(R.id.onboarding_next_button)
        assertTrue(shown() is NewTripCategoriesFragment)
        click(R.id.next_button)
        assertTrue(shown() is NewTripSuccessFragment)
        click(R.id.actionButton)
        assertTrue(awaitTrue { shown() is TripFragment })
        // The trip is on top of the screen that opened the editor: neither the editor nor the pages are left.
        activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertTrue(shown() !is TripFragment && shown() !is NewEditTripFragment && shown() !is PrisaLiaFragment)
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
