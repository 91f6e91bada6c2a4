/*
 * Carries the direct chat screen's one required String argument under the Bundle key "params".
 * toBundle writes the argument, and fromBundle reads it back, rejecting a Bundle that lacks the
 * key or holds null under it.
 */
package args

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of the direct chat screen: [params] is the id its arguments are kept under in
 * the shared-args store.
 */
data class DirectChatFragmentArgs(
    val params: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("params", this.params)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DirectChatFragmentArgs {
            bundle.setClassLoader(DirectChatFragmentArgs::class.java.classLoader)
            val __params: String?
            if (bundle.containsKey("params")) {
                __params = bundle.getString("params")
                if (__params == null) {
                    throw IllegalArgumentException("Argument \"params\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"params\" is missing and does not have an android:defaultValue")
            }
            return DirectChatFragmentArgs(__params)
        }
    }
}
