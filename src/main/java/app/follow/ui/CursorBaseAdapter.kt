/*
 * Holds one optional Cursor for a FragmentBaseAdapter subclass. swapCursor closes the old cursor,
 * stores the new one and refreshes, and getItemCount reports its row count, or 0 when none is set.
 * Subclasses position it with moveCursorTo, which returns null once it is closed.
 */
package app.follow.ui

import android.database.Cursor
import com.zenvalio.core.util.FragmentBaseAdapter

abstract class CursorBaseAdapter : FragmentBaseAdapter() {
    private var cursor: Cursor? = null

    protected fun moveCursorTo(position: Int): Cursor? {
        if (cursor == null || cursor!!.isClosed) {
            return null
        }
        cursor!!.moveToPosition(position)
        return cursor
    }

    protected fun hasCursor(): Boolean {
        return cursor != null
    }

    fun swapCursor(newCursor: Cursor?) {
        // Passing the current cursor again returns early, so it is not closed while still in use.
        if (cursor === newCursor) {
            return
        }
        if (cursor != null) {
            cursor!!.close()
        }
        cursor = newCursor
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (cursor != null) {
            cursor!!.count
        } else {
            0
        }
    }
}
