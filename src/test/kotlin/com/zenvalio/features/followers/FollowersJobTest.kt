/*
 * Robolectric tests drive the followers screen against the test server. Each test signs in,
 * creates travellers and their follows through postForm, launches the main activity and opens the
 * followers destination with FollowersFragmentArgs through newScreen. It then waits with
 * settleUntil for rows or snackbar texts, taps buttons by their word, and checks the result on the
 * server through user/followers. Whether Ana's account is private on the server decides whether
 * the follows arrive as pending requests or as confirmed followers.
 */
package com.zenvalio.features.followers

import android.widget.ListView
import app.data.repository.DatabaseManager
import app.followers.FollowersFragmentArgs
import com.zenvalio.R
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.newScreen
import com.zenvalio.testing.first
import com.zenvalio.testing.rows
import com.zenvalio.testing.settleUntil
import com.zenvalio.testing.profileHeader
import com.zenvalio.testing.snackbarText
import com.zenvalio.testing.tapShown
import com.zenvalio.testing.tapWord
import com.zenvalio.testing.shownRow
import com.zenvalio.testing.latestDialog
import com.zenvalio.testing.texts
import com.zenvalio.testing.traveller
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** A profile's followers count opens that traveller's followers; the list shows pending requests; accept and decline reach the server, and a request withdrawn meanwhile is refused with the server's message. */
class FollowersJobTest : AppTestBase() {
    @Test
    fun followRequestsAreAcceptedAndDeclinedFromTheFollowersList() {
        val ana = signIn()
        // Making Ana's account private turns the three follows that follow into pending requests
        // rather than confirmed follows.
        server.setPrivateAccount(ana.id, true)
        val bob = traveller("bob@example.com", "Bob")
        val cy = traveller("cy@example.com", "Cy")
        val dee = traveller("dee@example.com", "Dee")
        for (t in listOf(bob, cy, dee)) postForm("user/follow", "user=${ana.id}", t.token)
        launchMain()
        val list = newScreen { navController.navigate(R.id.followers, FollowersFragmentArgs(ana.id).toBundle()) }.first<ListView>()!!
        assertTrue(settleUntil { list.rows().flatMap { it.texts() }.containsAll(listOf(bob.name, cy.name, dee.name)) })

        // Cy withdraws his request meanwhile: declining it (tapped by its word) is refused, and the list shows the server's message.
        postForm("user/unfollow", "user=${ana.id}", cy.token)
        // Cy's unfollow happens only on the server, so his row is still there to tap, and the
        // server refuses the decline.
        assertTrue(settleUntil { list.shownRow(cy.name) != null })
        list.shownRow(cy.name)!!.tapWord("Decline")
        assertTrue(settleUntil { snackbarText() == "There is no follow request from ${cy.name}" })
        // Accepting Bob and declining Dee say what happened; each is tapped once the message that may cover it has gone.
        assertTrue(settleUntil { snackbarText() == null })
        list.shownRow(bob.name)!!.tapWord("Accept")
        assertTrue(settleUntil { snackbarText() == "Follow request accepted." })
        // It is shown for the snackbar's long duration: still there 2 s later.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals("Follow request accepted.", snackbarText())
        // The snackbar can cover Dee's row, so the test waits for it to go before tapping Decline.
        assertTrue(settleUntil { snackbarText() == null && list.shownRow(dee.name) != null })
        list.shownRow(dee.name)!!.tapWord("Decline")
        assertTrue(settleUntil { snackbarText() == "Follow request declined." })

        val token = DatabaseManager.getInstance().accessToken
        // Maps each follower's name to the server's confirmed flag. Cy withdrew and Dee was
        // declined, so only Bob is left, with 1.
        val confirmed = { ->
            val users = JSONObject(postForm("user/followers", "", token)).getJSONArray("users")
            (0 until users.length()).associate { users.getJSONObject(it).getString("name") to users.getJSONObject(it).getInt("confirmed") }
        }
        assertTrue(settleUntil { confirmed() == mapOf(bob.name to 1) })
        // The accept and decline actions keep the user on the followers screen.
        assertEquals(R.id.followers, navController.currentDestination?.id)
    }

    @Test
    fun pendingRequestsGetTheRequestsHeaderAndConfirmedFollowersDoNot() {
        val ana = signIn()
        val bob = traveller("bob@example.com", "Bob")
        postForm("user/follow", "user=${ana.id}", bob.token)
        launchMain()
        val confirmed = newScreen { navController.navigate(R.id.followers, FollowersFragmentArgs(ana.id).toBundle()) }.first<ListView>()!!
        assertTrue(settleUntil { confirmed.shownRow(bob.name) != null })
        // Ana's account is public here, so Bob's follow is confirmed at once and the list gets no
        // header.
        assertEquals(0, confirmed.headerViewsCount)
        // Remove, tapped by its word, asks and then removes Bob from one's followers on the server.
        confirmed.shownRow(bob.name)!!.tapWord("Remove")
        (latestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(settleUntil { JSONObject(postForm("user/followers", "", DatabaseManager.getInstance().accessToken)).getJSONArray("users").length() == 0 })

        // Ana turns private only after Bob is removed, so Cy's follow becomes the one pending
        // request.
        server.setPrivateAccount(ana.id, true)
        postForm("user/follow", "user=${ana.id}", traveller("cy@example.com", "Cy").token)
        navController.popBackStack()
        val pending = newScreen { navController.navigate(R.id.followers, FollowersFragmentArgs(ana.id).toBundle()) }.first<ListView>()!!
        assertTrue(settleUntil { pending.headerViewsCount == 1 })
    }

    @Test
    fun followersCountOfAProfileOpensThatTravellersFollowers() {
        signIn()
        val bob = traveller("bob@example.com", "Bob")
        val cy = traveller("cy@example.com", "Cy")
        postForm("user/follow", "user=${bob.id}", cy.token)
        launchMain()
        // The profile is opened from a UserInfo with only its id and name set. The count of "1"
        // that the test waits for is Cy's follow, as the server reports it.
        val profile = newScreen { navigator().openAccount(UserInfo().apply { id = bob.id; name = bob.name }) }
        assertTrue(settleUntil { profileHeader()?.findViewById<android.widget.TextView>(R.id.section_three_text)?.text?.toString() == "1" })
        // Tapping the count section opens Bob's followers, not the signed-in user's, and that list
        // must show Cy.
        val list = newScreen { profile.findViewById<android.view.View>(R.id.section_three).tapShown() }.first<ListView>()!!
        assertEquals(R.id.followers, navController.currentDestination?.id)
        assertTrue(settleUntil { list.rows().any { cy.name in it.texts() } })
    }
}
