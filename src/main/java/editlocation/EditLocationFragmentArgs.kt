/*
 * Carries the edit location screen's single string argument to and from a Bundle under the key
 * locationData, the form in which Navigation passes arguments.
 */
package editlocation

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of the edit location screen: [locationData] is the id its arguments are kept under in
 * the shared-args store.
 */
data class EditLocationFragmentArgs(
    val locationData: String
) : NavArgs {
    /**
     * Uses the same key that fromBundle reads, so a round trip through a Bundle yields an equal
     * object.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("locationData", this.locationData)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): EditLocationFragmentArgs {
            bundle.setClassLoader(EditLocationFragmentArgs::class.java.classLoader)
            val __locationData: String?
            if (bundle.containsKey("locationData")) {
                // A key mapped to null throws just as an absent key does, so the returned args
                // never hold null.
                __locationData = bundle.getString("locationData")
                if (__locationData == null) {
                    throw IllegalArgumentException("Argument \"locationData\" is marked as non-null but was passed a null value.")
                }
            } else {
                // No default value exists, so an absent key is an error rather than a fallback.
                throw IllegalArgumentException("Required argument \"locationData\" is missing and does not have an android:defaultValue")
            }
            return EditLocationFragmentArgs(__locationData)
        }
    }
}
