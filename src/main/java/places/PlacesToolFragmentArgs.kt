/*
 * Carries the arguments of a places tool fragment and converts them to and from a Bundle.
 * fromBundle requires a non-null url and gives each missing optional key its default, while
 * toBundle writes all five keys, so a toBundle result reads back into equal values.
 */
package places

import android.os.Bundle
import androidx.navigation.NavArgs

data class PlacesToolFragmentArgs(
    val url: String,
    val title: String? = null,
    val withCheckmark: Boolean = false,
    val withBackReload: Boolean = false,
    val javascriptBackButton: Boolean = false
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PlacesToolFragmentArgs {
            // Setting the class loader first lets the bundle unparcel its contents with this app's
            // classes.
            bundle.classLoader = PlacesToolFragmentArgs::class.java.classLoader
            val url = if (bundle.containsKey("url")) {
                // A url key holding null fails just like a missing key.
                bundle.getString("url") ?: throw IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue")
            }
            return PlacesToolFragmentArgs(
                url = url,
                title = if (bundle.containsKey("title")) bundle.getString("title") else null,
                withCheckmark = if (bundle.containsKey("withCheckmark")) bundle.getBoolean("withCheckmark") else false,
                withBackReload = if (bundle.containsKey("withBackReload")) bundle.getBoolean("withBackReload") else false,
                javascriptBackButton = if (bundle.containsKey("javascriptBackButton")) bundle.getBoolean("javascriptBackButton") else false
            )
        }
    }

    fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("url", url)
        // A null title is stored as an explicit null, which fromBundle reads back as null.
        bundle.putString("title", title)
        bundle.putBoolean("withCheckmark", withCheckmark)
        bundle.putBoolean("withBackReload", withBackReload)
        bundle.putBoolean("javascriptBackButton", javascriptBackButton)
        return bundle
    }
}
