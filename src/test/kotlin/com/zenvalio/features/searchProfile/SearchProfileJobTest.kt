package com.zenvalio.features.searchProfile

import app.data.repository.DatabaseManager
import app.ui.binding.ListPanelBinding
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.Map
import com.zenvalio.R
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.newScreen
import com.zenvalio.testing.ownFootprint
import com.zenvalio.testing.profileHeader
import com.zenvalio.testing.settleUntil
import com.zenvalio.testing.texts
import com.zenvalio.testing.traveller
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowLooper

/** Searching inside a traveller's profile sends queries of three or more characters and lists that traveller's trips and footprints. */
class SearchProfileJobTest : AppTestBase() {
    /** Crashlytics ends the JVM on a library thread's exception when no runtime handler stands behind it. */
    @Before
    fun keepJvmOnLibraryThreadErrors() = Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }

    @Test
    fun profileSearchListsMatchesForThreeCharacters() {
        signIn()
        // Ana's own footprint matches too; the search from Bo's profile finds only his.
        ownFootprint(DatabaseManager.getInstance().accessToken, trip = "Alpine+walks", name = "Alpine+hut")
        val bo = traveller("bo@example.com", "Bo")
        val trip = JSONObject(postForm("map/new", "name=Alps+crossing", bo.token)).getJSONObject("map").getString("id")
        postForm("footprint/new", "map=$trip&text=Alpine+lake", bo.token)
        postForm("footprint/new", "map=$trip&text=Alpine+meadow", bo.token)
        launchMain()
        newScreen { navigator().openAccount(UserInfo().apply { id = bo.id; name = bo.name }) }
        assertTrue(settleUntil { profileHeader()?.texts()?.contains(bo.name) == true })
        profileHeader()!!.findViewById<android.view.View>(R.id.secondary_button).performClick()
        assertTrue(settleUntil { shown() is SearchProfileFragment })
        val screen = shown() as SearchProfileFragment
        val searchView = screen.appBarProvider.appBarConfigurator!!.searchView!!
        val list = ListPanelBinding.bind(screen.requireView()).list
        // The search field is open at once, with its hint.
        val field = screen.requireView().findViewById<android.widget.EditText>(androidx.appcompat.R.id.search_src_text)
        assertTrue(field.isShown && field.hint.toString() == activity.getString(R.string.search_hint))

        searchView.setQuery("Alp", true)
        assertTrue(awaitTrue { (0 until list.adapter.count).count { list.adapter.getItem(it) is Footprint } == 2 })
        val items = (0 until list.adapter.count).map { list.adapter.getItem(it) }
        assertEquals(listOf("Alps crossing"), items.filterIsInstance<Map>().map { it.name })
        assertEquals(setOf("Alpine lake", "Alpine meadow"), items.filterIsInstance<Footprint>().map { it.text }.toSet())
        // The app bar with the search field lies above the results.
        assertTrue(screen.requireView().findViewById<android.view.View>(R.id.app_bar_include).bottom <= list.top)

        // A search without match says so.
        searchView.setQuery("Zzz", true)
        val footer = ListPanelBinding.bind(screen.requireView()).footerText
        assertTrue(awaitTrue { footer.isShown && footer.text.toString() == "No results" })

        // Two characters send nothing: the results give way to the recent searches (none yet).
        searchView.setQuery("Al", true)
        assertTrue(awaitTrue { (0 until list.adapter.count).none { list.adapter.getItem(it) is Map || list.adapter.getItem(it) is Footprint } })
    }
}
