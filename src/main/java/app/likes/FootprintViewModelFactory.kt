/*
 * Holds a Footprint as shared args, stored and looked up under a given id so the likes sheet and
 * its view model can share it.
 */
package app.likes

import android.app.Application
import app.sharedsaved.RandomIdBase
import app.sharedsaved.SharedArgsViewModel
import com.zenvalio.core.datamodel.Footprint

class FootprintViewModelFactory(id: String, application: Application)
  : SharedArgsViewModel<FootprintViewModelFactory.LikesSharedArgs>(application, FootprintViewModelFactory.LikesSharedArgs::class.java, id) {
  data class LikesSharedArgs(
    val footprint: Footprint
  ) : RandomIdBase()
}
