package app.map

import android.content.Context

/**
 * A call-out whose image opens its owner: a tap on the image calls [onImageClicked] instead of
 * the call-out's own action.
 */
class CallOutImageView(
    context: Context,
    private val onImageClicked: () -> Unit,
) : MapboxCallOutView(context) {

    override fun loadImage(imageUrl: String?) {
        super.loadImage(imageUrl)
        binding.imageView.setOnClickListener { onImageClicked() }
    }
}
