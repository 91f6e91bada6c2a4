/*
 * Round-trips the travel tracker screen's one required string through a Bundle under the key
 * "data".
 */
package navargs

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of the travel tracker screen: [data] is the id its arguments are kept under in
 * the shared-args store.
 */
data class TrackerFragmentArgs(
    val data: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Written under the same key fromBundle checks for.
        result.putString("data", this.data)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TrackerFragmentArgs {
            bundle.setClassLoader(TrackerFragmentArgs::class.java.classLoader)
            val __data: String?
            if (bundle.containsKey("data")) {
                __data = bundle.getString("data")
                // Both a null value and an absent key end in IllegalArgumentException, so data is
                // always a real string.
                if (__data == null) {
                    throw IllegalArgumentException("Argument \"data\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"data\" is missing and does not have an android:defaultValue")
            }
            // Only reached when both checks pass.
            return TrackerFragmentArgs(__data)
        }
    }
}
