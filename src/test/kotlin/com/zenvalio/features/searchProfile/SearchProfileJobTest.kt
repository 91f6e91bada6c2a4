package com.zenvalio.features.searchProfile

import app.data.repository.DatabaseManager
import app.ui.binding.ListPanelBinding
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.Map
import com.zenvalio.testing.AppTestBase
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowLooper

/** J16: searching inside a profile sends queries of three or more characters and lists trips and footprints. */
class SearchProfileJobTest : AppTestBase() {
    /** Crashlytics ends the JVM on a library thread's exception when no runtime handler stands behind it. */
    @Before
    fun keepJvmOnLibraryThreadErrors() = Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }

    @Test
    fun profileSearchListsMatchesForThreeCharacters() {
        signIn()
        val token = DatabaseManager.getInstance().accessToken
        val trip = JSONObject(postForm("map/new", "name=Alps+crossing", token)).getJSONObject("map").getString("id")
        postForm("footprint/new", "map=$trip&text=Alpine+lake", token)
        launchMain()
        navigator().openFilteredList()
        ShadowLooper.idleMainLooper()
        val screen = shown() as SearchProfileFragment
        val searchView = screen.appBarProvider.appBarConfigurator!!.searchView!!
        val list = ListPanelBinding.bind(screen.requireView()).list

        searchView.setQuery("Alp", true)
        assertTrue(awaitTrue { (0 until list.adapter.count).any { list.adapter.getItem(it) is Footprint } })
        val items = (0 until list.adapter.count).map { list.adapter.getItem(it) }
        assertEquals(listOf("Alps crossing"), items.filterIsInstance<Map>().map { it.name })
        assertEquals(listOf("Alpine lake"), items.filterIsInstance<Footprint>().map { it.text })

        // Two characters send nothing: the results give way to the recent searches (none yet).
        searchView.setQuery("Al", true)
        assertTrue(awaitTrue { (0 until list.adapter.count).none { list.adapter.getItem(it) is Map || list.adapter.getItem(it) is Footprint } })
    }
}
