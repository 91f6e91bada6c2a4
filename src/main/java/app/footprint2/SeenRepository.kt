/*
 * Keeps a local copy of the users who have seen a footprint in step with a remote service. A
 * remote response is mapped to a page model and stored as a meta row, a footprint row, user rows
 * and user cross-references. Reads rebuild the page model from the meta row and its users. Both
 * public calls pass three lambdas (local load, local save, remote fetch) to inherited
 * ResourceStateFlow helpers, which decide when each one runs. syncSeen resets state and clears old
 * meta first, while refreshSeen only upserts or inserts.
 */
package app.footprint2

import app.api.ApiFailure
import app.fetch.ResourceStateFlow
import app.footprint.dao.AccountStore
import app.footprint.dao.FootprintDao
import app.footprint.dao.FootprintSeenWithDetailsDao
import app.footprint.dao.SeenMetaDao
import app.footprint.model.FootprintSeenResponse
import app.footprint.model2.FootprintSeenPageModel
import app.mapping.FootprintMapper
import app.mapping.PartGroupMapper
import app.mapping.PartMapper
import app.user.dao.KeyedEntityDao
import data.mapping.TripDomainToDtoMapper
import footprint.SeenFootprintSender
import footprint.entity.FootprintEntity
import footprint.entity.FootprintSeenUserCrossRef
import footprint.entity.FootprintSeenWithDetails
import app.api.Resource
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

class SeenRepository(
    private val seenApiService: SeenFootprintSender,
    private val seenWithDetailsDao: FootprintSeenWithDetailsDao,
    private val seenMetaDao: SeenMetaDao,
    private val seenUserCrossRefDao: AccountStore,
    private val userDao: KeyedEntityDao,
    private val footprintDao: FootprintDao
) : ResourceStateFlow<FootprintSeenPageModel>() {

    // ── fetch & simpan dari API ──────────────────────────────────────────────

    private suspend fun fetchRemoteSeen(
        footprintId: String,
        seenType: Int
    ): Result<FootprintSeenPageModel> {
        val response = seenApiService.send(footprintId, seenType)

        // A failed send passes through unchanged, and only a successful response is mapped.
        return response.map { dto ->
            val result: FootprintSeenResponse = dto
            val domain = PartMapper().map(result)

            domain
        }
    }

    private suspend fun saveFootprint(footprintId: String) {
        footprintDao.insertIgnoringAll(listOf(FootprintEntity(footprintId = footprintId)))
    }

    private suspend fun loadSeenDetails(footprintId: String): Result<List<FootprintSeenPageModel>> {
        // Users are queried even when meta turns out to be null, and in that case they are
        // discarded.
        val meta = seenWithDetailsDao.getMeta(footprintId)
        val users = seenWithDetailsDao.getUsersForFootprint(footprintId)

        if (meta != null) {
            val withDetails = FootprintSeenWithDetails(meta, users)
            val pageModel = PartGroupMapper().map(withDetails)
            // The list always has exactly one element, the page built from the meta row and its
            // users.
            return Result.success(listOf(pageModel))
        } else {
            // With no meta row the local load fails with NotFoundError, even if user rows exist.
            return Result.failure(ApiFailure.NotFoundError)
        }
    }

    private suspend fun deleteMeta(footprintId: String) {
        seenMetaDao.deleteByFootprintId(footprintId)
    }

    private suspend fun saveSeenItems(footprintId: String, items: FootprintSeenPageModel?) {
        // A null page writes nothing, so the meta deleted by syncSeen stays deleted.
        if (items != null) {
            val meta = FootprintMapper(footprintId).map(items)
            seenMetaDao.upsert(meta)
            // The footprint row is written after the meta upsert and before any user rows or
            // cross-references.
            saveFootprint(footprintId)

            for (user in items.users) {
                userDao.upsert(TripDomainToDtoMapper().mapToDto(user))
                seenUserCrossRefDao.insert(
                    FootprintSeenUserCrossRef(
                        userId = user.userId,
                        footprintId = footprintId,
                        updatedOn = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
                    )
                )
            }
        }
    }

    // ── public: sync ─────────────────────────────────────────────────────────

    suspend fun syncSeen(footprintId: String): Resource<List<FootprintSeenPageModel>> {
        // This clears state held by the inherited ResourceStateFlow before the sync starts.
        reset()

        return fetchFromOfflineAndNetwork(
            offlineData = { loadSeenDetails(footprintId) },
            // old meta is cleared before the new items are stored
            saveOfflineData = { items, _ ->
                deleteMeta(footprintId)
                saveSeenItems(footprintId, items)
            },
            useCase = { fetchRemoteSeen(footprintId, it) }
        )
    }

    // ── public: refresh ──────────────────────────────────────────────────────

    suspend fun refreshSeen(footprintId: String): Resource<List<FootprintSeenPageModel>> {
        // Unlike syncSeen, this path skips reset() and deleteMeta, so the meta row is overwritten
        // and cross-references are added.
        return fetchAndEmit(
            offlineData = { loadSeenDetails(footprintId) },
            saveOfflineData = { items, _ -> saveSeenItems(footprintId, items) },
            useCase = { fetchRemoteSeen(footprintId, it) }
        )
    }

}
