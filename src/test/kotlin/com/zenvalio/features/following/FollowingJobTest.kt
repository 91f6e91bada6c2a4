package com.zenvalio.features.following

import android.content.DialogInterface
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.data.repository.DatabaseManager
import com.zenvalio.R
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.newScreen
import com.zenvalio.testing.profileHeader
import com.zenvalio.testing.first
import com.zenvalio.testing.latestDialog
import com.zenvalio.testing.rows
import com.zenvalio.testing.settleUntil
import com.zenvalio.testing.texts
import com.zenvalio.testing.traveller
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test

/** J23: the profile's following count opens the list of whom the traveller follows; unfollowing after the question reaches the server. */
class FollowingJobTest : AppTestBase() {
    @Test
    fun followedTravellerIsListedAndUnfollowed() {
        val ana = signIn()
        val bob = traveller("bob@example.com", "Bob")
        val token = DatabaseManager.getInstance().accessToken
        postForm("user/follow", "user=${bob.id}", token)
        launchMain()
        // The profile's following count opens the list.
        newScreen { activity.selectFirstTab() }
        assertTrue(settleUntil { profileHeader()?.findViewById<TextView>(R.id.section_four_text)?.text?.toString() == "1" })
        val list = newScreen { profileHeader()!!.findViewById<android.view.View>(R.id.section_four).performClick() }.first<ListView>()!!
        assertTrue(settleUntil { list.rows().any { bob.name in it.texts() } })

        list.rows().first { bob.name in it.texts() }.findViewById<android.view.View>(R.id.followFollowBtn).performClick()
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val following = { JSONObject(postForm("user/following", "", token)).getJSONArray("users").length() }
        assertTrue(settleUntil { following() == 0 })
    }
}
