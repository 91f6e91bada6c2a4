/*
 * Registers the local database's accessor objects with Koin so other code can inject them by type.
 * Every definition in the module is a single whose lambda hands its Scope and parameters to a
 * private provider function. Each provider resolves LocalDatabase from that scope and returns one
 * accessor from it. The module therefore needs LocalDatabase to be resolvable from the same Koin
 * container, and each accessor is built once, on its first request, and then reused.
 */
package app.di2

import app.calendar.Tokenizer
import app.footprint.dao.AccountStore
import app.footprint.dao.FootprintDao
import app.footprint.dao.FootprintDraftDao
import app.footprint.dao.FootprintSeenWithDetailsDao
import app.footprint.dao.LikeDao
import app.footprint.dao.RemoteSource
import app.footprint.dao.SeenMetaDao
import app.footprint.db.Analytics
import app.footprint.db.FeedFootprintDao
import app.footprint.db.TripFootprintDao
import app.footprint.db.UserFootprintDao
import app.maproute.data.LocalCache
import app.maproute.data.SelectedPlaceQueries
import app.maproute.data.UserPlaceQueries
import app.maproute.data.UserStatsDao
import app.notifications.NotificationDao
import app.user.dao.KeyedEntityDao
import app.user.dao.Notifier
import com.zenvalio.shared.data.local.LocalDatabase
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module
import trip.dao.TripDao

// Exposes every DAO of the local database as a singleton.
val databaseModule: Module = module {
    // Koin runs this lambda only on the first request for TripDao and keeps the result, so later
    // injections share that instance; `this` is the resolving Scope and `it` holds any parameters
    // given to get or inject.
    single { provideTripDao(this, it) }

    single { provideTokenizer(this, it) }

    single { provideLocalCache(this, it) }

    single { provideFeedFootprintDao(this, it) }

    single { provideLikeDao(this, it) }

    single { provideFootprintDao(this, it) }

    single { provideFootprintDraftDao(this, it) }

    single { provideRemoteSource(this, it) }

    single { provideNotificationDao(this, it) }

    // TripDao is registered a second time here.
    single { provideTripDaoAlt(this, it) }

    single { provideTripFootprintDao(this, it) }

    single { provideKeyedEntityDao(this, it) }

    single { provideUserFootprintDao(this, it) }

    single { provideAnalytics(this, it) }

    single { provideSeenMetaDao(this, it) }

    single { provideAccountStore(this, it) }

    single { provideFootprintSeenWithDetailsDao(this, it) }

    single { provideSelectedPlaceQueries(this, it) }

    single { provideUserPlaceQueries(this, it) }

    single { provideUserStatsDao(this, it) }

    single { provideNotifier(this, it) }
}

/**
 * Resolution throws if no LocalDatabase definition is loaded into the container; when
 * LocalDatabase is itself a single, every provider here reads from the same database object.
 */
private fun provideTripDao(scope: Scope, parameter: ParametersHolder): TripDao {
    return scope.get<LocalDatabase>().tripDao()
}

/**
 * Tokenizer is handed out through the same database lookup as the DAOs, so anything injecting it
 * receives whatever tokenizer() returns, shared through its single definition.
 */
private fun provideTokenizer(scope: Scope, parameter: ParametersHolder): Tokenizer {
    return scope.get<LocalDatabase>().tokenizer()
}

private fun provideLikeDao(scope: Scope, parameter: ParametersHolder): LikeDao {
    return scope.get<LocalDatabase>().likeDao()
}

private fun provideFootprintDao(scope: Scope, parameter: ParametersHolder): FootprintDao {
    return scope.get<LocalDatabase>().footprintDao()
}

private fun provideFootprintDraftDao(
    scope: Scope,
    parameter: ParametersHolder
): FootprintDraftDao {
    return scope.get<LocalDatabase>()
        .footprintDraftDao()
}

private fun provideRemoteSource(scope: Scope, parameter: ParametersHolder): RemoteSource {
    return scope.get<LocalDatabase>().remoteSource()
}

private fun provideNotificationDao(scope: Scope, parameter: ParametersHolder): NotificationDao {
    return scope.get<LocalDatabase>().notificationDao()
}

/**
 * Makes the same tripDao() call as provideTripDao, so both TripDao definitions draw their instance
 * from the same LocalDatabase accessor.
 */
private fun provideTripDaoAlt(scope: Scope, parameter: ParametersHolder): TripDao {
    return scope.get<LocalDatabase>().tripDao()
}

private fun provideTripFootprintDao(scope: Scope, parameter: ParametersHolder): TripFootprintDao {
    return scope.get<LocalDatabase>().tripFootprintDao()
}

private fun provideKeyedEntityDao(
    scope: Scope,
    parameter: ParametersHolder
): KeyedEntityDao {
    return scope.get<LocalDatabase>().keyedEntityDao()
}

private fun provideLocalCache(scope: Scope, parameter: ParametersHolder): LocalCache {
    return scope.get<LocalDatabase>().localCache()
}

private fun provideUserFootprintDao(scope: Scope, parameter: ParametersHolder): UserFootprintDao {
    return scope.get<LocalDatabase>().userFootprintDao()
}

private fun provideAnalytics(scope: Scope, parameter: ParametersHolder): Analytics {
    return scope.get<LocalDatabase>().analytics()
}

private fun provideSeenMetaDao(scope: Scope, parameter: ParametersHolder): SeenMetaDao {
    return scope.get<LocalDatabase>().seenMetaDao()
}

private fun provideAccountStore(scope: Scope, parameter: ParametersHolder): AccountStore {
    return scope.get<LocalDatabase>().accountStore()
}

private fun provideFootprintSeenWithDetailsDao(
    scope: Scope,
    parameter: ParametersHolder
): FootprintSeenWithDetailsDao {
    return scope.get<LocalDatabase>().footprintSeenWithDetailsDao()
}

private fun provideSelectedPlaceQueries(scope: Scope, parameter: ParametersHolder): SelectedPlaceQueries {
    return scope.get<LocalDatabase>().selectedPlaceQueries()
}

private fun provideUserPlaceQueries(scope: Scope, parameter: ParametersHolder): UserPlaceQueries {
    return scope.get<LocalDatabase>().userPlaceQueries()
}

private fun provideUserStatsDao(scope: Scope, parameter: ParametersHolder): UserStatsDao {
    return scope.get<LocalDatabase>().userStatsDao()
}

private fun provideNotifier(scope: Scope, parameter: ParametersHolder): Notifier {
    return scope.get<LocalDatabase>().notifier()
}

/**
 * The order of these provider functions has no effect on registration, because Koin looks
 * definitions up by type and calls a provider only through its single lambda when an instance is
 * first requested.
 */
private fun provideFeedFootprintDao(scope: Scope, parameter: ParametersHolder): FeedFootprintDao {
    return scope.get<LocalDatabase>().feedFootprintDao()
}

