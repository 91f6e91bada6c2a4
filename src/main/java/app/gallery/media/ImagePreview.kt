/*
 * Loads a gallery image into the item's ImageView with Glide. show() returns early if the image is
 * already displayed or loading. Otherwise it marks the item as loading and picks the source: the
 * large size URL for online assets, or a file URI built from filePathPrepared for local ones. The
 * request listener reports the outcome back to the gallery callbacks, marking the item displayed
 * on success or failed on error.
 */
package app.gallery.media

import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import java.io.File

class ImagePreview(
    override val galleryItemData: GalleryItemData
) : GalleryItemController(galleryItemData) {

    override fun show() {
        if (galleryItemData.getAttachmentState().attachmentDisplayed || galleryItemData.getAttachmentState().attachmentLoading) return

        // The labeled run lets the null-metadata branch leave with return@img before any Glide
        // request is made.
        run img@{
            galleryItemData.galleryItemFragmentCallbacks.onLoadStateChanged(isLoading = true)
            hideOverlay()
            postShowProgress()
            galleryItemData.binding.imageView.visibility = View.VISIBLE
            // A null assetMetaData makes !! throw. The catch turns that into a failed load.
            val imageUrl = try {
                galleryItemData.assetMetaData!!.let { metaData ->
                    if (metaData.online) {
                        metaData.sizes.large.url
                    } else {
                        Uri.fromFile(File(metaData.filePathPrepared)).toString()
                    }
                }
            } catch (e: NullPointerException) {
                onLoadFailed()
                return@img
            }

            Glide.with(galleryItemData.context)
                .load(imageUrl)
                .apply(
                    RequestOptions()
                        .placeholder(android.R.color.transparent)
                )
                .dontAnimate()
                .priority(Priority.HIGH)
                .listener(object : com.bumptech.glide.request.RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable?>,
                        isFirstResource: Boolean
                    ): Boolean {
                        this@ImagePreview.onLoadFailed()
                        // Returning false lets Glide go on with its default failure handling on
                        // the target.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable?>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        galleryItemData.galleryItemFragmentCallbacks.onLoadStateChanged(isDisplayed = true)
                        hideOverlay()
                        hideProgressAndCancelPending()
                        // Returning false lets Glide set the drawable on the ImageView itself.
                        return false
                    }
                })
                .into(galleryItemData.binding.imageView)
        }
    }

}
