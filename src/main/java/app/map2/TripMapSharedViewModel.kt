/*
 * Keeps a TripMapSharedArgs value for the map screen under the given id, passing the args class to
 * SharedArgsViewModel. The args carry the user, the trip, the camera state, the initially selected
 * footprint and the coordinate list. All of them are nullable, and TripMapArgsAdapter writes them
 * to JSON and reads them back.
 */
package app.map2

import android.app.Application
import app.footprint.model2.FootprintCoordinateModel
import app.sharedsaved.RandomIdBase
import app.sharedsaved.SharedArgsViewModel
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.UserInfo
import com.mapbox.maps.CameraState

internal class TripMapSharedViewModel(
    id: String,
    application: Application
) : SharedArgsViewModel<
        TripMapSharedViewModel.TripMapSharedArgs
        >(application, TripMapSharedArgs::class.java, id) {

    internal class TripMapSharedArgs(
        val userInfo: UserInfo?,
        val trip: Map?,
        val cameraState: CameraState?,
        val initialFootprint: Footprint?,
        val footprintCoordinates: List<FootprintCoordinateModel>?
    ) : RandomIdBase() {

        /**
         * Only the five constructor fields are compared and RandomIdBase is never consulted, so
         * args with equal fields are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TripMapSharedArgs) return false

            if (userInfo != other.userInfo) return false
            if (trip != other.trip) return false
            if (cameraState != other.cameraState) return false
            if (initialFootprint != other.initialFootprint) return false
            if (footprintCoordinates != other.footprintCoordinates) return false

            return true
        }

        override fun hashCode(): Int {
            // The hash uses the same five fields as equals. A null field adds 0, userInfo
            // included, because Kotlin's hashCode on a null receiver returns 0.
            var result = userInfo.hashCode()
            result = 31 * result + (trip?.hashCode() ?: 0)
            result = 31 * result + (cameraState?.hashCode() ?: 0)
            result = 31 * result + (initialFootprint?.hashCode() ?: 0)
            result = 31 * result + (footprintCoordinates?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "TripMapSharedArgs(user=$userInfo, trip=$trip, cameraState=$cameraState, initialFootprint=$initialFootprint, footprintCoordinates=$footprintCoordinates)"
        }
    }
}
