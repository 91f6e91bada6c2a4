package app.common

import app.data.repository.DatabaseManager
import app.data.repository.LogoutHelper
import app.modules.getAccountScope
import kotlinx.coroutines.delay

class StartupRunner  {

    private fun releaseSession() {
        // If no scope is found for the account, nothing is released.
        val scope = of.a_2.a.a().g(getAccountScope().value)
        scope?.c()
    }

    suspend fun runStartupTasks() {
        // Logout runs first, then the local reset, then the session release.
        LogoutHelper.logout(DatabaseManager.getInstance())
        val resetter = of.a_2.a.a()
            .h()
            .d()
            .e(app.trip.data.LocalDataResetter::class, null, null) as app.trip.data.LocalDataResetter
        resetter.clearAll()
        releaseSession()

        // Waits one second after cleanup before returning.
        delay(1000L)
    }
}
