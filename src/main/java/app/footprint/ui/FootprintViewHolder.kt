/*
 * Binds one footprint into a card whose child views are found once, when the holder is built
 * through create. bindFootprint fills those views and sets click listeners on them, and each
 * listener passes its tap to the list's Callbacks. The author is taken from the footprint's parsed
 * users JSON by id. The menu button builds a fresh popup menu on every tap, from the footprint's
 * bookmark, translate and edit flags.
 */
package app.footprint.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import com.bumptech.glide.Glide
import com.zenvalio.app.R
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.core.util.setVisible
import org.json.JSONArray
import org.json.JSONException

/**
 * The footprint card of every footprint list: author, title, date, first photo, text, trip and a
 * row of likes, comments and seen-by, with a menu of the footprint's actions. Taps go to the
 * list's [Callbacks].
 */
class FootprintViewHolder private constructor(
    itemView: View,
    private val callbacks: Callbacks
) : FootprintViewHolder2(itemView) {

    /**
     * What a footprint list does when its cards are tapped.
     */
    interface Callbacks {
        /**
         * Asked on every bind and on every menu opening: it decides whether the seen-by count is
         * visible and whether Delete is offered.
         */
        fun isEditable(footprint: Footprint): Boolean
        fun isHighlighted(footprint: Footprint): Boolean
        fun isFootprintSelected(footprintId: String): Boolean
        fun selectFootprint(footprintId: String)
        fun deselectFootprint(footprintId: String)
        fun setFootprintState(footprintId: String, position: Int)
        fun setFootprintChecked(footprintId: String, set: Boolean)
        fun openFootprint(footprint: Footprint, position: Int, footprintUser: UserInfo)
        fun showFootprintDialog(footprint: Footprint)
        fun showFootprintInfo(footprint: Footprint)
        fun openMapView(footprint: Footprint, restrictedId: Boolean, mapId: String?, id: Int)
        fun openFootprintDetail(footprint: Footprint)
        fun openTripFootprint(trip: Map, footprintId: String)
        fun openFootprintUsers(footprintUsers: List<UserInfo>)
        fun openUserProfile(user: UserInfo)
        fun onRefresh()
        fun onEmptyRetry()
        fun loadFootprintText(footprint: Footprint)
        fun openTrip(tripId: String, tripName: String)
        fun onShare(footprint: Footprint)
        fun onBookmark(footprint: Footprint)
        fun onDelete(footprint: Footprint)
    }

    /**
     * Each field is declared non-null, so a layout that lacks one of these ids fails when the
     * holder is constructed.
     */
    private val userRow: View = itemView.findViewById(R.id.footprint_user_row)
    private val userImage: ImageView = itemView.findViewById(R.id.footprint_user_image)
    private val userName: TextView = itemView.findViewById(R.id.footprint_user_name)
    private val title: TextView = itemView.findViewById(R.id.footprint_title)
    private val date: TextView = itemView.findViewById(R.id.footprint_date)
    private val image: ImageView = itemView.findViewById(R.id.footprint_image)
    private val text: TextView = itemView.findViewById(R.id.footprint_text)
    private val trip: TextView = itemView.findViewById(R.id.footprint_trip)
    private val likes: TextView = itemView.findViewById(R.id.footprint_likes)
    private val comments: TextView = itemView.findViewById(R.id.footprint_comments)
    private val seen: TextView = itemView.findViewById(R.id.footprint_seen)
    private val menu: ImageButton = itemView.findViewById(R.id.footprint_menu)

    /**
     * Binds one footprint. The text is shown in full when its state is expanded or collapsing is
     * off; otherwise a tap on it expands it. A translation, once loaded, replaces the text.
     */
    fun bindFootprint(
        footprint: Footprint,
        state: FootprintViewStateStore.ViewState,
        showUserInfo: Boolean,
        sortDescending: Boolean
    ) {
        this.footprint = footprint
        val users = parseUsers(footprint.usersJson)
        // When the users JSON has no entry with the footprint's userId, or cannot be read, a
        // UserInfo holding only that id is used, so openUserProfile still receives the id.
        val author = users.firstOrNull { it.id == footprint.userId } ?: UserInfo().apply { id = footprint.userId }

        userRow.setVisible(showUserInfo)
        if (showUserInfo) {
            userName.text = author.name
            Glide.with(itemView.context).load(author.pictureMsUrl).into(userImage)
            userRow.setOnClickListener { callbacks.openUserProfile(author) }
        }

        bindText(title)
        date.text = footprint.dateString
        title.setOnClickListener { callbacks.openFootprintDetail(footprint) }

        val firstImage = footprint.images?.firstOrNull()
        // The large size is preferred and the small size is the fallback; a first image with only
        // a small size shows that, and a footprint without images hides the view.
        val imageUrl = firstImage?.sizes?.large?.url ?: firstImage?.sizes?.small?.url
        image.setVisible(imageUrl != null)
        if (imageUrl != null) {
            Glide.with(itemView.context).load(imageUrl).into(image)
            image.setOnClickListener { callbacks.openFootprint(footprint, 0, author) }
        }

        // The translation is shown only when translate equals 1 and a translation exists;
        // translate 1 with a null translation still shows the original text.
        val shownText = if (footprint.translate == 1 && footprint.translation != null) footprint.translation else footprint.text
        text.text = shownText
        text.setVisible(!shownText.isNullOrEmpty())
        // With textExpanded false and collapsing on, the text is cut to COLLAPSED_LINES (4) lines;
        // either condition being false shows every line.
        val expanded = state.textExpanded || !isCollapseEnabled
        text.maxLines = if (expanded) Int.MAX_VALUE else COLLAPSED_LINES
        // The listener captures this bind's state object; a tap while collapsed reports through
        // setFootprintChecked and widens the view at once, without a rebind.
        text.setOnClickListener {
            if (!state.textExpanded) {
                callbacks.setFootprintChecked(footprint.id, false)
                text.maxLines = Int.MAX_VALUE
            }
        }

        trip.text = footprint.mapName
        // Shown only when both the trip id and the trip name are present.
        trip.setVisible(footprint.mapId != null && footprint.mapName != null)
        trip.setOnClickListener { footprint.mapId?.let { callbacks.openTrip(it, footprint.mapName.orEmpty()) } }

        // A null total shows as "0".
        likes.text = (footprint.likesTotal ?: 0).toString()
        likes.setOnClickListener { callbacks.showFootprintInfo(footprint) }
        comments.text = (footprint.commentsTotal ?: 0).toString()
        // Only an explicit true hides comments; null counts as enabled.
        comments.setVisible(footprint.commentsDisabled != true)
        comments.setOnClickListener { callbacks.openMapView(footprint, false, null, -1) }
        seen.setVisible(callbacks.isEditable(footprint))
        seen.setOnClickListener { callbacks.showFootprintDialog(footprint) }
        // Sets the card's activated state, which state-list drawables in the layout can use.
        itemView.isActivated = callbacks.isHighlighted(footprint)

        menu.setOnClickListener { showMenu(footprint, users) }
    }

    /**
     * Each item passes its footprint to one callback, and the order argument (0 to 4) fixes the
     * item positions even when optional items are missing.
     */
    private fun showMenu(footprint: Footprint, users: List<UserInfo>) {
        val popup = PopupMenu(itemView.context, menu)
        popup.menu.add(0, ACTION_SHARE, 0, R.string.label_share)
        popup.menu.add(
            0, ACTION_BOOKMARK, 1,
            if (footprint.bookmarked == true) R.string.map_option_bookmark_remove else R.string.map_option_bookmark_add
        )
        // Translate is offered only for footprints marked translatable that have non-empty
        // original text.
        if (footprint.translate == 1 && !footprint.text.isNullOrEmpty()) {
            popup.menu.add(0, ACTION_TRANSLATE, 2, R.string.footprint_translate)
        }
        popup.menu.add(0, ACTION_DETAILS, 3, R.string.nav_show_details)
        if (callbacks.isEditable(footprint)) {
            popup.menu.add(0, ACTION_DELETE, 4, R.string.delete)
        }
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                ACTION_SHARE -> callbacks.onShare(footprint)
                ACTION_BOOKMARK -> callbacks.onBookmark(footprint)
                ACTION_TRANSLATE -> callbacks.loadFootprintText(footprint)
                ACTION_DETAILS -> callbacks.openFootprintDetail(footprint)
                ACTION_DELETE -> callbacks.onDelete(footprint)
            }
            // Returning true consumes every item click, including ids this menu does not handle.
            true
        }
        popup.show()
    }

    /** The travellers of a footprint, as stored in its users JSON; unreadable entries are skipped. */
    private fun parseUsers(json: String?): List<UserInfo> {
        // An array that holds one object and one number yields a single user, because
        // optJSONObject returns null for the number.
        if (json.isNullOrEmpty()) return emptyList()
        return try {
            // Text that is not a JSON array, such as "{}", makes the constructor throw
            // JSONException, and the catch below then returns an empty list.
            val array = JSONArray(json)
            (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let(::UserInfo) }
        } catch (e: JSONException) {
            emptyList()
        }
    }

    companion object {
        private const val COLLAPSED_LINES = 4
        /**
         * Each of these ids is used both when an item is added and in the click dispatch, so the
         * ids must stay distinct.
         */
        private const val ACTION_SHARE = 1
        private const val ACTION_BOOKMARK = 2
        private const val ACTION_TRANSLATE = 3
        private const val ACTION_DETAILS = 4
        private const val ACTION_DELETE = 5

        /**
         * The constructor is private, so this is the only way to build a holder; the parent
         * supplies layout params, and attachToRoot false leaves attaching to the list.
         */
        fun create(parent: ViewGroup, callbacks: Callbacks): FootprintViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.footprint_card, parent, false)
            return FootprintViewHolder(view, callbacks)
        }
    }
}
