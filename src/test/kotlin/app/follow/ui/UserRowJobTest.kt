package app.follow.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.Button
import android.widget.ListView
import androidx.core.graphics.ColorUtils
import app.data.repository.DatabaseManager
import com.zenvalio.R
import app.followers.FollowersFragmentArgs
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.newScreen
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.testing.first
import com.zenvalio.testing.latestDialog
import com.zenvalio.testing.shownRow
import com.zenvalio.testing.tapShown
import com.zenvalio.testing.rows
import com.zenvalio.testing.settleUntil
import com.zenvalio.testing.texts
import com.zenvalio.testing.traveller
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/** Followers are followed back from their rows; a private account's stays requested; a followed traveller is unfollowed from a list of users after the question (the following list's own unfollow is tested with that list). */
class UserRowJobTest : AppTestBase() {
    private fun following(): Int =
        JSONObject(postForm("user/following", "", DatabaseManager.getInstance().accessToken)).getJSONArray("users").length()

    @Test
    fun followerIsFollowedBackFromTheirRow() {
        val ana = signIn()
        val bob = traveller("bob@example.com", "Bob")
        val cy = traveller("cy@example.com", "Cy")
        server.setPrivateAccount(cy.id, true)
        postForm("user/follow", "user=${ana.id}", bob.token)
        postForm("user/follow", "user=${ana.id}", cy.token)
        launchMain()
        val list = newScreen { navController.navigate(R.id.followers, FollowersFragmentArgs(ana.id).toBundle()) }.first<ListView>()!!
        val button = { name: String -> list.rows().firstOrNull { name in it.texts() }?.findViewById<Button>(R.id.followFollowBtn) }
        val follow = activity.getString(R.string.button_text_follow_follow)
        assertTrue(settleUntil { button(bob.name)?.text?.toString() == follow && button(cy.name)?.text?.toString() == follow })
        button(bob.name)!!.performClick()
        assertTrue(settleUntil { following() == 1 && button(bob.name)?.text?.toString() == activity.getString(R.string.button_text_follow_following) })
        // Cy's account is private: the server does not confirm, and her row says requested.
        button(cy.name)!!.performClick()
        assertTrue(settleUntil { following() == 2 && button(cy.name)?.text?.toString() == activity.getString(R.string.button_text_follow_request_sent) })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun followedTravellerIsUnfollowedFromAUserListAfterTheQuestion() {
        signIn()
        val cy = traveller("cy@example.com", "Cy")
        postForm("user/follow", "user=${cy.id}", DatabaseManager.getInstance().accessToken)
        launchMain()
        // What a footprint's people button runs (BaseFootprintCallbacks.openFootprintUsers).
        navigator().showUserList(listOf(UserInfo().apply { id = cy.id; name = cy.name; followingState = 1 }))
        val sheet = { shown().childFragmentManager.findFragmentByTag("user_picker_sheet")?.view?.first<ListView>() }
        assertTrue(settleUntil { sheet()?.shownRow(cy.name) != null })
        val unfollow = sheet()!!.shownRow(cy.name)!!.findViewById<Button>(R.id.button_follow)
        // Its word reads on the background the row gives it, drawn in its left padding (the button's own tint
        // once drew that blue on blue).
        val drawn = Bitmap.createBitmap(unfollow.width, unfollow.height, Bitmap.Config.ARGB_8888).also { unfollow.draw(Canvas(it)) }
        assertTrue(ColorUtils.calculateContrast(unfollow.currentTextColor, drawn.getPixel(unfollow.paddingLeft / 2, unfollow.height / 2)) >= 3)
        unfollow.tapShown()

        // The question has no input field, and its confirm button is not white on the white dialog.
        assertTrue(settleUntil { (latestDialog() as? androidx.appcompat.app.AlertDialog)?.isShowing == true })
        val dialog = latestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(android.view.View.GONE, dialog.findViewById<android.view.View>(R.id.dialogWithInputInputSpace)!!.visibility)
        val confirm = dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE)
        assertNotEquals(android.graphics.Color.WHITE, confirm.currentTextColor)
        confirm.tapShown()
        assertTrue(settleUntil { following() == 0 })
    }
}
