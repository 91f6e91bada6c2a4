/*
 * Round-trips the trip editor's one required string through a Bundle under the key "args".
 */
package navargs

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of the trip editor: [args] is the id its arguments are kept under in
 * the shared-args store.
 */
data class NewEditTripFragmentArgs(
    val args: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // toBundle followed by fromBundle gives back an equal instance, as both use "args".
        result.putString("args", this.args)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): NewEditTripFragmentArgs {
            bundle.setClassLoader(NewEditTripFragmentArgs::class.java.classLoader)
            val __args: String?
            if (bundle.containsKey("args")) {
                __args = bundle.getString("args")
                // Present-but-null is rejected here, as is absent below, so args is never null.
                if (__args == null) {
                    throw IllegalArgumentException("Argument \"args\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"args\" is missing and does not have an android:defaultValue")
            }
            // Reached only once both checks have passed.
            return NewEditTripFragmentArgs(__args)
        }
    }
}
