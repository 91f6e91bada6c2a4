/*
 * Declares the app's local database as a Room database whose abstract accessors are the only way
 * callers reach its DAOs and query objects. The database type's implementation supplies each
 * accessor; no storage logic lives here, and every accessor returns one of the imported DAO or
 * query types.
 */
package com.zenvalio.shared.data.local

import androidx.room.RoomDatabase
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
import trip.dao.TripDao
import app.user.dao.KeyedEntityDao
import app.user.dao.Notifier

/**
 * Adding, removing or renaming an accessor changes the database's public surface, so every caller
 * that obtains that DAO or query object through this class must change with it.
 */
abstract class LocalDatabase : RoomDatabase() {
    abstract fun notifier(): Notifier
    abstract fun keyedEntityDao(): KeyedEntityDao
    abstract fun userPlaceQueries(): UserPlaceQueries
    abstract fun tripDao(): TripDao
    abstract fun selectedPlaceQueries(): SelectedPlaceQueries
    abstract fun localCache(): LocalCache
    abstract fun tripFootprintDao(): TripFootprintDao
    abstract fun feedFootprintDao(): FeedFootprintDao

    abstract fun seenMetaDao(): SeenMetaDao
    abstract fun footprintSeenWithDetailsDao(): FootprintSeenWithDetailsDao
    abstract fun tokenizer(): Tokenizer
    abstract fun accountStore(): AccountStore
    abstract fun footprintDao(): FootprintDao
    abstract fun footprintDraftDao(): FootprintDraftDao
    abstract fun remoteSource(): RemoteSource

    abstract fun analytics(): Analytics
    abstract fun notificationDao(): NotificationDao
    abstract fun userFootprintDao(): UserFootprintDao
    abstract fun userStatsDao(): UserStatsDao
    abstract fun likeDao(): LikeDao
}
