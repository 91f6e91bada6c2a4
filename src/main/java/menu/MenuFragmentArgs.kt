/*
 * Carries the menu screen's one required string through a Bundle under the key "startArgument",
 * written by toBundle and read back by fromBundle.
 */
package menu

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of the menu screen: [startArgument] is the id its arguments are kept under in
 * the shared-args store.
 */
data class MenuFragmentArgs(
    val startArgument: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // The key here must match the one fromBundle checks, or reading the bundle back throws.
        result.putString("startArgument", this.startArgument)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MenuFragmentArgs {
            bundle.setClassLoader(MenuFragmentArgs::class.java.classLoader)
            val __startArgument: String?
            if (bundle.containsKey("startArgument")) {
                __startArgument = bundle.getString("startArgument")
                // A key that is present but mapped to null is rejected as well, so a built
                // MenuFragmentArgs never holds null.
                if (__startArgument == null) {
                    throw IllegalArgumentException("Argument \"startArgument\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"startArgument\" is missing and does not have an android:defaultValue")
            }
            return MenuFragmentArgs(__startArgument)
        }
    }
}
