package com.zenvalio.features.account

import accountsheet.AccountStatsFragment
import com.zenvalio.R
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.ownFootprint
import com.zenvalio.testing.traveller
import com.zenvalio.testing.newScreen
import com.zenvalio.testing.profileHeader
import com.zenvalio.testing.settleUntil
import com.zenvalio.testing.texts
import com.zenvalio.testing.withChildren
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J19: the profile tab and another traveller's profile; J21: the statistics tab of a profile. */
class ProfileJobTest : AppTestBase() {
    @Test
    fun profileTabShowsTheSignedInTraveller() {
        val ana = signIn()
        launchMain()
        val screen = newScreen { navigator().openDrafts() }
        assertTrue(shown() is AccountFragment)
        assertTrue(settleUntil { screen.texts().any { ana.name in it } })
    }

    @Test
    fun statisticsTabShowsTheCountriesOfATravellersProfile() {
        signIn()
        // A footprint without a place: a located one gives a country, whose emoji flag the map
        // draws as a bitmap, which Robolectric's legacy graphics can't size.
        val bob = traveller("bob@example.com", "Bob")
        ownFootprint(bob.token)
        launchMain()
        newScreen { navigator().openAccount(UserInfo().apply { id = bob.id; name = bob.name }) }
        assertTrue(settleUntil { profileHeader()?.texts()?.contains(bob.name) == true })

        profileHeader()!!.findViewById<android.view.View>(R.id.section_two).performClick()
        val stats = { shown().withChildren().filterIsInstance<AccountStatsFragment>().firstOrNull()?.takeIf { it.view != null } }
        assertTrue(settleUntil { stats()?.binding?.textCountries?.text?.toString() == "0" })
        assertEquals("1", stats()!!.binding.textFootprints.text.toString())
    }
}
