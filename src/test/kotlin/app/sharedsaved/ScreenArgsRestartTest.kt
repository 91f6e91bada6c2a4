package app.sharedsaved

import android.os.Bundle
import app.data.repository.DatabaseManager
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.Map
import com.zenvalio.features.comments.CommentsArgsFactory
import com.zenvalio.features.comments.CommentsFragment
import com.zenvalio.features.trip.TripFragment
import com.zenvalio.features.trip.TripViewModelFactory
import com.zenvalio.testing.AppTestBase
import com.zenvalio.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

/**
 * A screen's arguments are written when the app goes to the background, and the screen comes
 * back with them when the process was killed and Android restores the app.
 */
class ScreenArgsRestartTest : AppTestBase() {
    @Test
    fun shownScreenGetsItsArgumentsBackAfterProcessDeath() {
        val user = signIn("args@example.com")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        ShadowLooper.idleMainLooper()
        navigator().openComments(Footprint().apply { localId = "fp-args"; name = "Reine" }, false, null, 0)
        assertTrue(awaitTrue { shown() is CommentsFragment })
        val id = navController.currentBackStackEntry!!.arguments!!.getString("id")!!
        // A trip screen above it: its trip (a Map, with a File field) is saved too.
        val token = DatabaseManager.getInstance().accessToken
        val trip = Map(JSONObject(postForm("map/new", "name=Lofoten&start_date=2026-01-10&privacy=public", token)).getJSONObject("map"))
        navigator().openTripMain(user, trip)
        assertTrue(awaitTrue { shown() is TripFragment })
        val tripId = navController.currentBackStackEntry!!.arguments!!.getString("args")!!

        // The last activity stops: the arguments go to the database.
        controller.pause().stop()
        val key = "shared_args_key_${id}_${CommentsArgsFactory::class.java.name}"
        val repository = GlobalContext.get().get<SharedSavedDataRepository>()
        assertTrue(awaitTrue { runBlocking { repository.get(key) } != null })
        val tripKey = "shared_args_key_${tripId}_${TripViewModelFactory::class.java.name}"
        assertTrue(runBlocking { repository.get(tripKey) }!!.data.contains(trip.id))
        val state = Bundle().also { controller.saveInstanceState(it) }

        // The process dies: the arguments held in memory are gone; Android restores the activity.
        GlobalContext.get().getScopeOrNull(id)!!.close()
        GlobalContext.get().getScopeOrNull(tripId)!!.close()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup(state).get()
        assertTrue(awaitTrue { shown() is TripFragment })
        assertEquals(trip.id, (shown() as TripFragment).viewModel.trip.id)
        navController.popBackStack()
        assertTrue(awaitTrue { shown() is CommentsFragment })
        val restored = (shown() as CommentsFragment).appBarProvider.currentState()
        assertEquals("fp-args", restored.footprint?.localId)
    }
}
