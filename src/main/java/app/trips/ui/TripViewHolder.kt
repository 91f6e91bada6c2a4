/*
 * Draws one trip card, or an empty or new-trip slot when bound with null. Because holders are
 * reused, each branch of bind resets the views that the other branch changes. A card click goes to
 * onTripClick when a trip is bound, and otherwise to onNewTripClick only if the button is showing.
 * A companion-wide flag lets cards fade in during the first load and then turns that off for every
 * holder.
 */
package app.trips.ui

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.ui.binding.CardItemBinding
import android.util.TypedValue
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.util.ViewHolderBase
import com.zenvalio.core.util.getUsers
import com.zenvalio.core.util.isVisible
import com.zenvalio.core.util.pick
import com.zenvalio.core.util.setVisible
import com.zenvalio.core.util.showUserAvatars

class TripViewHolder private constructor(
    private val binding: CardItemBinding,
    private val callbacks: TripListener
) : ViewHolderBase(binding.root) {

    interface TripListener {
        fun onTripClick(trip: Map)
        fun onNewTripClick()
    }

    companion object {
        fun create(parent: ViewGroup, callbacks: TripListener): TripViewHolder = TripViewHolder(
            binding = CardItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            callbacks = callbacks
        )

        /**
         * Shared by all instances rather than kept per holder. It is cleared 100 ms after the
         * first animated bind, so every card bound within that window also fades in.
         */
        private var animateEntrance = true
    }

    private var trip: Map? = null

    init {
        binding.cardView.setOnClickListener {
            trip?.also { callbacks.onTripClick(it) }
                ?: run {
                    if (binding.newTripButton.isVisible()) {
                        callbacks.onNewTripClick()
                    }
                }
        }
    }

    fun bind(trip: Map?, showNewTripButton: Boolean) {
        this.trip = trip
        if (trip == null) {
            binding.innerContainer.setVisible(false)
            // Cleared here and set again in the trip branch, since a recycled holder may have
            // shown a trip before.
            binding.innerContainer.foreground = null
            binding.includedBanner.root.setVisible(false)
            binding.tripImage.setVisible(false)
            binding.userImagesContainer.setVisible(false)
            binding.currentIndicator.setVisible(false)
            binding.newTripButton.setVisible(showNewTripButton)
        } else {
            binding.newTripButton.setVisible(false)
            binding.subtitleView.text = trip.name

            val context = itemView.context
            binding.innerContainer.foreground = ContextCompat.getDrawable(context, R.drawable.background_plain)

            // An invisible image means this holder is not currently showing a trip, for instance
            // after being bound as an empty slot.
            if (!binding.tripImage.isVisible() && animateEntrance) {
                // This happens only on the first load because it disables this entrance animation
                // for subsequent loads.
                Handler(Looper.getMainLooper()).postDelayed({
                    animateEntrance = false
                }, 100L)

                binding.tripImage.apply {
                    visibility = View.VISIBLE
                    // Starting at zero alpha makes the 200 ms animation a fade-in.
                    alpha = 0.0f
                    animate().alpha(1.0f).setDuration(200).start()
                }
                binding.innerContainer.apply {
                    visibility = View.VISIBLE
                    alpha = 0.0f
                    animate().alpha(1.0f).setDuration(200).start()
                }
            } else {
                binding.tripImage.setVisible(true)
                binding.innerContainer.setVisible(true)
            }

            binding.userImagesContainer.setVisible(true)

            val isFutureEvent = trip.isFuture()
            binding.currentIndicator.setVisible(trip.current == true)

            val numDays = trip.daysUntilStart
            // The banner needs a known, positive day count on a future trip. Zero or null days
            // hide it.
            if (isFutureEvent && numDays != null && numDays > 0) {
                binding.includedBanner.root.setVisible(true)
                // Caps the shown number, so 1500 days display 999 and 45 days display 45. The
                // style choice below switches at more than 99 days.
                binding.includedBanner.countText.text = minOf(999L, numDays.toLong()).toString()
                binding.includedBanner.countText.setTextAppearance(
                    (numDays > 99).pick(
                        R.style.Text_Button,
                        R.style.Text_Button_T2,
                    )
                )
            } else {
                binding.includedBanner.root.setVisible(false)
            }

            loadImage(trip.picture)

            showUserAvatars(
                binding.userImagesContainer,
                trip.getUsers(),
                3
            ) { visibleCount, width, index ->
                computeOffset(visibleCount, width, index)
            }
        }
    }

    /**
     * A null url shows the fallback placeholder and a failed load shows the error placeholder, and
     * both are the same square image.
     */
    private fun loadImage(url: String?) {
        Glide.with(itemView.context)
            .load(url)
            .transition(DrawableTransitionOptions.withCrossFade(150))
            .apply(
                RequestOptions()
                    .error(R.drawable.image_placeholder_square)
                    .fallback(R.drawable.image_placeholder_square)
            )
            .into(binding.tripImage)
    }

    private fun computeOffset(visibleCount: Int, width: Float, index: Int): Int {
        val resource = itemView.resources
        // The first three avatars get an offset of minus 10 dp converted to pixels. Later ones get
        // half of visibleCount plus twice the width, negated and rounded, so a count of 4 and a
        // width of 20 give -22.
        return if (index < 3) {
            -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resource.displayMetrics).toInt()
        } else {
            Math.round(-(visibleCount + 2 * width) / 2.0f)
        }
    }
}
