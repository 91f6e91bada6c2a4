/*
 * Holds autocomplete place results, starting as a successful empty list.
 */
package app.places

import app.api.Resource
import app.maps.model.AutocompletePlaceModel

data class AutocompletePlaceData(
  val places: Resource<List<AutocompletePlaceModel>> = Resource.Success(emptyList())
)
