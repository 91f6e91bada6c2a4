/*
 * Packs one required string into a Bundle under "sharedArgs" and unpacks it again, failing loudly
 * when it is missing.
 */
package navargs

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of the profile search screen: [sharedArgs] is the id its arguments are kept under in
 * the shared-args store.
 */
data class ArgsHolder(
    val sharedArgs: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("sharedArgs", this.sharedArgs)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ArgsHolder {
            bundle.setClassLoader(ArgsHolder::class.java.classLoader)
            val __sharedArgs: String?
            if (bundle.containsKey("sharedArgs")) {
                __sharedArgs = bundle.getString("sharedArgs")
                // A present key with a null value still fails, since the property is non-nullable.
                if (__sharedArgs == null) {
                    throw IllegalArgumentException("Argument \"sharedArgs\" is marked as non-null but was passed a null value.")
                }
            } else {
                // No default exists, so a bundle without "sharedArgs" throws here instead of
                // yielding empty args.
                throw IllegalArgumentException("Required argument \"sharedArgs\" is missing and does not have an android:defaultValue")
            }
            return ArgsHolder(__sharedArgs)
        }
    }
}
