/*
 * Drives a footprint's comments screen against the test server and checks both the rows shown and
 * what the server stores. openComments must run first in each test: it signs in, creates Ana's
 * footprint with Bob's comment, opens the screen and waits for that comment, and it sets the
 * footprint field that the other helpers read. write fills the input and taps submit on whatever
 * screen is shown, without waiting. serverComments then reads the stored comments back in the
 * server's order, which the tests index into.
 */
package com.zenvalio.features.comments

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import app.data.repository.DatabaseManager
import com.zenvalio.R
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.newScreen
import com.zenvalio.testing.latestDialog
import com.zenvalio.testing.ownFootprint
import com.zenvalio.testing.rows
import com.zenvalio.testing.settleUntil
import com.zenvalio.testing.shownRow
import com.zenvalio.testing.tapShown
import com.zenvalio.testing.tapWord
import com.zenvalio.testing.texts
import com.zenvalio.testing.traveller
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The comments of a footprint are listed; a written comment reaches the server and shows; reply and delete. */
class CommentsJobTest : AppTestBase() {
    /**
     * Set only by openComments; serverComments reads its id, so calling it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var footprint: JSONObject

    /** Ana's footprint with Bob's comment on it; the comments screen opened as a footprint row opens it. */
    private fun openComments(): ListView {
        signIn()
        footprint = ownFootprint(DatabaseManager.getInstance().accessToken)
        val bob = traveller("bob@example.com", "Bob")
        postForm("comment", "footprint=${footprint.getString("id")}&text=Lovely tram", bob.token)
        launchMain()
        val list = newScreen { navigator().openComments(Footprint(footprint), false, null, -1) }.findViewById<ListView>(R.id.list)
        // Waiting for Bob's row means the first fetch from the server has finished before any test
        // goes on.
        assertTrue(settleUntil { list.rows().any { row -> row.texts().any { "Lovely tram" in it } } })
        return list
    }

    /**
     * Asked with Ana's token each time, so every call sees the current server state; Bob's comment
     * sits at index 0.
     */
    private fun serverComments(): JSONArray =
        JSONObject(postForm("comments", "footprint=${footprint.getString("id")}", DatabaseManager.getInstance().accessToken)).getJSONArray("comments")

    private fun write(text: String) {
        val view = shown().requireView()
        view.findViewById<EditText>(R.id.edit_text_comment_input).setText(text)
        view.findViewById<View>(R.id.button_comment_submit).tapShown()
    }

    @Test
    fun writtenCommentReachesServerAndShows() {
        val list = openComments()
        write("Thanks Bob")
        assertTrue(settleUntil { list.rows().any { row -> row.texts().any { "Thanks Bob" in it } } })
        // Index 1 because Bob's comment was posted before launch and comes first.
        assertEquals("Thanks Bob", serverComments().getJSONObject(1).getString("text"))
    }

    @Test
    fun commentRemovedOnTheServerLeavesTheListWhenFetchedAgain() {
        openComments()
        // The footprint's owner removes Bob's comment from elsewhere; the footprint has none left.
        postForm("comment/delete", "comment=${serverComments().getJSONObject(0).getString("id")}", DatabaseManager.getInstance().accessToken)
        // Reopening builds a new screen that fetches anew, so the comment deleted behind its back
        // must be gone.
        activity.onBackPressedDispatcher.onBackPressed()
        val list = newScreen { navigator().openComments(Footprint(footprint), false, null, -1) }.findViewById<ListView>(R.id.list)
        assertTrue(settleUntil { list.rows().none { row -> row.texts().any { "Lovely tram" in it } } })
    }

    @Test
    fun replyCarriesItsParentOnceAndOwnCommentIsDeleted() {
        val list = openComments()
        list.rows().first { row -> row.texts().any { "Lovely tram" in it } }.findViewById<View>(R.id.replyButton).performClick()
        write("Reply")
        assertTrue(settleUntil { serverComments().length() == 2 })
        write("Top level")
        assertTrue(settleUntil { serverComments().length() == 3 })
        val parents = (0 until 3).map { serverComments().getJSONObject(it).optString("parent") }
        // optString gives "" where no parent is stored: only the first write after tapping reply
        // carries Bob's id, and "Top level" carries none.
        assertEquals(listOf("", serverComments().getJSONObject(0).getString("id"), ""), parents)

        // One's own comment is deleted by the word below its delete icon.
        assertTrue(settleUntil { list.shownRow("Top level") != null })
        // The server count falls from 3 to 2 only once the dialog's positive button confirms.
        list.shownRow("Top level")!!.tapWord("Delete")
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(settleUntil { serverComments().length() == 2 })
    }
}
