/*
 * Runs a fixed startup teardown: logout on the database manager, clearing data through the
 * Koin-resolved resetter, then closing the account scope.
 */
package app.common

import app.data.repository.DatabaseManager
import app.data.repository.logout
import di.accountScope
import kotlinx.coroutines.delay
import org.koin.core.context.GlobalContext

class StartupRunner  {

    private fun releaseSession() {
        // No scope yields null, so closing is skipped.
        val scope = GlobalContext.get().getScopeOrNull(accountScope.value)
        scope?.close()
    }

    suspend fun runStartupTasks() {
        logout(DatabaseManager.getInstance())
        val resetter = GlobalContext.get().get<app.trip.data.LocalDataResetter>()
        resetter.clearAll()
        releaseSession()

        delay(1000L)
    }
}
