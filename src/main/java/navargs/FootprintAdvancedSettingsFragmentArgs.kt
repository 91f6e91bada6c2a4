/*
 * Turns the one required string of the footprint advanced settings screen into a Bundle entry
 * keyed "viewModel" and back.
 */
package navargs

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of the footprint advanced settings screen: [viewModel] is the id its arguments are kept under in
 * the shared-args store.
 */
data class FootprintAdvancedSettingsFragmentArgs(
    val viewModel: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // The stored key has to equal the one fromBundle requires; otherwise reading back throws.
        result.putString("viewModel", this.viewModel)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FootprintAdvancedSettingsFragmentArgs {
            bundle.setClassLoader(FootprintAdvancedSettingsFragmentArgs::class.java.classLoader)
            val __viewModel: String?
            if (bundle.containsKey("viewModel")) {
                __viewModel = bundle.getString("viewModel")
                // getString can return null even when the key exists, so that case is rejected
                // separately.
                if (__viewModel == null) {
                    throw IllegalArgumentException("Argument \"viewModel\" is marked as non-null but was passed a null value.")
                }
            } else {
                // An empty Bundle lands here.
                throw IllegalArgumentException("Required argument \"viewModel\" is missing and does not have an android:defaultValue")
            }
            return FootprintAdvancedSettingsFragmentArgs(__viewModel)
        }
    }
}
