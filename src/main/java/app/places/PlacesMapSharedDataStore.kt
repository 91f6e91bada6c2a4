/*
 * Binds the shared places-map arguments type to SharedArgsViewModel under the name "placesMap".
 */
package app.places

import android.app.Application
import app.sharedsaved.SharedArgsViewModel

class PlacesMapSharedDataStore(application: Application) :
  SharedArgsViewModel<PlacesMapSharedData>(
    application, PlacesMapSharedData::class.java,
    "placesMap"
  ) {

  companion object
}
