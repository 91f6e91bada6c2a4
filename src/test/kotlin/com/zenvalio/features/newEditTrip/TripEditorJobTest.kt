package com.zenvalio.features.newEditTrip

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.ColorUtils
import com.google.android.material.snackbar.Snackbar
import app.data.repository.DatabaseManager
import app.travel.TravelTracker
import app.trip.edit.NewEditTripSharedViewModel
import com.zenvalio.R
import com.zenvalio.features.newEditTripAdvancedSettings.NewEditTripAdvancedSettingsFragment
import com.zenvalio.features.newTripCategories.NewTripCategoriesFragment
import com.zenvalio.features.newTripFellowTravelers.NewTripFellowTravelersFragment
import com.zenvalio.features.newTripSuccess.NewTripSuccessFragment
import com.zenvalio.features.newTripTracker.NewTripTrackerFragment
import com.zenvalio.features.trip.TripFragment
import com.zenvalio.features.webView.WebViewFragment
import com.zenvalio.ui.MainActivity
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.all
import com.zenvalio.testing.latestDialog
import com.zenvalio.testing.settleUntil
import com.zenvalio.testing.snackbarText
import com.zenvalio.testing.tapShown
import com.zenvalio.testing.tapWord
import java.awt.image.BufferedImage
import java.io.File
import java.time.LocalDate
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowLooper

