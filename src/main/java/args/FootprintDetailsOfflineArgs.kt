package args

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of the details screen of a footprint not yet uploaded: [navArgsId] is the id its arguments are kept under in
 * the shared-args store.
 */
data class FootprintDetailsOfflineArgs(
    val navArgsId: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("navArgsId", this.navArgsId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FootprintDetailsOfflineArgs {
            bundle.setClassLoader(FootprintDetailsOfflineArgs::class.java.classLoader)
            val __navArgsId: String?
            if (bundle.containsKey("navArgsId")) {
                __navArgsId = bundle.getString("navArgsId")
                if (__navArgsId == null) {
                    throw IllegalArgumentException("Argument \"navArgsId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"navArgsId\" is missing and does not have an android:defaultValue")
            }
            return FootprintDetailsOfflineArgs(__navArgsId)
        }
    }
}
