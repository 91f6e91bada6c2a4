/*
 * The view model holds SingleFootprintSharedArgs through SharedArgsViewModel, keyed by the given
 * id. The args class bundles a footprint, an optional user and an optional attachment id to open.
 * It also has value equality over these three.
 */
package com.zenvalio.features.singleFootprint

import android.app.Application
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.UserInfo
import app.sharedsaved.RandomIdBase
import app.sharedsaved.SharedArgsViewModel

/** [SharedArgsViewModel] holding [SingleFootprintSharedArgs]. */
class SingleFootprintSharedViewModel(id: String, application: Application) :
    SharedArgsViewModel<SingleFootprintSharedViewModel.SingleFootprintSharedArgs>(
        application, SingleFootprintSharedArgs::class.java, id) {

  class SingleFootprintSharedArgs(
      val footprint: Footprint,
      val user: UserInfo?,
      val attachmentIdToOpen: String?
  ) : RandomIdBase() {
    /**
     * Only the three constructor values are compared, and super.equals is not called, so inherited
     * RandomIdBase state does not affect equality.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is SingleFootprintSharedArgs) return false

      if (footprint != other.footprint) return false
      if (user != other.user) return false
      if (attachmentIdToOpen != other.attachmentIdToOpen) return false

      return true
    }

    override fun hashCode(): Int {
      // Nulls add 0. For example, with both optional values null the result is 31 * (31 *
      // footprint.hashCode()).
      var result = footprint.hashCode()
      result = 31 * result + (user?.hashCode() ?: 0)
      result = 31 * result + (attachmentIdToOpen?.hashCode() ?: 0)
      return result
    }

    override fun toString(): String {
      return "SingleFootprintSharedArgs(footprint=$footprint, user=$user, attachmentIdToOpen=$attachmentIdToOpen)"
    }
  }

}
