/*
 * Shared view model that holds the tour's arguments, keyed by id and typed to TourSharedArgs
 * through SharedArgsViewModel. TourSharedArgs carries an optional user. Equality and hashCode use
 * only that user, so two instances with the same user compare equal whatever RandomIdBase holds.
 */
package app.tour

import android.app.Application
import app.sharedsaved.RandomIdBase
import app.sharedsaved.SharedArgsViewModel
import com.zenvalio.core.datamodel.UserInfo

class TourSharedStore(id: String, application: Application) :
	SharedArgsViewModel<TourSharedStore.TourSharedArgs>(
		application,
		TourSharedStore.TourSharedArgs::class.java,
		id,
	) {
	class TourSharedArgs(val user: UserInfo?) : RandomIdBase() {
		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (other !is TourSharedArgs) return false

			if (user != other.user) return false

			return true
		}

		override fun hashCode(): Int {
			return user?.hashCode() ?: 0
		}

		override fun toString(): String {
			return "TourSharedArgs(user=$user)"
		}
	}
}
