/*
 * Carries the tour screen's single argument through a Bundle. toBundle writes it under the key
 * "argument", and fromBundle reads it back from that key. fromBundle throws
 * IllegalArgumentException when the key is absent or holds null.
 */
package tour

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of the tour screen: [argument] is the id its arguments are kept under in
 * the shared-args store.
 */
data class TourFragmentArgs(
    val argument: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("argument", this.argument)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TourFragmentArgs {
            // Setting the class loader before any read lets the bundle unparcel its contents with
            // this app's classes.
            bundle.setClassLoader(TourFragmentArgs::class.java.classLoader)
            val __argument: String?
            if (bundle.containsKey("argument")) {
                __argument = bundle.getString("argument")
                // getString also returns null when the key is present with a null value, so
                // containsKey alone cannot rule out null.
                if (__argument == null) {
                    throw IllegalArgumentException("Argument \"argument\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"argument\" is missing and does not have an android:defaultValue")
            }
            return TourFragmentArgs(__argument)
        }
    }
}
