package app.places

import app.api.Resource
import app.maps.model.PlacesExploreModel

/**
 * Defaults to an empty successful result, so nothing starts out loading.
 */
data class AutocompletePlaceData(
  val places: Resource<List<PlacesExploreModel>> = Resource.Success(emptyList())
)
