/*
 * Binds one trip row: title, cover image, an owner-only privacy icon, the current and
 * days-until-start badges, date range, user avatars and stats. bind stores the trip so that the
 * long-press and avatar handlers, registered once in init, can report it to the TripListener. The
 * card click is set again on each bind with the map just bound.
 */
package app.trip.list

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions as ImageRequestOptions
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.TripBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.zenvalio.app.R
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.core.util.ViewHolderBase
import com.zenvalio.core.util.getUsers
import com.zenvalio.core.util.pick
import com.zenvalio.core.util.setVisible
import com.zenvalio.core.util.showUserAvatars

class TripViewHolder private constructor(
    private val binding: TripBinding,
    private val listener: TripListener
) : ViewHolderBase(binding.root), View.OnCreateContextMenuListener {
    /**
     * Last trip bound; it stays null until bind receives a non-null map, so earlier clicks report
     * nothing.
     */
    private var trip: Map? = null

    interface TripListener {
        fun onEditTrip(trip: Map)
        fun onLongPressTrip(trip: Map)
        fun onUserImagesClick(users: List<UserInfo>)
        val trip: Map?
    }

    fun bind(map: Map?, isForSelfAccount: Boolean) {
        // A null map leaves the views as they were, including content from an earlier bind.
        map ?: return
        trip = map

        // Title
        binding.tripTitle.setText(map.name)

        // Cover image
        Glide.with(context)
            .load(map.picture)
            .thumbnail(
                Glide.with(context)
                    .load(R.drawable.ic_map_foreground)
                    .apply(ImageRequestOptions().centerCrop())
            )
            .apply(
                ImageRequestOptions()
                    .priority(Priority.HIGH)
                    .centerCrop()
                    .placeholder(R.drawable.ic_map_foreground)
                    .error(R.drawable.ic_map_foreground)
            )
            .transition(DrawableTransitionOptions.withCrossFade(150))
            .into(binding.tripCover)

        // Privacy icon (only for own account)
        if (isForSelfAccount) {
            binding.tripPrivacyIcon.setVisible(true)
            
            // Unknown or null privacy values fall back to the public icon.
            val iconId = when (map.privacy) {
                "private" -> R.drawable.ic_privacy_private
                "close_friends" -> R.drawable.ic_privacy_close_friends
                "followers" -> R.drawable.ic_privacy_friends
                else -> R.drawable.ic_privacy_public
            }
            binding.tripPrivacyIcon.setImageResource(iconId)
        } else {
            binding.tripPrivacyIcon.setVisible(false)
        }

        // Current badge
        binding.tripCurrent.setVisible(map.current == true)

        // Days until start badge
        val daysUntilStart = if (map.isFuture) map.daysUntilStart else null
        // The badge shows only for future trips more than zero days away; 1200 days displays as
        // 999, and pick chooses the text style by whether the count exceeds 99.
        if (daysUntilStart != null && daysUntilStart > 0) {
            binding.daysBadge.root.setVisible(true)
            binding.daysBadge.dayCount.text = minOf(999L, daysUntilStart).toString()
            binding.daysBadge.dayCount.setTextAppearance(
                (daysUntilStart > 99).pick(
                    R.style.TextAppearance_whiteText_inter_medium_10,
                    R.style.TextAppearance_whiteText_inter_semiBold_12
                )
            )
        } else {
            binding.daysBadge.root.setVisible(false)
        }

        // Date range
        binding.dateRangeText.text = map.dateRange ?: ""

        // User images
        val users = map.getUsers()
        // Shows up to five avatars at 32 dp, with computeAvatarOffset passed in as the function
        // that gives the overlap.
        showUserAvatars(
            binding.tripUserimagesContainer,
            users = users,
            maxCount = 5,
            avatarSizeDp = 32f,
            overlap = Companion::computeAvatarOffset
        )

        // Stats
        binding.countriesText.text = map.statsCountries
        // The days container hides when statsDays is the dash "–".
        binding.statsDaysContainer.setVisible(map.statsDays != "–")
        binding.statsDaysText.text = map.statsDays
        binding.statsFootprintsText.text = map.statsFootprints

        // Click listeners
        binding.tripCard.setOnClickListener { handleEditClick(map, it) }
        binding.tripCard.setLongClickable(true)
    }

    private fun handleEditClick(map: Map, view: View) {
        listener.onEditTrip(map)
    }

    private fun handleLongClick(view: View): Boolean {
        val trip = this.trip
        if (trip != null) {
            listener.onLongPressTrip(trip)
        }
        // Returning false leaves the long click unconsumed, so Android can go on to show the
        // context menu.
        return false
    }

    private fun handleUserImagesClick(view: View) {
        // Reports the trip's users at the time of the click, or nothing if no trip was bound.
        val trip = this.trip ?: return
        listener.onUserImagesClick(trip.getUsers())
    }

    override fun onCreateContextMenu(
        menu: ContextMenu,
        v: View,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        val inflater = MenuInflater(v.context)
        // Builds the menu from profile_menu_trip whenever a context menu is requested for the row.
        inflater.inflate(R.menu.profile_menu_trip, menu)
    }

    companion object {
        fun create(parent: ViewGroup, interactionListener: TripListener): TripViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val binding = TripBinding.inflate(inflater, parent, false)
            return TripViewHolder(binding, interactionListener)
        }

        private fun computeAvatarOffset(base: Int, tailInset: Float, userCount: Int): Int {
            // Divides the base plus twice tailInset by a negative factor and rounds, so the
            // overlap deepens as users increase. For example, base 32 and tailInset 2 give 36,
            // hence -21 above five users, -18 for three to five and -9 for two or fewer.
            return when {
                userCount > 5 -> Math.round((base + tailInset * 2) / -1.75f)
                userCount > 2 -> Math.round((base + tailInset * 2) / -2f)
                else -> Math.round((base + tailInset * 2) / -4f)
            }
        }
    }

    init {
        // Registered once per holder; the handlers read the trip field, which bind updates each
        // time the holder is reused.
        itemView.setOnCreateContextMenuListener(this)
        binding.tripCard.setOnLongClickListener { handleLongClick(it) }
        binding.tripUserimagesContainer.setOnClickListener { handleUserImagesClick(it) }
    }
}
