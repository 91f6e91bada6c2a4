/*
 * Keeps a local copy of map data (footprint coordinates, route paths, user places, trip, user
 * stats and the plot-polylines setting) and builds a MapCoordinatesModel from it, keyed by the
 * userId, tripId and placeId of a MapCoordinatesInputModel. sync passes the inherited fetch four
 * parts: a remote lookup, a save block, a local loader and fetch settings. The save block first
 * runs the deletes keyed by tripId in clearFootprintData, then writes the fetched model through
 * saveTripSnapshot. loadLocalMapData reads each part back from its DAO and assembles the model,
 * which syncAndSave also emits on the inherited state without any network call. All persistence
 * goes through the injected DAO fields, and nothing else is stored in the class.
 */
package app.map.sync

import app.api.ApiFailure
import app.api.Resource
import app.entities.MapRouteJoinWithTripAndUserHelperEntity
import app.entities.MapRoutePathEntity
import app.entities.UserPlaceEntity
import app.entities.UserPlaceHelperEntity
import app.entities.UserStatsEntity
import app.fetch.BaseFetchSettings
import app.fetch.NetworkAndLocalFetcher
import app.footprint.dao.FootprintDao
import app.footprint.dao.LikeDao
import app.footprint.db.Analytics
import app.mapping.CacheItemToDomainMapper
import app.mapping.CacheItemMapper
import app.footprint.model2.FootprintCoordinateModel
import app.geo.search.CoordinateLookup
import app.maproute.data.SelectedPlaceQueries
import app.maproute.data.UserPlaceQueries
import app.maproute.data.UserStatsDao
import app.maps.model.MapCoordinatesInputModel
import app.maps.model.MapCoordinatesModel
import app.maps.model.MapRoutePathModel
import app.maps.model.UserPlaceModel
import app.user.dao.KeyedEntityDao
import app.user.dao.Notifier
import data.mapping.ShortDtoToDomainMapper
import data.mapping.TripDomainToDtoMapper
import data.mapping.TripDtoToDomainMapper
import datamappers.LocationMapper
import datamappers.LocationToDomainMapper
import datamappers.SummaryMapper
import datamappers.SummaryToDomainMapper
import datamappers.TripDtoMapper
import entities.UserEntity
import entities.UserSettingsEntity
import footprint.entity.FootprintCoordinateEntity
import footprint.entity.FootprintCoordinateHelperEntity
import footprint.entity.FootprintEntity
import trip.dao.TripDao
import trip.entity.TripEntity
import trip.mapping.TripMapper
import trip.mapping.TripToEntityMapper
import trip.domain.model.TripModel
import user.model.UserSettingsModel
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * Each DAO is used under its field name here, which differs from its type name (userPlaceDao is a
 * SelectedPlaceQueries, mapRoutePathDao a UserPlaceQueries), so check the type before changing a
 * call.
 */
