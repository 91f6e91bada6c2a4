package com.zenvalio.features.attachmentPreview

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import app.data.repository.DatabaseManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zenvalio.R
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.openFootprintEditor
import com.zenvalio.testing.tapWord
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** A photo picked in the footprint editor is previewed and removed there; the editor loses it. */
class AttachmentPreviewJobTest : AppTestBase() {

    @Test
    fun photoRemovedInPreviewLeavesTheEditor() {
        val editor = editorWithTwoPhotos()
        // The grid shows the photos and, after them, the add tile.
        val tiles = editor.imageAdapter!!.itemCount

        val preview = openPreview(editor)
        assertEquals(2, preview.pageIndicatorAdapter.itemCount)
        // The page gives the picture the pager's height, not the height of a picture still loading.
        assertTrue(awaitTrue { preview.requireView().findViewById<View>(R.id.image_view).height > 0 })

        // The preview's own bar has its title and the options item; options → "remove" removes the shown photo alone.
        val bar = preview.requireView().findViewById<View>(R.id.app_toolbar)
        assertEquals(activity.getString(R.string.editor_edit_photos), bar.findViewById<TextView>(R.id.toolbar_title).text.toString())
        bar.tapWord(activity.getString(R.string.menu_options))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.footer_container).performClick()
        assertTrue(awaitTrue { preview.pageIndicatorAdapter.itemCount == 1 })
        // Options menu → "caption" asks for the caption of the photo left.
        captionShownPhoto(bar, "Blue lake")

        // Back hands the footprint to the editor with one photo and its caption.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(awaitTrue { shown() === editor })
        assertEquals(listOf("Blue lake"), editor.appBarProvider.footprintState.footprint.images!!.map { it.caption })
        assertEquals(tiles - 1, editor.imageAdapter!!.itemCount)
    }

    @Test
    fun captionGoesToTheShownPhotoAlone() {
        val editor = editorWithTwoPhotos()
        val bar = openPreview(editor).requireView().findViewById<View>(R.id.app_toolbar)

        // Options menu → "caption" on the shown photo; the other photo keeps no caption.
        captionShownPhoto(bar, "Blue lake")

        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(awaitTrue { shown() === editor })
        val images = editor.appBarProvider.footprintState.footprint.images!!
        assertEquals(listOf(1, 1), listOf(images.count { it.caption == "Blue lake" }, images.count { it.caption == null }))
    }

    /** The system photo picker answers the editor's request 101 with each picked file. */
    private fun editorWithTwoPhotos(): NewEditFootprintFragment {
        val editor = openFootprintEditor("preview@example.com", "Alps").editor
        for (name in listOf("lake.jpg", "hut.jpg")) {
            val photo = File(activity.cacheDir, name).apply { writeBytes(ByteArray(64)) }
            editor.onActivityResult(101, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        assertTrue(awaitTrue { editor.appBarProvider.footprintState.footprint.images?.size == 2 })
        return editor
    }

    private fun openPreview(editor: NewEditFootprintFragment): AttachmentPreviewFragment {
        editor.requireView().findViewById<View>(R.id.new_edit_footprint_action_button).performClick()
        assertTrue(awaitTrue { shown() is AttachmentPreviewFragment })
        return shown() as AttachmentPreviewFragment
    }

    /** Options menu → "caption", typed into its dialog and confirmed. */
    private fun captionShownPhoto(bar: View, text: String) {
        bar.tapWord(activity.getString(R.string.menu_options))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.settings3_container).performClick()
        assertTrue(awaitTrue { activity.supportFragmentManager.findFragmentByTag("dialog") != null })
        val caption = activity.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment
        caption.dialog!!.findViewById<EditText>(R.id.dialogWithInputInputSpace).setText(text)
        (caption.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    @After
    fun resetSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }
}
