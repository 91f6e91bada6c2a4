/*
 * Shows one map callout card for a feature. bind applies a MapboxCallOutViewComponent: it makes
 * the view visible, fills the title from the feature's "callOutTitle" property, loads the optional
 * image with Glide, optionally fades in, and routes clicks back to the component's callback. Each
 * step is an open method, so a subclass can change one step while bind keeps the order.
 */
package app.map

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ui.binding.CardItemBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.mapbox.geojson.Feature

open class MapboxCallOutView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var binding: CardItemBinding

    /**
     * Everything bind needs in one value: the feature passed back on click, whether to fade in, an
     * optional image URL, and the layer name that controls title styling.
     */
    data class MapboxCallOutViewComponent(
        val feature: Feature,
        val animate: Boolean,
        val imageUrl: String?,
        val layer: String,
        val onCallOutClicked: (feature: Feature) -> Unit,
    )

    init {
        binding = CardItemBinding.inflate(LayoutInflater.from(context), this, true)
        /**
         * Default wrap-content params are set only when none were supplied, so the callout sizes
         * to its content.
         */
        if (layoutParams == null) {
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    open fun setFadeIn(b: Boolean) {
        if (b) {
            with(this@MapboxCallOutView) {
                alpha = 0.0f
                // Starting from alpha 0 makes the 200 ms fade visible; the false branch makes the
                // view fully opaque at once.
                animate().alpha(1.0f).setDuration(200)
            }
        } else {
            with(this@MapboxCallOutView) {
                alpha = 1.0f
            }
        }
    }

    open fun bind(component: MapboxCallOutViewComponent) = with(component) {
        with(this@MapboxCallOutView) {
            visibility = VISIBLE
        }

        bindTitle(layer, feature)
        loadImage(imageUrl)
        setFadeIn(animate)
        setOnClickListener { onCallOutClicked(feature) }
    }

    open fun loadImage(imageUrl: String?) {
        imageUrl ?: run {
            with(binding) {
                imageView.visibility = GONE
            }
            return
        }

        with(binding) {
            imageView.visibility = VISIBLE
            // Every occurrence of "t_s" in the URL is replaced with "m_s" before loading, so
            // "a/t_s/b" becomes "a/m_s/b"; other URLs load unchanged.
            val fImgUrl = if (imageUrl.contains("t_s")) {
                imageUrl.replace("t_s", "m_s")
            } else {
                imageUrl
            }
            Glide.with(context).load(fImgUrl).priority(Priority.HIGH)
                .transition(DrawableTransitionOptions.withCrossFade(150))
                .into(imageView)
        }
    }

    open fun bindTitle(layer: String, feature: Feature) {
        val title =
            if (feature.hasNonNullValueForProperty("callOutTitle")) feature.getStringProperty("callOutTitle") else null
        title?.let {
            with(binding.titleView) {
                visibility = VISIBLE
                text = it
                // Only titles on "attachmentLayer" get the normal style, plus weight 400 through
                // Typeface.create on API 28 and later.
                if (layer == "attachmentLayer") {
                    setTypeface(typeface, Typeface.NORMAL)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        typeface = Typeface.create(typeface, 400, false)
                    }
                }
            }
        } ?: run {
            // A missing or null "callOutTitle" hides the title view.
            with(binding) {
                this.titleView.visibility = GONE
            }
        }
    }
}
