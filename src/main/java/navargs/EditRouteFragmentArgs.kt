/*
 * Carries the route editor's one required string in a Bundle under the key "route"; toBundle and
 * fromBundle share that key.
 */
package navargs

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of the route editor: [route] is the id its arguments are kept under in
 * the shared-args store.
 */
data class EditRouteFragmentArgs(
    val route: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // fromBundle must look up this same key, so a rename has to be made in both places.
        result.putString("route", this.route)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): EditRouteFragmentArgs {
            bundle.setClassLoader(EditRouteFragmentArgs::class.java.classLoader)
            val __route: String?
            if (bundle.containsKey("route")) {
                __route = bundle.getString("route")
                // Null and missing values both throw, so every built instance has a route string.
                if (__route == null) {
                    throw IllegalArgumentException("Argument \"route\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"route\" is missing and does not have an android:defaultValue")
            }
            return EditRouteFragmentArgs(__route)
        }
    }
}
