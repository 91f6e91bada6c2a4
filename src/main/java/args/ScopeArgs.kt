package args

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of the fellow travelers step of a new trip: [trip] is the id its arguments are kept under in
 * the shared-args store.
 */
data class ScopeArgs(
    val trip: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("trip", this.trip)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ScopeArgs {
            bundle.setClassLoader(ScopeArgs::class.java.classLoader)
            val __trip: String?
            if (bundle.containsKey("trip")) {
                __trip = bundle.getString("trip")
                if (__trip == null) {
                    throw IllegalArgumentException("Argument \"trip\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"trip\" is missing and does not have an android:defaultValue")
            }
            return ScopeArgs(__trip)
        }
    }
}
