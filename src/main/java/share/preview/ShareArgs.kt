package share.preview

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of the share video preview screen: [id] is the id its arguments are kept under in
 * the shared-args store.
 */
data class ShareArgs(
    val id: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("id", this.id)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ShareArgs {
            bundle.setClassLoader(ShareArgs::class.java.classLoader)
            val __id: String?
            if (bundle.containsKey("id")) {
                __id = bundle.getString("id")
                if (__id == null) {
                    throw IllegalArgumentException("Argument \"id\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"id\" is missing and does not have an android:defaultValue")
            }
            return ShareArgs(__id)
        }
    }
}
