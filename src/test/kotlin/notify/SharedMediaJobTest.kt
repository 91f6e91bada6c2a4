package notify

import android.content.Intent
import android.net.Uri
import app.data.repository.DatabaseManager
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
import com.zenvalio.testing.AppTestBase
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

/** J64: a photo shared from another app opens the new-footprint editor with the photo attached. */
class SharedMediaJobTest : AppTestBase() {
    @Test
    fun sharedPhotoOpensTheEditorWithIt() {
        // The editor's trip spinner selects as Android does (Robolectric's shadow re-enters its listener).
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        val user = signIn("share@example.com")
        val token = DatabaseManager.getInstance().accessToken
        val tripId = JSONObject(postForm("map/new", "name=Coast", token)).getJSONObject("map").getString("id")
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "harbour.jpg")
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo)
        val send = Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo))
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
        assertTrue("shown: ${shown()}", awaitTrue { editor()?.appBarProvider?.footprintState?.footprint?.images?.size == 1 })
        assertEquals(Uri.fromFile(photo), editor()!!.appBarProvider.footprintState.footprint.images!![0].uri)
        assertTrue(editor()!!.appBarProvider.mode.isOpenedFromExternalApp)
    }

    @After
    fun resetSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }
}
