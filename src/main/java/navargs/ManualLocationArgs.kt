/*
 * Moves the manual location screen's one required string into and out of a Bundle under
 * "initialLocation".
 */
package navargs

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of the manual location screen: [initialLocation] is the id its arguments are kept under in
 * the shared-args store.
 */
data class ManualLocationArgs(
    val initialLocation: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Writes the same key fromBundle expects, so a round trip returns an equal instance.
        result.putString("initialLocation", this.initialLocation)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ManualLocationArgs {
            bundle.setClassLoader(ManualLocationArgs::class.java.classLoader)
            val __initialLocation: String?
            if (bundle.containsKey("initialLocation")) {
                __initialLocation = bundle.getString("initialLocation")
                // A key mapped to null is refused even though containsKey is true.
                if (__initialLocation == null) {
                    throw IllegalArgumentException("Argument \"initialLocation\" is marked as non-null but was passed a null value.")
                }
            } else {
                // Without the key there is no default to fall back on, so reading fails with
                // IllegalArgumentException.
                throw IllegalArgumentException("Required argument \"initialLocation\" is missing and does not have an android:defaultValue")
            }
            return ManualLocationArgs(__initialLocation)
        }
    }
}
