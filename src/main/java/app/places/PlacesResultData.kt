/*
 * Paged places-explore results with loading flags, a one-shot consume guard and helpers that
 * flatten every place's footprints.
 */
package app.places

import app.api.Resource
import app.maps.model.PlacesExploreInputModel
import app.maps.model.PlacesExploreModel

data class PlacesResultData(
  val isLoadingInitial: Boolean = false,
  val isLoadingMoreData: Boolean = false,
  val page: Int = 0,
  val places: Resource<List<PlacesExploreModel>>? = null,
  val currentlyLoadedPlacesInputModel: PlacesExploreInputModel? = null
) {
  /**
   * Declared outside the constructor, so equals and copy ignore it, and every copy starts
   * unconsumed.
   */
  private var consumed: Boolean = false

  // Returns this instance only on the first call, null afterwards.
  fun consume(): PlacesResultData? =
    if (consumed) null
    else {
      consumed = true
      this
    }

  /**
   * Null places or null data give an empty list.
   */
  val flattenedPlaces get() = places?.data?.flatMap { it.footprintCoordinates.orEmpty() }.orEmpty()
  val flattenedPlaceList get() = places?.data?.flatMap { it.footprints }.orEmpty()
  fun isLoading() = isLoadingInitial || isLoadingMoreData
}
