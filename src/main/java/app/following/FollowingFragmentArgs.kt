/*
 * Carries the one required userId navigation argument: toBundle writes it under the "userId" key,
 * and fromBundle reads it back, throwing IllegalArgumentException when that key is absent or holds
 * null.
 */
package app.following

import android.os.Bundle
import androidx.navigation.NavArgs

data class FollowingFragmentArgs(

  val userId: String

) : NavArgs {

  fun toBundle(): Bundle {

    val result = Bundle()

    result.putString("userId", this.userId)

    return result

  }

  companion object Factory {

    @JvmStatic

    fun fromBundle(bundle: Bundle): FollowingFragmentArgs {

      // Makes the bundle use this class's loader when it unparcels its contents.
      bundle.classLoader = FollowingFragmentArgs::class.java.classLoader

      val __userId : String?

      if (bundle.containsKey("userId")) {

        __userId = bundle.getString("userId")

        if (__userId == null) {

          throw IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value.")

        }

      } else {

        throw IllegalArgumentException("Required argument \"userId\" is missing and does not have an android:defaultValue")

      }

      return FollowingFragmentArgs(__userId)

    }

  }

}
