/*
 * Carries the trip photos screen's navigation arguments, writing them to and reading them from a
 * Bundle under the keys "tripId", "tripName" and "userId".
 */
package tripphotos

import android.os.Bundle
import androidx.navigation.NavArgs

data class TripPhotosFragmentArgs(
    val tripId: String,
    val tripName: String,
    val userId: String?
) : NavArgs {

    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("userId", userId)
        result.putString("tripId", tripId)
        result.putString("tripName", tripName)
        return result
    }

    companion object Factory {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TripPhotosFragmentArgs {
            bundle.classLoader = TripPhotosFragmentArgs::class.java.classLoader

            // userId is optional, so a missing key and a stored null both give null.
            val userId = if (bundle.containsKey("userId")) {
                bundle.getString("userId")
            } else {
                null
            }

            // tripId and tripName are required. A missing key throws IllegalArgumentException, and
            // a key present with a null value fails requireNotNull, which also throws
            // IllegalArgumentException.
            val tripId = if (bundle.containsKey("tripId")) {
                bundle.getString("tripId")
            } else {
                throw IllegalArgumentException("Required argument \"tripId\" is missing and does not have an android:defaultValue")
            }
            requireNotNull(tripId) { "Argument \"tripId\" is marked as non-null but was passed a null value." }

            val tripName = if (bundle.containsKey("tripName")) {
                bundle.getString("tripName")
            } else {
                throw IllegalArgumentException("Required argument \"tripName\" is missing and does not have an android:defaultValue")
            }
            requireNotNull(tripName) { "Argument \"tripName\" is marked as non-null but was passed a null value." }

            // The constructor takes tripId, tripName and userId in that order, which differs from
            // the order the values are read.
            return TripPhotosFragmentArgs(tripId, tripName, userId)
        }
    }
}
