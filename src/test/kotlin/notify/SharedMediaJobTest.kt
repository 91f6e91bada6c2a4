package notify

import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zenvalio.R
import android.net.Uri
import app.data.repository.DatabaseManager
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.prepareAttachments
import com.zenvalio.ui.MainActivity
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

/** Photos shared from another app open the new-footprint editor with the photos attached; they are saved with it. */
class SharedMediaJobTest : AppTestBase() {
    @Test
    fun sharedPhotoOpensTheEditorWithIt() {
        // The editor's trip spinner selects as Android does (Robolectric's shadow re-enters its listener).
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        val user = signIn("share@example.com")
        val token = DatabaseManager.getInstance().accessToken
        val tripId = JSONObject(postForm("map/new", "name=Coast", token)).getJSONObject("map").getString("id")
        val photos = listOf("harbour.jpg", "boats.jpg").map { name ->
            File(RuntimeEnvironment.getApplication().cacheDir, name).also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        }
        val send = Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(photos.map { Uri.fromFile(it) }))
        // The manifest routes the share to the main activity.
        val target = RuntimeEnvironment.getApplication().packageManager.queryIntentActivities(send, 0).single().activityInfo.name
        assertEquals(MainActivity::class.java.name, target)

        // The app is running with the user's trips loaded when the photo is shared to it.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        activity.sessionManager.updateUser(user)
        assertTrue(awaitTrue { DatabaseManager.getInstance().getMap(tripId) != null })
        controller.newIntent(send.setClassName("com.zenvalio", target))
        val editor = { shown() as? NewEditFootprintFragment }
        assertTrue("shown: ${shown()}", awaitTrue { editor()?.appBarProvider?.footprintState?.footprint?.images?.size == 2 })
        assertEquals(photos.map { Uri.fromFile(it) }, editor()!!.appBarProvider.footprintState.footprint.images!!.map { it.uri })
        assertTrue(editor()!!.appBarProvider.mode.isOpenedFromExternalApp)

        // Placed and the photos prepared but not named, it is not saved: the editor asks for a name.
        val shownEditor = editor()!!
        shownEditor.applyLocation(Location("manual").apply { latitude = 54.3; longitude = 10.1 })
        prepareAttachments(shownEditor)
        shownEditor.menuProvider.onMenuItemSelected(RoboMenuItem(R.id.action_save_new_footprint))
        ShadowLooper.idleMainLooper()
        assertEquals(activity.getString(R.string.error_name_empty),
            activity.findViewById<android.widget.TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString())
        // Named, it is saved as a draft with both photos.
        shownEditor.requireView().findViewById<EditText>(R.id.title_field).setText("Harbour")
        shownEditor.menuProvider.onMenuItemSelected(RoboMenuItem(R.id.action_save_new_footprint))
        ShadowLooper.idleMainLooper()
        val menu = shownEditor.parentFragmentManager.findFragmentByTag("footprint_check_draft_menu") as DialogFragment
        menu.dialog!!.findViewById<ListView>(R.id.dialog_listview).performItemClick(null, 0, 0)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(awaitTrue { DatabaseManager.getInstance().getOfflineFootprints(user.id).singleOrNull()?.images?.size == 2 })
    }

    @After
    fun resetSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }
}
