/*
 * Carries five optional sign-up values, two social tokens plus first name, last name and email,
 * between navigation destinations as a Bundle. toBundle writes each value under a fixed string key
 * and fromBundle reads it back under the same key, so the key strings in both methods must stay
 * identical or values silently come back as null.
 */
package app.signup

import android.os.Bundle
import androidx.navigation.NavArgs

data class SignUpFragmentArgs(val facebookToken: String?, val googleToken: String?, val firstName: String?, val lastName: String?, val email: String?) : NavArgs {
    /**
     * Every key is written even when its value is null, so the Bundle always holds all five keys.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("facebookToken", this.facebookToken)
        result.putString("googleToken", this.googleToken)
        result.putString("firstName", this.firstName)
        result.putString("lastName", this.lastName)
        result.putString("email", this.email)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SignUpFragmentArgs {
            // The Bundle's class loader is set to this class's loader before any value is read.
            bundle.classLoader = SignUpFragmentArgs::class.java.classLoader
            // A missing key and a key stored with a null value both end up as null here.
            val __facebookToken : String?
            if (bundle.containsKey("facebookToken")) {
                __facebookToken = bundle.getString("facebookToken")
            } else {
                __facebookToken = null
            }
            val __googleToken : String?
            if (bundle.containsKey("googleToken")) {
                __googleToken = bundle.getString("googleToken")
            } else {
                __googleToken = null
            }
            val __firstName : String?
            if (bundle.containsKey("firstName")) {
                __firstName = bundle.getString("firstName")
            } else {
                __firstName = null
            }
            val __lastName : String?
            if (bundle.containsKey("lastName")) {
                __lastName = bundle.getString("lastName")
            } else {
                __lastName = null
            }
            val __email : String?
            if (bundle.containsKey("email")) {
                __email = bundle.getString("email")
            } else {
                __email = null
            }
            // Positional order must match the constructor: Facebook token, Google token, first
            // name, last name, email.
            return SignUpFragmentArgs(__facebookToken, __googleToken, __firstName, __lastName, __email)
        }
    }

}
