package com.zenvalio.features.account

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of the profile screen: [navArg] is the id the profile's arguments are kept under in
 * the shared-args store, or "DEFAULT_NAV_ARG" for the logged-in user's own profile.
 */
data class AccountNavArgs(
    val navArg: String = "DEFAULT_NAV_ARG"
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("navArg", this.navArg)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AccountNavArgs {
            bundle.setClassLoader(AccountNavArgs::class.java.classLoader)
            val __navArg: String?
            if (bundle.containsKey("navArg")) {
                __navArg = bundle.getString("navArg")
                if (__navArg == null) {
                    throw IllegalArgumentException("Argument \"navArg\" is marked as non-null but was passed a null value.")
                }
            } else {
                __navArg = "DEFAULT_NAV_ARG"
            }
            return AccountNavArgs(__navArg)
        }
    }
}
