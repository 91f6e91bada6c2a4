/*
 * Defines a Koin module that tells the container how to build the login, map, footprint,
 * trip-calendar and local-reset objects. Each constructor argument comes from get(), which
 * resolves by type from whatever modules are loaded alongside. A missing binding therefore fails
 * only when that object is first requested, not when the module loads.
 */
package app.di2

import app.trip.data.LocalDataResetter
import app.trip.data.LoginServiceHolder
import app.footprint2.FootprintRepository
import app.footprint2.SeenRepository
import org.koin.core.module.Module
import org.koin.dsl.module
import app.map.sync.PlacesSearchViewModel
import app.map.sync.MapRepository
import app.map.sync.SelectedPlacesViewModel
import app.trip.repository.TripCalendarRepository
import footprint.SeenFootprintSender

val module: Module = module {
    // single keeps one LoginServiceHolder for the life of the container, so every consumer shares
    // the same instance and its state.
    single {
        LoginServiceHolder(
            loginApiService = get()
        )
    }

    // factory builds a new instance on every injection, unlike the single above.
    factory { PlacesSearchViewModel(get()) }

    factory { SeenFootprintSender(get()) }

    factory {
        TripCalendarRepository(
            tripLoader = get(),
            calendarTripDao = get()
        )
    }

    factory {
        SelectedPlacesViewModel(
            get(),
            get()
        )
    }

    factory {
        SeenRepository(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
        )
    }

    factory {
        FootprintRepository(
            get(),
            get(),
            get(),
            get(),
        )
    }

    factory {
        MapRepository(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    factory {
        // Named arguments tie each get() to a parameter name, so reordering the constructor
        // parameters leaves this call valid.
        LocalDataResetter(
            localDatabase = get(),
            keyedEntityDao = get(),
            tripDao = get(),
            footprintDao = get(),
            footprintDraftDao = get(),
            localCache = get(),
            userPlaceQueries = get(),
            userStatsDao = get(),
            likeDao = get(),
            seenMetaDao = get(),
            accountStore = get(),
            footprintSeenWithDetailsDao = get(),
        )
    }
}
