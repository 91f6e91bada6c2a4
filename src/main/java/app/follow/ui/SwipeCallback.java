/*
 * Sets up RecyclerView drag handling so that items move after a long press, swiping is turned off,
 * and each step is passed to a SwipeListener. ItemTouchHelper first asks getMovementFlags whether
 * the pressed item may move. It then calls onSelectedChanged as the drag starts, onMove for each
 * position crossed, and clearView when the item is dropped. Only FootprintAdapter.ViewHolder
 * instances reach the start and release callbacks.
 */
package app.follow.ui;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.footprint.FootprintAdapter;

public class SwipeCallback extends ItemTouchHelper.Callback {

    private final SwipeListener listener;

    public SwipeCallback(SwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                     RecyclerView.ViewHolder source,
                     RecyclerView.ViewHolder target) {
        listener.onItemMoved(source.getBindingAdapterPosition(), target.getBindingAdapterPosition());
        // Returning true tells ItemTouchHelper the move took effect, so the drag continues from
        // the target position; the positions are binding-adapter positions of the two holders.
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                  RecyclerView.ViewHolder viewHolder) {
        // The item tagged 0 gets no movement flags; the others can be dragged in all directions
        int pos = (int) viewHolder.itemView.getTag();
        // The tag is unboxed to int, so each item view must carry an Integer tag; a missing tag or
        // a tag of another type throws at the cast.
        if (pos == (0)) {
            return makeMovementFlags(0, 0);
        } else {
            // 15 is 1+2+4+8, the UP, DOWN, LEFT and RIGHT drag flags, while the swipe flags stay
            // 0.
            return makeMovementFlags(
                    15,
                    0);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Swiping is disabled, so any non-idle state here is a drag, and onItemSwiped fires when
        // that drag begins.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof FootprintAdapter.ViewHolder) {
                final FootprintAdapter.ViewHolder inningsViewHolder = (FootprintAdapter.ViewHolder) viewHolder;
                listener.onItemSwiped(inningsViewHolder);
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The base call resets the view's drawn drag state before the listener is told the item
        // was dropped.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof FootprintAdapter.ViewHolder) {
            final FootprintAdapter.ViewHolder inningsViewHolder = (FootprintAdapter.ViewHolder) viewHolder;
            listener.onItemReleased(inningsViewHolder);
        }
    }

    public interface SwipeListener {
        void onItemMoved(int fromPosition, int toPosition);

        void onItemReleased(FootprintAdapter.ViewHolder holder);

        void onItemSwiped(FootprintAdapter.ViewHolder holder);
    }
}