class MapRepository(
    private val mapCoordinatesApiService: CoordinateLookup,
    private val footprintCoordinateDao: LikeDao,
    private val footprintDao: FootprintDao,
    private val tripDao: TripDao,
    private val userDao: KeyedEntityDao,
    private val userPlaceDao: SelectedPlaceQueries,
    private val mapRoutePathDao: UserPlaceQueries,
    private val userStatsDao: UserStatsDao,
    private val userToTripDao: Analytics,
    private val userSettingsDao: Notifier
) : NetworkAndLocalFetcher() {
    /**
     * Queries with all three ids and maps each row through a new CacheItemMapper; no rows gives an
     * empty list, not null.
     */
    private suspend fun getFootprintCoordinates(
        mapCoordinatesInputModel: MapCoordinatesInputModel
    ): List<FootprintCoordinateModel> {
        return footprintCoordinateDao.findLikeByUserAndFootprint(
            mapCoordinatesInputModel.userId,
            mapCoordinatesInputModel.tripId,
            mapCoordinatesInputModel.placeId
        ).map { CacheItemMapper().map(it) }
    }

    /**
     * Reads route rows through selectUserPlacesByFilter with the three ids and maps each one
     * through SummaryMapper; an empty result gives an empty list.
     */
    private suspend fun getRoutePaths(
        mapCoordinatesInputModel: MapCoordinatesInputModel
    ): List<MapRoutePathModel> {
        return mapRoutePathDao
            .selectUserPlacesByFilter(
                mapCoordinatesInputModel.userId,
                mapCoordinatesInputModel.tripId,
                mapCoordinatesInputModel.placeId
            )
            .map { SummaryMapper().map(it) }

    }

    /**
     * Returns null when tripId is missing or no trip row exists; otherwise it returns the trip
     * with the users from its user relations attached.
     */
    private suspend fun loadTripDetails(
        mapCoordinatesInputModel: MapCoordinatesInputModel
    ): TripModel? {
        val id = mapCoordinatesInputModel.tripId ?: return null
        // The result is discarded; this lookup only returns null early when no row exists, which
        // the non-null assertion further down relies on.
        tripDao.getTripById(id) ?: return null

        val trip = tripDao.getTripById(id)
        // Each relation's user goes through TripDtoToDomainMapper and is handed to TripMapper, so
        // a trip with no relations maps with an empty user list.
        val users = userToTripDao
            .getTripUserRelations(id)
            .map { TripDtoToDomainMapper().mapToDomain(it.user) }

        return TripMapper(users).map(trip!!)
    }

    /**
     * The rows returned by insertFromFields for the three ids are treated as the stored places,
     * and each is mapped through LocationMapper.
     */
    private suspend fun getUserPlaces(
        mapCoordinatesInputModel: MapCoordinatesInputModel
    ): List<UserPlaceModel> {
        return userPlaceDao.insertFromFields(
            mapCoordinatesInputModel.userId,
            mapCoordinatesInputModel.tripId,
            mapCoordinatesInputModel.placeId
        ).map { LocationMapper().map(it) }
    }

    /**
     * `statsJson` holds the stats as JSON text and `countryCodes` the country code list, as
     * `saveUserStats` writes them.
     */
    private suspend fun getUserStats(
        mapCoordinatesInputModel: MapCoordinatesInputModel
    ): Pair<JsonObject?, List<String>?>? {
        // Null when there is no userId or no stats row; otherwise either half of the pair may
        // still be null on its own.
        val id = mapCoordinatesInputModel.userId ?: return null
        return userStatsDao.selectUserStats(
            id
        )?.let {
            // The stats are parsed back from the JSON text written by `saveUserStats`.
            Pair(it.statsJson?.let { Json.parseToJsonElement(it).jsonObject }, it.countryCodes)
        }
    }

    private suspend fun getUserSettings(
        mapCoordinatesInputModel: MapCoordinatesInputModel
    ): UserSettingsModel? {
        // Null when there is no userId or no settings row; loadLocalMapData then falls back to
        // false for polylines.
        val userId = mapCoordinatesInputModel.userId ?: return null
        return userSettingsDao.findById(userId)?.let { ShortDtoToDomainMapper().mapToDomain(it) }
    }

    private suspend fun fetchMapCoordinates(
        mapCoordinatesInputModel: MapCoordinatesInputModel
    ): Result<MapCoordinatesModel> {
        // Example: a failed Result carrying an IOException becomes a failure with that same
        // exception, while a success holding null becomes a failure with ApiFailure.NotFoundError.
        val result = mapCoordinatesApiService.lookupCoordinates(mapCoordinatesInputModel)
        val response = result.getOrNull()
        return if (response != null) {
            Result.success(TripDtoMapper().map(response))
        } else {
            Result.failure(result.exceptionOrNull() ?: ApiFailure.NotFoundError)
        }
    }

    /**
     * Does nothing without a tripId; all three deletes take only the trip id, not the user or
     * place id.
     */
    private suspend fun clearFootprintData(mapCoordinatesInputModel: MapCoordinatesInputModel) {
        val id = mapCoordinatesInputModel.tripId ?: return

        footprintCoordinateDao.deleteLikesByFootprintExcept(id)
        mapRoutePathDao.deleteHelpersForTrip(id)
        userPlaceDao.deleteById(id)
    }

    /**
     * saveUser runs first and also writes the trip; each later step returns early on its own
     * missing input, so a snapshot without, say, route paths still writes the other parts. A null
     * mapRoutePaths becomes an empty list so saveRoutePaths skips it.
     */
    private suspend fun saveTripSnapshot(
        tripDto: MapCoordinatesModel,
        mapCoordinatesInputModel: MapCoordinatesInputModel
    ) {
        saveUser(mapCoordinatesInputModel, tripDto)
        saveCoordinates(tripDto.footprintCoordinates, mapCoordinatesInputModel)
        saveRoutePaths(tripDto.mapRoutePaths.orEmpty(), mapCoordinatesInputModel)
        saveUserPlaces(tripDto.userPlaces, mapCoordinatesInputModel)
        saveUserStats(tripDto.stats, tripDto.statsCountryCodes, mapCoordinatesInputModel)
        saveUserSettings(tripDto.shouldPlotPolylines, mapCoordinatesInputModel)
    }

    private suspend fun saveCoordinates(
        coordinates: List<FootprintCoordinateModel>?,
        mapCoordinatesInputModel: MapCoordinatesInputModel
    ) {
        // A null or empty list writes nothing at all.
        if (coordinates.isNullOrEmpty()) return

        val footprintEntity = ArrayList<FootprintEntity>()
        val coordinateEntity = ArrayList<FootprintCoordinateEntity>()
        val coordinateHelper = ArrayList<FootprintCoordinateHelperEntity>()

        // Each coordinate adds one entry to each list: a FootprintEntity holding only its
        // footprintId, the mapped coordinate, and a helper tying the three ids to that
        // footprintId; three coordinates give three rows for each insert.
        coordinates.forEach { coordinateDto ->
            footprintEntity += FootprintEntity(
                footprintId = coordinateDto.footprintId)

            coordinateEntity += CacheItemToDomainMapper().map(coordinateDto)
            coordinateHelper += FootprintCoordinateHelperEntity.create(
                mapCoordinatesInputModel.userId,
                mapCoordinatesInputModel.tripId,
                mapCoordinatesInputModel.placeId,
                coordinateDto.footprintId
            )
        }

        // Footprint rows are written before the coordinate and helper rows that carry their
        // footprintId.
        footprintDao.insertIgnoringAll(footprintEntity)
        footprintCoordinateDao.insertFootprints(coordinateEntity)
        footprintCoordinateDao.insertUsers(coordinateHelper)
    }

    private suspend fun saveUser(
        mapCoordinatesInputModel: MapCoordinatesInputModel,
        tripDto: MapCoordinatesModel
    ) {
        // A user row is saved only when userId is present, but the trip is saved either way.
        mapCoordinatesInputModel.userId?.let {
            userDao.save(
                UserEntity(
                    userId = it
                )
            )
        }

        saveTrip(mapCoordinatesInputModel, tripDto)
    }

    private suspend fun saveTrip(
        mapCoordinatesInputModel: MapCoordinatesInputModel,
        tripDto: MapCoordinatesModel
    ) {
        // Without a tripId nothing is written; storedTrip is only consulted when the fetched model
        // has no trip.
        val id = mapCoordinatesInputModel.tripId ?: return
        val storedTrip = tripDao.getTripById(id)
        val trip = tripDto.trip

        if (trip == null) {
            // Without trip data only a bare trip row is stored, and only if none exists yet
            if (storedTrip == null) {
                tripDao.insertTrip(TripEntity(id = id))
            }
            return
        }

        // Users attached to the fetched trip are inserted one by one after mapping; a null user
        // list skips this.
        trip.users?.forEach {
            userDao.insert(TripDomainToDtoMapper().mapToDto(it))
        }

        // With trip data present, the mapped trip is inserted whether or not a row already
        // existed.
        tripDao.insertTrip(TripToEntityMapper().map(trip))
    }

    private suspend fun saveRoutePaths(
        routePaths: List<MapRoutePathModel>,
        mapCoordinatesInputModel: MapCoordinatesInputModel
    ) {
        // An empty list writes nothing.
        if (routePaths.isEmpty()) return

        val mapper = SummaryToDomainMapper()
        val routeEntities = mutableListOf<MapRoutePathEntity>()
        val helperEntities = mutableListOf<MapRouteJoinWithTripAndUserHelperEntity>()

        routePaths.forEach {
            val entity = mapper.map(it)

            routeEntities += entity
            // The helper takes the id of the mapped entity, while saveUserPlaces takes the id from
            // the model.
            helperEntities += MapRouteJoinWithTripAndUserHelperEntity.create(
                mapCoordinatesInputModel.userId,
                mapCoordinatesInputModel.tripId,
                mapCoordinatesInputModel.placeId,
                entity.id
            )
        }

        // Route entities go to insertUserPlaces first, then the helper list is passed to
        // deleteUserPlaces.
        mapRoutePathDao.insertUserPlaces(routeEntities)
        mapRoutePathDao.deleteUserPlaces(helperEntities)
    }

    private suspend fun saveUserSettings(
        settings: Boolean?,
        mapCoordinatesInputModel: MapCoordinatesInputModel
    ) {
        // A null setting leaves any stored row untouched, and without a userId nothing is saved.
        if (settings == null) return
        val userId = mapCoordinatesInputModel.userId ?: return

        // An existing row keeps its other fields and has only shouldPlotPolylines replaced; for
        // example, a stored false with a fetched true saves a copy holding true. With no row, a
        // new one is built.
        val foundEntity = userSettingsDao.findById(userId) ?: UserSettingsEntity(
            userId = userId,
            shouldPlotPolylines = settings
        )

        userSettingsDao.save(
            foundEntity.copy(
                shouldPlotPolylines = settings
            )
        )
    }

    private suspend fun saveUserPlaces(
        userPlaces: List<UserPlaceModel>?,
        mapCoordinatesInputModel: MapCoordinatesInputModel
    ) {
        // A null or empty list writes nothing.
        if (userPlaces.isNullOrEmpty()) return
        val userPlaceEntities = mutableListOf<UserPlaceEntity>()
        val userPlaceHelperEntities = mutableListOf<UserPlaceHelperEntity>()

        userPlaces.forEach {
            val userPlaceEntity = LocationToDomainMapper().map(it)

            userPlaceEntities += userPlaceEntity
            // The helper links the three ids to the model's id, not to the mapped entity's.
            userPlaceHelperEntities += UserPlaceHelperEntity.create(
                mapCoordinatesInputModel.userId,
                mapCoordinatesInputModel.tripId,
                mapCoordinatesInputModel.placeId,
                it.id
            )
        }

        // Place entities are written with insertAll before the helpers go to updateAll.
        userPlaceDao.insertAll(userPlaceEntities)
        userPlaceDao.updateAll(userPlaceHelperEntities)
    }

    private suspend fun saveUserStats(
        stats: JsonObject?,
        countryCodes: List<String>?,
        mapCoordinatesInputModel: MapCoordinatesInputModel
    ) {
        // Only userId is required, so a row is written even when both stats and countryCodes are
        // null, leaving both columns null.
        val id = mapCoordinatesInputModel.userId ?: return
        userStatsDao.insertUserStats(UserStatsEntity(
            id = id,
            statsJson = stats?.toString(),
            countryCodes = countryCodes
        ))
    }

    private suspend fun loadLocalMapData(
        mapCoordinatesInputModel: MapCoordinatesInputModel
    ): MapCoordinatesModel {
        // The six reads run one after another and each one handles its own missing id, so a model
        // is always built, possibly with empty lists and null parts.
        val foundCoordinates = getFootprintCoordinates(mapCoordinatesInputModel = mapCoordinatesInputModel)
        val userPlaces = getUserPlaces(mapCoordinatesInputModel = mapCoordinatesInputModel)
        val foundRoutePaths = getRoutePaths(mapCoordinatesInputModel = mapCoordinatesInputModel)
        val userStats = getUserStats(mapCoordinatesInputModel = mapCoordinatesInputModel)
        val tripDetails = loadTripDetails(mapCoordinatesInputModel = mapCoordinatesInputModel)
        val userSettings = getUserSettings(mapCoordinatesInputModel = mapCoordinatesInputModel)

        // Stats are passed as codes (second) then the stats object (first) to match the constructor order.
        // Polylines default to false when no settings row exists.
        return MapCoordinatesModel(
            foundCoordinates,
            foundRoutePaths,
            userPlaces,
            userStats?.second,
            userStats?.first,
            tripDetails,
            userSettings?.shouldPlotPolylines ?: false
        )
    }

    /**
     * This makes no network call. It builds the local snapshot, emits it on `state` and
     * returns the same `Resource`.
     */
    suspend fun syncAndSave(
        mapCoordinatesInputModel: MapCoordinatesInputModel
    ) : Resource<MapCoordinatesModel> {
        val mapData = loadLocalMapData(mapCoordinatesInputModel)
        // The result is always Success; an exception from loadLocalMapData propagates to the
        // caller and is not wrapped in a Resource.
        val response = Resource.Success(
            data = mapData
        )
        mutableState.emit(response)
        return response
    }

    /**
     * When no settings are given, a new default BaseFetchSettings is used.
     */
    suspend fun sync(mapCoordinatesInputModel: MapCoordinatesInputModel, settings: BaseFetchSettings = BaseFetchSettings()) = fetch(
        { fetchMapCoordinates(mapCoordinatesInputModel) },
        { tripCoordinates ->
            clearFootprintData(mapCoordinatesInputModel)
            // The save block receives the fetched value untyped, and the cast throws
            // ClassCastException if it is anything other than a MapCoordinatesModel; the clearing
            // step has already run by then.
            saveTripSnapshot(tripCoordinates as MapCoordinatesModel, mapCoordinatesInputModel)
        },
        { loadLocalMapData(mapCoordinatesInputModel) },
        settings
    )
}
