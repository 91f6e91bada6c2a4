/*
 * Binds a profile header that shows who is travelling: a caption, an image and up to three
 * circular avatars loaded with Glide. bind sets the enabled state and visibility from whether a
 * person is present, then loadImages fills each avatar slot. A tap passes the person's url to the
 * PersonSelectedCallback. Instances come only from create, which inflates ProfileHeaderBinding.
 */
package app.autocomplete

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.maps.model.PeopleTravelingModel
import app.ui.binding.ProfileHeaderBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.zenvalio.core.util.ViewHolderBase

class PeopleViewHolder private constructor(
    private val binding: ProfileHeaderBinding,
    private val callbacks: PersonSelectedCallback
) : ViewHolderBase(binding.root) {

    fun bind(person: PeopleTravelingModel?) {
        // The tap listener is attached only when there is a url. For a null person the root is
        // disabled instead.
        if (person?.url != null) {
            binding.root.setOnClickListener { onPersonClicked(person) }
        }
        binding.root.isEnabled = person != null
        (person == null).apply {
            binding.captionText.text = (if (this) "" else context.getString(R.string.footprint_travelling_caption))
            binding.imageView.visibility = if (this) View.GONE else View.VISIBLE
        }
        loadImages(person)
    }

    private fun loadImages(person: PeopleTravelingModel?) {
        // The same drawable serves as placeholder, error and fallback, so a slot shows it while
        // loading, after a failed load or for a null model.
        val requestOptions = RequestOptions()
            .placeholder(R.drawable.sign_in_background)
            .error(R.drawable.sign_in_background)
            .fallback(R.drawable.sign_in_background)
            .circleCrop()

        // Slot i shows person.images[i]. With two images, for example, the third slot gets the
        // static background and the gradient.
        arrayOf(binding.avatar1, binding.avatar2, binding.avatar3).forEachIndexed { index, imageView ->
            when {
                person == null -> {
                    // Clearing cancels any pending Glide request, so a late load cannot fill this
                    // recycled view after it is emptied.
                    Glide.with(binding.root).clear(imageView)
                    imageView.setImageDrawable(null)
                    imageView.foreground = null
                }
                person.images.size <= index -> {
                    // Cleared before the static drawable is set, so an earlier request for this
                    // view cannot replace it.
                    Glide.with(binding.root).clear(imageView)
                    imageView.foreground = ContextCompat.getDrawable(context, R.drawable.emerald_to_transparent_gradient)
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sign_in_background))
                }
                else -> {
                    imageView.foreground = ContextCompat.getDrawable(context, R.drawable.emerald_to_transparent_gradient)
                    // Loads with IMMEDIATE priority and a 150 ms cross-fade under the circle-crop
                    // options above.
                    Glide.with(binding.root)
                        .load(person.images[index])
                        .apply(requestOptions)
                        .priority(Priority.IMMEDIATE)
                        .transition(DrawableTransitionOptions.withCrossFade(150))
                        .into(imageView)
                }

            }

        }

    }

    private fun onPersonClicked(person: PeopleTravelingModel) {
        callbacks.onPersonSelected(person.url)
    }

    interface PersonSelectedCallback {
        fun onPersonSelected(url: String)
    }

    companion object {
        fun create(parent: ViewGroup, callbacks: PersonSelectedCallback) =
            PeopleViewHolder(binding = ProfileHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false), callbacks = callbacks)
    }
}
