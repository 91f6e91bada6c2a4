/*
 * Carries a trip and an optional footprint id between screens through a Bundle. toBundle and
 * fromBundle use the keys "trip" and "footprintId" in both directions, so a bundle written by one
 * reads back in the other. The trip is required and non-null, while the footprint id may be
 * missing or null.
 */
package app.calendarscreen

import android.os.Bundle
import android.os.Parcelable
import com.zenvalio.core.datamodel.Map
import java.io.Serializable
import androidx.navigation.NavArgs

data class TripCalendarFragmentArgs(
    val trip: Map,
    val footprintId: String?
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // The check runs on Map's class at runtime: a Parcelable Map is stored as a parcelable, a
        // Serializable one as serializable, and any other type throws.
        if (Parcelable::class.java.isAssignableFrom(Map::class.java)) {
            result.putParcelable("trip", this.trip as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Map::class.java)) {
            result.putSerializable("trip", this.trip as Serializable)
        } else {
            throw UnsupportedOperationException(Map::class.java.name +
                " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A null id is still written, so the key exists and reads back as null.
        result.putString("footprintId", this.footprintId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TripCalendarFragmentArgs {
            // The loader lets the stored Map be rebuilt from its parcel using this class's own
            // classes.
            bundle.setClassLoader(TripCalendarFragmentArgs::class.java.classLoader)
            val __trip : Map?
            if (bundle.containsKey("trip")) {
                if (Parcelable::class.java.isAssignableFrom(Map::class.java) ||
                        Serializable::class.java.isAssignableFrom(Map::class.java)) {
                    // Either storage form comes back through bundle.get, so one cast covers both.
                    __trip = bundle.get("trip") as Map?
                } else {
                    throw UnsupportedOperationException(Map::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key holding null fails here, separately from a missing key.
                if (__trip == null) {
                    throw IllegalArgumentException("Argument \"trip\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"trip\" is missing and does not have an android:defaultValue")
            }
            // A missing key and a stored null both give null, because footprintId is optional.
            val __footprintId : String?
            if (bundle.containsKey("footprintId")) {
                __footprintId = bundle.getString("footprintId")
            } else {
                __footprintId = null
            }
            return TripCalendarFragmentArgs(__trip, __footprintId)
        }
    }
}
