package com.zenvalio.features.account

import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.newScreen
import com.zenvalio.testing.settleUntil
import com.zenvalio.testing.texts
import org.junit.Assert.assertTrue
import org.junit.Test

/** J19: the profile tab shows the signed-in traveller. */
class ProfileJobTest : AppTestBase() {
    @Test
    fun profileTabShowsTheSignedInTraveller() {
        val ana = signIn()
        launchMain()
        val screen = newScreen { navigator().openDrafts() }
        assertTrue(shown() is AccountFragment)
        assertTrue(settleUntil { screen.texts().any { ana.name in it } })
    }
}
