/*
 * Keeps a user's like pages in step between a remote sender and local DAOs, and publishes them
 * through the inherited resource flow. Both public entry points give the base class three lambdas:
 * one that reads stored likes, one that persists a fetched page, and one that fetches a page by
 * number. Stored likes are sorted by update time and then mapped into a single page.
 */
package app.footprint2

import app.api.ApiFailure
import app.fetch.ResourceStateFlow
import app.footprint.dao.FootprintDao
import app.footprint.dao.RemoteSource
import app.footprint.model2.LikePageModel
import app.mapping.LayerListMapper
import app.mapping.PartFootprintMapper
import app.mapping.ProductLayerMapper
import app.user.dao.KeyedEntityDao
import data.mapping.TripDomainToDtoMapper
import footprint.LikeFootprintSender
import footprint.entity.FootprintEntity
import footprint.entity.LikeFullEntity

class FootprintRepository(
    private val likesDao : RemoteSource,
    private val likesApiService : LikeFootprintSender,
    private val footprintDao : FootprintDao,
    private val userDao: KeyedEntityDao

) : ResourceStateFlow<LikePageModel>() {


    private suspend fun fetchRemoteLikes(
        userId: String,
        page: Int
    ): Result<LikePageModel> {
        // Result.map only maps a successful response, so a failure from send is passed through
        // unchanged.
        return likesApiService.send(userId, page).map {
            ProductLayerMapper().map(it)
        }
    }



    private suspend fun loadLocalLikes(userId: String): Result<List<LikePageModel>> {
        val listLocal = likesDao.getLikesForFootprint(userId).sortedWith(EntryOrder())

        val likePageModel = LayerListMapper().map(listLocal)

        // A null from the mapper becomes NotFoundError, and a success wraps the single page in a
        // one-element list.
        return if (likePageModel != null) Result.success(listOf(likePageModel))
        else Result.failure(ApiFailure.NotFoundError)
    }


    private suspend fun syncFootprintPage(userId: String, likePageModel: LikePageModel, page: Int) {

        // The footprint row is written before any user or like row for this page.
        footprintDao.insertIgnoringAll(listOf(FootprintEntity(footprintId = userId)))

        // Each user is upserted before its like, and every like row gets the page's usersCount.
        likePageModel.users.forEach {
            val user = TripDomainToDtoMapper().mapToDto(it.user)
            userDao.upsert(user)
            likesDao.insertLike(PartFootprintMapper(userId,likePageModel.usersCount).map(it))
        }
    }


    suspend fun syncFootprints(userId: String) {
        // The state is reset first, while syncUserData calls fetchAndEmit without any reset.
        reset()
        fetchFromOfflineAndNetwork(
            offlineData = {
                loadLocalLikes(userId)
            },
            saveOfflineData = { likePageModel, page ->
                syncFootprintPage(userId, likePageModel, page)
            },
            useCase = { page ->
                fetchRemoteLikes(userId, page)
            })
    }


    suspend fun syncUserData(userId: String) = fetchAndEmit(
        {
            loadLocalLikes(userId)
        },
        { likePageModel, page ->
            syncFootprintPage(userId, likePageModel, page)
        },
        { nextPage ->
            fetchRemoteLikes(userId, nextPage)
        }
    )



    /**
     * Sorts ascending by like.updatedOn, and sortedWith is stable, so entries with equal
     * timestamps keep their DAO order.
     */
    private class EntryOrder : Comparator<LikeFullEntity> {
        override fun compare(o1: LikeFullEntity, o2: LikeFullEntity): Int {
            return compareValues(o1.like.updatedOn, o2.like.updatedOn)
        }
    }

}
