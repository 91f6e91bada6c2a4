/*
 * Feeds a RecyclerView with a profile header, one row per trip read from a cursor, and an optional
 * footer. setViewState stores the account state, counts trips as cursor rows with a non-null
 * um_id_api, and redraws. That count drives the item count, the view types and which positions map
 * to cursor rows. The footer shows only for the account owner when there is at least one trip.
 */
package app.trip.list

import android.database.Cursor
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import app.account.map.AccountViewState
import app.follow.ui.CursorBaseAdapter
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.core.util.ViewHolderBase
import com.zenvalio.core.util.boolToInt

class TripAdapter(
    private val lifecycleScope: LifecycleCoroutineScope,
    private val headerListener: ProfileViewHolder.ProfileActionListener,
    private val footerListener: FooterViewHolder.FooterListener,
    private val tripListener: TripViewHolder.TripListener
) : CursorBaseAdapter() {
    private var viewState = AccountViewState(UserInfo())
    private var tripCount = 0

    private val userInfo: UserInfo
        get() = viewState.user

    /**
     * True when there is no cursor or the cursor holds no trips; the header receives this value on
     * bind.
     */
    private val isEmptyState: Boolean
        get() = !hasCursor() || (tripCount == 0 && hasCursor())

    private val shouldShowFooter: Boolean
        get() = userInfo.isAccountOwner && !isEmptyState

    private fun countUserIds(cursor: Cursor): Int? {
        // count holds the column index; -1 means the column is absent and yields null.
        val count = cursor.getColumnIndex("um_id_api")
        if (count == -1) return null

        // Rewinds to before the first row so the loop visits every row; an exception stops
        // counting and returns the rows counted so far.
        cursor.moveToPosition(-1)
        var userIdCount = 0
        try {
            while (cursor.moveToNext()) {
                if (!cursor.isNull(count)) {
                    userIdCount++
                }
            }
        } catch (e: Exception) {
            // Ignore cursor iteration errors
        }
        return userIdCount
    }

    /**
     * One header plus the trips plus an optional footer: three trips for the owner give 5 items,
     * with positions 1 to 3 as trips and 4 as the footer.
     */
    override fun getItemCount(): Int = 1 + tripCount + (shouldShowFooter.boolToInt())

    override fun getItemViewType(position: Int): Int = when {
        position == 0 -> 0
        // The view types are 0 for the header, 1 for a trip and 2 for the footer; onCreateViewHolder maps them to
        // holders.
        shouldShowFooter && position == itemCount - 1 -> 2
        else -> 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as ViewHolderBase, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBase = when (viewType) {
        0 -> ProfileViewHolder.create(parent, headerListener)
        1 -> TripViewHolder.create(parent, tripListener)
        2 -> FooterViewHolder.create(parent, footerListener)
        else -> TripViewHolder.create(parent, tripListener) // Default fallback
    }

    fun bindItem(holder: ViewHolderBase, position: Int) {
        when (holder) {
            is ProfileViewHolder -> {
                holder.bind(viewState, lifecycleScope, isEmptyState)
            }
            is TripViewHolder -> {
                val tripItem = getTripAt(position)
                holder.bind(tripItem, userInfo.isAccountOwner)
            }
        }
    }

    private fun getTripAt(i: Int): Map? {
        // Positions outside 1..tripCount, such as the header or the footer, give null, which
        // TripViewHolder.bind ignores.
        if (i < 1 || i > tripCount) {
            return null
        }
        // Position i reads cursor row i - 1 because position 0 is the header.
        val moveCursorTo: Cursor? = moveCursorTo(i - 1)
        return if (moveCursorTo != null) Map(moveCursorTo) else null
    }

    fun setViewState(viewState: AccountViewState) {
        this.viewState = viewState
        // With a null cursor the previous tripCount is kept and the list still redraws.
        viewState.cursor?.let {
            val countUserIds: Int? = countUserIds(it)
            // When the column is missing, the state is kept but tripCount is unchanged and the redraw is
            // skipped.
            if (countUserIds == null) {
                return
            } else {
                tripCount = countUserIds
            }
        }
        notifyDataSetChanged()
    }

    fun getTripCount(): Int = tripCount
}
