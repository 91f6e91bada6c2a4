/*
 * Holds the single navigation argument id for the comments screen and moves it into and out of a
 * Bundle under the key "id". Equality, hash and toString depend on id alone, so two instances with
 * the same id compare equal.
 */
package app.comments

import android.os.Bundle
import androidx.navigation.NavArgs

class CommentsFragmentArgs(
  val id: String
) : NavArgs {

  /**
   * Converts the arguments into a Bundle.
   **/
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("id", this.id)
    return result
  }

  override fun equals(`object`: Any?): Boolean {
    if (this === `object`) {
      return true
    }
    if (`object` !is CommentsFragmentArgs) {
      return false
    }
    val that: CommentsFragmentArgs = `object`
    if (id != that.id) {
      return false
    }
    return true
  }

  override fun hashCode(): Int {
    return id.hashCode()
  }

  override fun toString(): String {
    return "CommentsFragmentArgs(id=" + id + ")"
  }

  companion object {
    /**
     * Returns a new object that holds the navigation arguments.
     * @param bundle The bundle of navigation arguments
     **/
    @JvmStatic
    fun fromBundle(bundle: Bundle): CommentsFragmentArgs {
      // The class loader is set on the bundle before any value is read from it.
      bundle.setClassLoader(CommentsFragmentArgs::class.java.classLoader)
      // A missing key and a key mapped to null both throw IllegalArgumentException, so a returned
      // instance always has a non-null id.
      val __commentId : String?
      if (bundle.containsKey("id")) {
        __commentId = bundle.getString("id")
        if (__commentId == null) {
          throw IllegalArgumentException("Argument \"id\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"id\" is missing and does not have an android:defaultValue")
      }
      return CommentsFragmentArgs(__commentId)
    }
  }
}
