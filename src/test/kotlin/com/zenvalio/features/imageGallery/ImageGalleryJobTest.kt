/*
 * Runs two gallery scenarios against the test server and the local store. The first uploads two
 * photos, creates a footprint holding both with captions, and stores it. It opens the gallery on
 * the second photo and deletes that photo from the menu, checking the server, the store and the
 * pages. Then it deletes the footprint on the server behind the app's back and expects a caption
 * edit to be refused. The second stores an offline footprint whose only attachment is an empty GPX
 * file and expects a retry button. The private texts helper reads every visible string for these
 * checks.
 */
package com.zenvalio.features.imageGallery

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import app.data.repository.DatabaseManager
import app.gallery.GalleryItemFragment
import com.zenvalio.R
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.ImageMetaData
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.latestDialogMessage
import com.zenvalio.testing.tapWord
import com.zenvalio.testing.uploadPhoto
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/** A footprint's photos from the server, opened full screen through the navigator; an empty track there offers a retry. */
class ImageGalleryJobTest : AppTestBase() {

    @Test
    fun footprintPhotosOpenAsGalleryPages() {
        val user = signIn("gallery@example.com")
        val token = DatabaseManager.getInstance().accessToken
        val trip = JSONObject(postForm("map/new", "name=Alps", token)).getJSONObject("map").getString("id")
        val first = uploadPhoto(token)
        val second = uploadPhoto(token)
        // images[0] and images[1] fix the order of the attachments; captions are keyed by each
        // uploaded name, so the first photo is "Summit hut" and the second "Blue lake".
        val answer = postForm(
            "footprint/new",
            "map=$trip&name=Hut&lat=47.1&lng=11.2&images[0]=$first&images[1]=$second" +
                "&captions[$first]=Summit+hut&captions[$second]=Blue+lake",
            token,
        )
        // Built from the server's answer, so localId holds the server's footprint id, which the
        // later requests use.
        val footprint = Footprint(JSONObject(answer).getJSONObject("footprint"))

        // Lists keep the footprints they show in the local store, where the gallery reads it.
        DatabaseManager.getInstance().insertFootprintNow(footprint)
        launchMain()
        // Index 1 selects images[1], the second photo, whose caption "Blue lake" the next line
        // waits for.
        navigator().openFootprintGallery(1, footprint, user)

        assertTrue("shown: ${shown()}", awaitTrue { shown() is ImageGalleryFragment && texts(shown().view).contains("Blue lake") })
        val pages = shown().childFragmentManager.fragments.filterIsInstance<GalleryItemFragment>()
        // Only the page that is resumed counts, since a pager keeps neighbouring pages created;
        // exactly one must be resumed, and its index must be 1.
        assertEquals(listOf(1), pages.filter { it.isResumed }.map { it.requireArguments().getInt("attachment_index") })
        // The photo page shows its picture (the image view, not the video player).
        val page = pages.single { it.isResumed }.requireView()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.image_view).visibility)
        assertTrue(page.findViewById<android.widget.ImageView>(R.id.image_view).drawable != null)
        // The picture must fill more than half the page's height, not just exist with a drawable.
        assertTrue(page.findViewById<View>(R.id.image_view).height > page.height / 2)

        // Delete (the owner's menu) asks first; confirmed by its word, the footprint's edit leaves the shown photo out.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_delete))
        val confirm = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.delete_confirm), latestDialogMessage())
        // Tapped by the button's word rather than its id.
        confirm.window!!.decorView.tapWord(activity.getString(R.string.delete))
        assertTrue(awaitTrue {
            val images = JSONObject(postForm("footprint", "footprint=${footprint.localId}", token)).getJSONObject("footprint").getJSONArray("images")
            // The server keeps one image, and its filename starts with the part of the first
            // upload's name before the first dot, so the deleted one was the second.
            images.length() == 1 && images.getJSONObject(0).getString("filename").startsWith(first.substringBefore('.'))
        })
        // The stored footprint and the gallery's pages keep only the other photo.
        assertTrue(awaitTrue {
            // Waits until the store and the pager both agree; the screen check also needs "Blue
            // lake" gone from every page.
            DatabaseManager.getInstance().getFootprint(footprint.localId).images!!.map { it.caption } == listOf("Summit hut") &&
                texts(shown().view).let { "Summit hut" in it && "Blue lake" !in it }
        })

        // The footprint is deleted meanwhile on another device: a new caption is refused with the server's message, and not kept.
        postForm("footprint/delete", "footprint=${footprint.localId}", token)
        // The footprint is already gone on the server, so the caption edit that follows must fail
        // there.
        activity.window.decorView.tapWord(activity.getString(R.string.menu_edit_caption))
        // The caption dialog appears asynchronously in the gallery's child fragment manager under
        // the tag "dialog".
        assertTrue(awaitTrue { shown().childFragmentManager.findFragmentByTag("dialog") != null })
        val caption = shown().childFragmentManager.findFragmentByTag("dialog") as androidx.fragment.app.DialogFragment
        caption.dialog!!.findViewById<android.widget.EditText>(R.id.dialogWithInputInputSpace).setText("Glacier lake")
        (caption.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The snackbar text is the server's message, shown as it comes back.
        assertTrue(awaitTrue { activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() == "Image not found" })
        // Checked once, after the snackbar has appeared: the rejected caption appears neither on
        // screen nor in the stored images.
        assertTrue(!texts(shown().view).contains("Glacier lake") &&
            DatabaseManager.getInstance().getFootprint(footprint.localId).images!!.none { it.caption == "Glacier lake" })
    }

    @Test
    fun anEmptyGpxTrackOffersRetryInsteadOfClosingTheApp() {
        val user = signIn("track@example.com")
        val app = RuntimeEnvironment.getApplication()
        // An empty track file, as a failed export or transfer leaves it.
        val track = File(app.filesDir, "ridge.gpx").apply { writeText("") }
        val footprint = Footprint.createOffline(PreferenceManager.getDefaultSharedPreferences(app))
        footprint.name = "Ridge"
        // The attachment is marked offline and points at the local empty file through
        // filePathPrepared, so the gallery reads it from disk and not from the server.
        footprint.images = arrayListOf(ImageMetaData().apply {
            type = "gpx"; online = false; filename = "ridge.gpx"; filePathPrepared = track.path; footprintId = footprint.localId
        })
        // Called after the list is assigned and before the insert, in that order.
        footprint.serializeImages()
        DatabaseManager.getInstance().insertFootprintNow(footprint)
        launchMain()
        navigator().openFootprintGallery(0, footprint, user)

        // A lambda, so each poll looks again; until the gallery and a resumed page exist, the safe
        // calls give null.
        val page = { (shown() as? ImageGalleryFragment)?.childFragmentManager?.fragments?.filterIsInstance<GalleryItemFragment>()?.firstOrNull { it.isResumed }?.view }
        // isShown is true only when the button and all its ancestors are visible and attached, so
        // the retry must actually be on screen.
        assertTrue(awaitTrue { page()?.findViewById<View>(R.id.retry_button)?.isShown == true })
    }

    /**
     * Walks the tree depth first in child order and gathers every TextView's text, buttons
     * included because they are TextViews; any other leaf adds nothing, and a null view gives an
     * empty list.
     */
    private fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
