/*
 * Carries the required userId navigation argument, writing it to a Bundle under "userId" and
 * reading it back; reading throws IllegalArgumentException when the key is missing or its value is
 * null.
 */
package app.followers

import android.os.Bundle
import androidx.navigation.NavArgs

data class FollowersFragmentArgs(
    val userId: String
) : NavArgs {

  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("userId", this.userId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): FollowersFragmentArgs {
      // Sets the bundle's class loader to this class's loader before any value is read from it.
      bundle.classLoader = FollowersFragmentArgs::class.java.classLoader
      val __userId : String?
      if (bundle.containsKey("userId")) {
        __userId = bundle.getString("userId")
        if (__userId == null) {
          throw IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"userId\" is missing and does not have an android:defaultValue")
      }
      return FollowersFragmentArgs(__userId)
    }
  }
}
