package com.zenvalio.features.search

import android.content.DialogInterface
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import android.widget.FrameLayout
import app.data.repository.DatabaseManager
import app.follow.ui.UserListAdapter
import app.ui.binding.ListScreenBinding
import app.ui.binding.ListTabsBinding
import com.zenvalio.R
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.settleUntil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * Searching people from the explore tab shows the server's results, and a result can be followed and
 * unfollowed; a query of blanks is not sent.
 */
class SearchJobTest : AppTestBase() {
    /** Crashlytics ends the JVM on a library thread's exception when no runtime handler stands behind it. */
    @Before
    fun keepJvmOnLibraryThreadErrors() = Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }

    @Test
    fun searchFindsPeopleAndFollowsOne() {
        val bo = JSONObject(postForm("signup", "email=bo@example.com&password=secret12&firstname=Bo&lastname=Berg"))
        postForm("signup", "email=bob@example.com&password=secret12&firstname=Bob&lastname=Berg")
        val me = signIn()
        launchMain()
        ListScreenBinding.bind(shown().requireView()).subtitleText.performClick()
        ShadowLooper.idleMainLooper()
        val search = shown() as SearchFragment
        // The search field is open at once, with its hint.
        val field = search.requireView().findViewById<android.widget.EditText>(androidx.appcompat.R.id.search_src_text)
        assertTrue(field.isShown && field.hint.toString() == activity.getString(R.string.search_hint))

        search.triggerQuery("Bo")
        val list = ListTabsBinding.bind(search.requireView()).list
        assertTrue(awaitTrue { (list.adapter as? UserListAdapter)?.count == 2 })
        val row = list.adapter.getView(0, null, FrameLayout(activity))
        row.findViewById<Button>(R.id.followButton).performClick()

        val token = DatabaseManager.getInstance().accessToken
        assertTrue(awaitTrue { postForm("user/following", "user=${me.id}", token).contains(bo.getString("id")) })
        assertEquals(listOf("Bo Berg", "Bob Berg"), (0 until 2).map { (list.adapter.getItem(it) as com.zenvalio.core.datamodel.UserInfo).name })
        // The server confirms the follow: the button says Following, and a tap asks before unfollowing.
        val button = row.findViewById<Button>(R.id.followButton)
        assertTrue(awaitTrue { button.text.toString() == activity.getString(R.string.Following) })
        button.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Do you want to unfollow Bo Berg?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(awaitTrue { !postForm("user/following", "user=${me.id}", token).contains(bo.getString("id")) })

        // Blanks typed in the search bar send nothing: the results give way to the recent people (none yet).
        search.appBarProvider.appBarConfigurator!!.searchView!!.setQuery("   ", true)
        assertTrue(settleUntil { search.appBarProvider.query == null && (list.adapter as? UserListAdapter)?.count == 0 })
        // A search nothing matches says so.
        search.appBarProvider.appBarConfigurator!!.searchView!!.setQuery("Zed", true)
        val empty = ListTabsBinding.bind(search.requireView()).emptyText
        assertTrue(settleUntil { empty.isShown && empty.text.toString() == "No results" })
    }
}
