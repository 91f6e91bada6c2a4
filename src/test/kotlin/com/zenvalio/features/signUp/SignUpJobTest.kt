package com.zenvalio.features.signUp

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.data.repository.DatabaseManager
import app.ui.binding.EditFormBinding
import com.zenvalio.R
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.tapWord
import com.zenvalio.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** An account made through the sign-up form opens the tour; the form's field checks and their messages. */
class SignUpJobTest : AppTestBase() {
    /** Crashlytics ends the JVM on a library thread's exception when no runtime handler stands behind it. */
    @Before
    fun keepJvmOnLibraryThreadErrors() = Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }

    private lateinit var controller: ActivityController<MainActivity>

    private fun openForm(email: String? = null): EditFormBinding {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        ShadowLooper.idleMainLooper()
        navigator().navigateToStart()
        ShadowLooper.idleMainLooper()
        navigator().openSignUp(app.signup.SignUpFragmentArgs(null, null, null, null, email))
        ShadowLooper.idleMainLooper()
        return EditFormBinding.bind(shown().requireView())
    }

    private fun EditFormBinding.fill(first: String, last: String, email: String, password: String, agreed: Boolean) {
        emailInput.setText(first)
        phoneInput.setText(last)
        nameInput.setText(email)
        noteInput.setText(password)
        checkBox.isChecked = agreed
        submitButton.performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    /**
     * Waits until [res] is on screen, then lets its time run out: a message queued behind a shown one is
     * held only weakly by Material's SnackbarManager and may be collected before its turn.
     */
    private fun shows(res: Int) = awaitTrue {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        activity.getString(res) in texts(activity.window.decorView)
    }.also { ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS) }

    @Test
    fun formCreatesAccountAndOpensTheTabs() {
        val form = openForm()
        form.fill("Eva", "Berg", "eva@example.com", "longpass1", agreed = true)

        // The tour comes over the tabs.
        assertTrue(awaitTrue { navController.currentDestination?.id == R.id.tour })
        assertEquals(R.id.community, navController.previousBackStackEntry?.destination?.id)
        assertNotNull(server.userIdByEmail("eva@example.com"))
        assertEquals("eva@example.com", DatabaseManager.getInstance().currentUser?.email)
    }

    @Test
    fun formRejectsMissingFieldsShortPasswordAndNoAgreement() {
        val form = openForm()
        form.fill("Eva", "", "eva@example.com", "longpass1", agreed = true)
        assertTrue(shows(R.string.complete_required_fields))

        form.fill("Eva", "Berg", "eva@example.com", "  short1  ", agreed = true)
        assertTrue(shows(R.string.password_error))

        form.fill("Eva", "Berg", "eva@example.com", "longpass1", agreed = false)
        assertTrue(shows(R.string.error_checkbox))

        assertNull(server.userIdByEmail("eva@example.com"))
        assertEquals(R.id.signUp, navController.currentDestination?.id)
    }

    @Test
    fun controlsBesideTheFieldsUnlockTheEmailAndShowThePassword() {
        // An address handed over (as from a social sign-in) is locked until Change, tapped by its word, unlocks it.
        val form = openForm(email = "mia@example.com")
        assertTrue(!form.nameInput.isEnabled)
        form.root.tapWord("Change")
        assertTrue(form.nameInput.isEnabled && !form.imageView.isShown)
        // Show shows the password, and its word turns to Hide, which hides it again.
        form.noteInput.setText("longpass1")
        form.root.tapWord("Show")
        assertNull(form.noteInput.transformationMethod)
        form.root.tapWord("Hide")
        assertNotNull(form.noteInput.transformationMethod)
    }

    @Test
    fun handedOverEmailStaysLockedWhenTheDeviceTurns() {
        openForm(email = "mia@example.com")
        // The device turns: the activity and the form are made again from their saved state.
        controller.recreate()
        activity = controller.get()
        ShadowLooper.idleMainLooper()
        val form = EditFormBinding.bind(shown().requireView())
        assertTrue(!form.nameInput.isEnabled && form.imageView.isShown)
    }
}
