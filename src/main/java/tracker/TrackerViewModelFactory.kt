/*
 * Shared args view model whose SharedArgs carries only an optional preselected trip id, which
 * TrackerData.fromArgs reads. SharedArgs compares and hashes by that id alone, so two args with
 * the same id are equal whatever RandomIdBase holds.
 */
package tracker

import android.app.Application
import app.sharedsaved.RandomIdBase
import app.sharedsaved.SharedArgsViewModel

class TrackerViewModelFactory(
  id: String, application: Application
) : SharedArgsViewModel<TrackerViewModelFactory.SharedArgs>(
  application, SharedArgs::class.java, id
) {

  data class SharedArgs(
    val preselectedTripId: String? = null
  ) : RandomIdBase() {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is SharedArgs) return false

      if (preselectedTripId != other.preselectedTripId) return false

      return true
    }

    override fun hashCode(): Int {
      return preselectedTripId?.hashCode() ?: 0
    }

    override fun toString(): String {
      return "TrackerSharedArgs(preselectedTripId=$preselectedTripId)"
    }
  }
}
