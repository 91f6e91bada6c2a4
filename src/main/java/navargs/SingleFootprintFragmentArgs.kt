/*
 * Carries the footprint screen's one required string through a Bundle keyed "footprintArgs", with
 * toBundle writing and fromBundle reading it.
 */
package navargs

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of the footprint screen: [footprintArgs] is the id its arguments are kept under in
 * the shared-args store.
 */
data class SingleFootprintFragmentArgs(
    val footprintArgs: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Any rename of this key must be mirrored in fromBundle, which otherwise treats the
        // argument as missing.
        result.putString("footprintArgs", this.footprintArgs)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SingleFootprintFragmentArgs {
            bundle.setClassLoader(SingleFootprintFragmentArgs::class.java.classLoader)
            val __footprintArgs: String?
            if (bundle.containsKey("footprintArgs")) {
                __footprintArgs = bundle.getString("footprintArgs")
                // A stored null is not accepted: the property is non-nullable, so this throws
                // instead.
                if (__footprintArgs == null) {
                    throw IllegalArgumentException("Argument \"footprintArgs\" is marked as non-null but was passed a null value.")
                }
            } else {
                // For example, an empty Bundle throws here.
                throw IllegalArgumentException("Required argument \"footprintArgs\" is missing and does not have an android:defaultValue")
            }
            return SingleFootprintFragmentArgs(__footprintArgs)
        }
    }
}