/**
 * A new trip typed in the editor is stored with its cover, privacy and options; the new-trip pages
 * follow and lead to the trip, their buttons named and reachable.
 */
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
        assertTrue(awaitTrue { shown() is NewTripTrackerFragment })
    }

    @Test
    fun setATripsAdvancedOptions() {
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
            // The cover's word has a dark backing: white on it reads over any cover, even a white one.
            val word = byWord<TextView>(activity.getString(R.string.trip_cover_add))!!
            assertTrue(ColorUtils.calculateContrast(word.currentTextColor, ColorUtils.compositeColors((word.background as ColorDrawable).color, Color.WHITE)) >= 4.5)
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
        val trip = (shown() as NewTripTrackerFragment).getAppBarProvider().getState().trip
        val stored = JSONObject(postForm("footprints", "map=${trip.id}", DatabaseManager.getInstance().accessToken)).getJSONObject("map")
        assertEquals("Iceland", stored.getString("name"))
        assertEquals("private", stored.getString("privacy"))
        assertEquals(0, stored.getInt("route"))
        assertTrue(stored.getString("picture").isNotEmpty())
        assertEquals(1, JSONObject(postForm("user", "", DatabaseManager.getInstance().accessToken)).getJSONObject("user").getJSONArray("maps").length())
    }

    /** The shown view of type [T] whose word is [word], or null. */
    private inline fun <reified T : TextView> byWord(word: String): T? =
        shown().view?.all<T>()?.firstOrNull { it.isShown && it.text.toString() == word }

    /** The contrast of [button]'s word with its background, drawn beside the word. */
    private fun contrast(button: Button): Double {
        val drawn = Bitmap.createBitmap(button.width, button.height, Bitmap.Config.ARGB_8888).also { button.draw(Canvas(it)) }
        return ColorUtils.calculateContrast(button.currentTextColor, drawn.getPixel(button.paddingLeft / 2, button.height / 2))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun walkTheNewTripPages() {
        signIn()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).apply {
            setLocationEnabled(true)
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        }
        launchMain()
        val start = LocalDate.now().plusDays(30).toString()
        createTripInTheEditor("Alps", R.id.frame4) { it.viewModel.applyTripEdits(startDate = start) }
        val page = shown() as NewTripTrackerFragment
        val trip = page.getAppBarProvider().getState().trip
        // Location refused once (the system's answer to the page's request, handed on by the activity): the request to allow it lies
        // above the page's forward button.
        page.requireView().findViewById<View>(R.id.toggleSwitch).apply { isPressed = true }.performClick()
        val asked = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(settleUntil { snackbarText() != null })
        val message = generateSequence(activity.findViewById<View>(com.google.android.material.R.id.snackbar_text)) { it.parent as? View }
            .first { it is Snackbar.SnackbarLayout }
        val forward = byWord<Button>("Start trip")!!
        val (messageAt, forwardAt) = IntArray(2).also { message.getLocationInWindow(it) } to IntArray(2).also { forward.getLocationInWindow(it) }
        assertTrue(settleUntil { message.getLocationInWindow(messageAt); messageAt[1] + message.height <= forwardAt[1] })
        // Its message and its action word (Enable) read on it.
        val behind = Bitmap.createBitmap(message.width, message.height, Bitmap.Config.ARGB_8888).also { message.draw(Canvas(it)) }.getPixel(message.width / 2, 2)
        assertTrue(listOf(com.google.android.material.R.id.snackbar_text, com.google.android.material.R.id.snackbar_action)
            .all { ColorUtils.calculateContrast(message.findViewById<TextView>(it).currentTextColor, behind) >= 4.5 })
        // Then allowed: a trip starting later asks to track from its start date (Yes); the request goes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        page.requireView().findViewById<View>(R.id.toggleSwitch).apply { isPressed = true }.performClick()
        ShadowLooper.idleMainLooper()
        val ask = latestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.new_trip_tracker_past_dialog_message), ask.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals("Yes", ask.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        ask.getButton(DialogInterface.BUTTON_POSITIVE).tapShown()
        assertTrue(settleUntil { TravelTracker.getInstance().isActiveTrip(trip.id) })
        assertTrue(settleUntil { snackbarText() == null })

        // The help icon's word opens the tracker's help page.
        byWord<TextView>("Help")!!.tapShown()
        assertTrue(awaitTrue { shown() is WebViewFragment })
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(awaitTrue { shown() is NewTripTrackerFragment })
        // Pages 1, 2 and 4 name their up button; page 2's, tapped by its word, returns to page 1. (The forward
        // button's word follows the switch.)
        assertTrue(settleUntil { byWord<TextView>("Back") != null })
        byWord<Button>("Stop trip")!!.tapShown()
        assertTrue(awaitTrue { shown() is NewTripFellowTravelersFragment })
        byWord<TextView>("Back")!!.tapShown()
        assertTrue(awaitTrue { shown() is NewTripTrackerFragment })
        assertTrue(settleUntil { byWord<Button>("Stop trip") != null })
        byWord<Button>("Stop trip")!!.tapShown()
        assertTrue(awaitTrue { shown() is NewTripFellowTravelersFragment })
        click(R.id.onboarding_next_button)
        assertTrue(shown() is NewTripCategoriesFragment)
        // A category's word reads on its button, and still once chosen.
        val category = shown().requireView().all<Button>().first { it.getTag(R.id.category_string) != null }
        assertTrue(settleUntil { category.width > 0 } && contrast(category) >= 4.5)
        category.tapShown()
        assertTrue(category.isSelected && contrast(category) >= 4.5)
        click(R.id.next_button)
        assertTrue(shown() is NewTripSuccessFragment)
        assertTrue(settleUntil { byWord<TextView>("Back") != null })
        click(R.id.actionButton)
        assertTrue(awaitTrue { shown() is TripFragment })
        // The trip is on top of the screen that opened the editor: neither the editor nor the pages are left.
        activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertTrue(shown() !is TripFragment && shown() !is NewEditTripFragment && shown() !is NewTripTrackerFragment)
    }

    @Test
    fun leavingTheAppWhileAskedForTheStartDateLeavesTheSwitchOff() {
        signIn()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).apply {
            setLocationEnabled(true)
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = main.get()
        ShadowLooper.idleMainLooper()
        createTripInTheEditor("Alps", R.id.frame4) { it.viewModel.applyTripEdits(startDate = LocalDate.now().plusDays(30).toString()) }
        val switch = shown().requireView().findViewById<CompoundButton>(R.id.toggleSwitch)
        switch.apply { isPressed = true }.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(latestDialog()!!.isShowing)
        // The user leaves the app while asked, and comes back: tracking never started, so the switch is off.
        main.pause().stop()
        ShadowLooper.idleMainLooper()
        main.start().resume()
        ShadowLooper.idleMainLooper()
        assertFalse(switch.isChecked)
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
