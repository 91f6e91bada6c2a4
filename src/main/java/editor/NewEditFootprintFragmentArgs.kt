/*
 * Carries the footprint editor's single string argument to and from a Bundle under the key
 * footprintMode, the form in which Navigation passes arguments.
 */
package editor

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of the footprint editor: [footprintMode] is the id its arguments are kept under in
 * the shared-args store.
 */
data class NewEditFootprintFragmentArgs(
    val footprintMode: String
) : NavArgs {
    /**
     * Writes under the key fromBundle reads, so converting to a Bundle and back gives an equal
     * data object.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("footprintMode", this.footprintMode)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): NewEditFootprintFragmentArgs {
            bundle.setClassLoader(NewEditFootprintFragmentArgs::class.java.classLoader)
            val __footprintMode: String?
            if (bundle.containsKey("footprintMode")) {
                // Present but null is rejected as well, so construction only ever sees a non-null
                // string.
                __footprintMode = bundle.getString("footprintMode")
                if (__footprintMode == null) {
                    throw IllegalArgumentException("Argument \"footprintMode\" is marked as non-null but was passed a null value.")
                }
            } else {
                // The argument has no default, so a Bundle without footprintMode cannot produce
                // args at all.
                throw IllegalArgumentException("Required argument \"footprintMode\" is missing and does not have an android:defaultValue")
            }
            return NewEditFootprintFragmentArgs(__footprintMode)
        }
    }
}
