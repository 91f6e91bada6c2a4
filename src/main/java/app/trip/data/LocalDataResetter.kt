package app.trip.data

import androidx.room.withTransaction
import app.footprint.dao.AccountStore
import app.footprint.dao.FootprintDao
import app.footprint.dao.FootprintDraftDao
import app.footprint.dao.FootprintSeenWithDetailsDao
import app.footprint.dao.LikeDao
import app.footprint.dao.SeenMetaDao
import app.maproute.data.LocalCache
import app.maproute.data.UserPlaceQueries
import app.maproute.data.UserStatsDao
import app.user.dao.KeyedEntityDao
import com.zenvalio.shared.data.local.LocalDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import trip.dao.TripDao

/**
 * Each DAO should come from localDatabase, since only calls on that database join the transaction
 * below.
 */
class LocalDataResetter(
    private val localDatabase: LocalDatabase,
    private val keyedEntityDao: KeyedEntityDao,
    private val tripDao: TripDao,
    private val footprintDao: FootprintDao,
    private val footprintDraftDao: FootprintDraftDao,
    private val localCache: LocalCache,
    private val userPlaceQueries: UserPlaceQueries,
    private val userStatsDao: UserStatsDao,
    private val likeDao: LikeDao,
    private val seenMetaDao: SeenMetaDao,
    private val accountStore: AccountStore,
    private val footprintSeenWithDetailsDao: FootprintSeenWithDetailsDao
) {

    // Runs every table clean-up in one write transaction, dependent tables first.
    suspend fun clearAll() = withContext(Dispatchers.IO) {
        // room-ktx's transaction: the DAO calls inside join it (their own transactions nest), so
        // no other write can interleave with the clean-up.
        localDatabase.withTransaction {
            localCache.deleteAll()
            userStatsDao.deleteAllUserStats()
            userPlaceQueries.clearUserPlaceIds()
            footprintDraftDao.deleteAll()
            likeDao.loadAllLikes()
            seenMetaDao.deleteAll()
            accountStore.deleteAll()
            footprintSeenWithDetailsDao.deleteAll()
            footprintDao.deleteAll()
            tripDao.deleteAll()
            keyedEntityDao.loadAll()
        }
    }
}
