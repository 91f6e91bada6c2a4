/*
 * Carries the single required string argument for the image gallery screen and converts it to and
 * from a Bundle or a SavedStateHandle under the key "id". Both readers reject a missing key and a
 * null value with IllegalArgumentException, so every built instance holds a non-null id. toBundle
 * and toSavedStateHandle write it back under the same key, so their output can be read again by
 * the matching reader.
 */
package pager

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ImageGalleryFragmentArgs(
    val id: String
) : NavArgs {

    companion object {

        @JvmStatic
        fun fromBundle(bundle: Bundle): ImageGalleryFragmentArgs {
            // The class loader is set before any value is read, so unparcelling uses this class's
            // loader.
            bundle.setClassLoader(ImageGalleryFragmentArgs::class.java.classLoader)
            val __id : String?
            if (bundle.containsKey("id")) {
                __id = bundle.getString("id")
                if (__id == null) {
                    throw IllegalArgumentException("Argument \"id\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"id\" is missing and does not have an android:defaultValue")
            }
            return ImageGalleryFragmentArgs(__id)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ImageGalleryFragmentArgs {
            val __id : String?
            if (savedStateHandle.contains("id")) {
                __id = savedStateHandle["id"]
                if (__id == null) {
                    throw IllegalArgumentException("Argument \"id\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"id\" is missing and does not have an android:defaultValue")
            }
            return ImageGalleryFragmentArgs(__id)
        }
    }

    @SuppressLint("RestrictedApi")
    fun toBundle(): Bundle {
        val __result = Bundle()
        __result.putString("id", this.id)
        return __result
    }

    @SuppressLint("RestrictedApi")
    fun toSavedStateHandle(): SavedStateHandle {
        val __result = SavedStateHandle()
        __result["id"] = this.id
        return __result
    }
}
