package com.zenvalio.features.attachmentPreview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.preference.PreferenceManager
import app.data.repository.DatabaseManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zenvalio.R
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.openFootprintEditor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** J39: a photo picked in the footprint editor is previewed and removed there; the editor loses it. */
class AttachmentPreviewJobTest : AppTestBase() {

    @Test
    fun photoRemovedInPreviewLeavesTheEditor() {
        val editor = openFootprintEditor("preview@example.com", "Alps").editor

        // The system photo picker answers the editor's request 101 with the picked file.
        val photo = File(activity.cacheDir, "lake.jpg").apply { writeBytes(ByteArray(64)) }
        editor.onActivityResult(101, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        assertTrue(awaitTrue { editor.appBarProvider.footprintState.footprint.images?.size == 1 })
        // The grid shows the photo and, after it, the add tile.
        val tiles = editor.imageAdapter!!.itemCount

        editor.requireView().findViewById<View>(R.id.new_edit_footprint_action_button).performClick()
        assertTrue(awaitTrue { shown() is AttachmentPreviewFragment })
        val preview = shown() as AttachmentPreviewFragment
        assertEquals(1, preview.pageIndicatorAdapter.itemCount)

        // Options menu → "remove": with no attachment left the preview closes and hands the footprint back.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_options))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.footer_container).performClick()
        assertTrue(awaitTrue { shown() === editor })
        assertEquals(0, editor.appBarProvider.footprintState.footprint.images!!.size)
        assertEquals(tiles - 1, editor.imageAdapter!!.itemCount)
    }

    @After
    fun resetSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }
}
