/*
 * Connects a RecyclerView ItemTouchHelper to an ItemTouchHelperAdapter: vertical drags report
 * position changes through onItemMove, and horizontal swipes report dismissals through
 * onItemDismiss. Three flags, all true by default, enable dragging, swiping and long-press
 * dragging. ItemTouchHelper reads them when it queries the callback, so changes take effect on
 * later gestures. An optional OnTouchCallback is told when a drag starts and when the selected
 * item returns to idle.
 */
package br.com.zalmetro.passenger.drivermachine;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    public interface OnTouchCallback {
        // Valores arbitrários, desde que seja diferentes de zero e entre si
        int ACTION_RELEASED = 1;
        /**
         * Passed to onTouchReleased: ACTION_PRESSED when a drag starts, ACTION_RELEASED when the
         * item returns to idle.
         */
        int ACTION_PRESSED = 2;
        void onTouchReleased(int action);
    }

    private final ItemTouchHelperAdapter mAdapter;

    private OnTouchCallback onTouchCallback;

    private boolean allowSwipe = true;
    private boolean allowDrag = true;
    private boolean allowLongPressDrag = true;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return isAllowLongPressDrag();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Always true; swipe is disabled instead by getMovementFlags returning no swipe directions
        // when allowSwipe is false.
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = allowDrag ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
        final int swipeFlags = allowSwipe ? ItemTouchHelper.START | ItemTouchHelper.END : 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper that the move was applied to the adapter.
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (onTouchCallback != null) {
            // Informa se o item foi solto ou se começou a ser arrastado
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                onTouchCallback.onTouchReleased(OnTouchCallback.ACTION_RELEASED);
            } else if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                // A swipe (ACTION_STATE_SWIPE) reports nothing here; only the start of a drag
                // gives ACTION_PRESSED.
                onTouchCallback.onTouchReleased(OnTouchCallback.ACTION_PRESSED);
            }
        }
    }

    public boolean isAllowSwipe() {
        return allowSwipe;
    }

    public void setAllowSwipe(boolean allowSwipe) {
        this.allowSwipe = allowSwipe;
    }

    public boolean isAllowDrag() {
        return allowDrag;
    }

    public void setAllowDrag(boolean allowDrag) {
        this.allowDrag = allowDrag;
    }

    public boolean isAllowLongPressDrag() {
        return allowLongPressDrag;
    }

    public void setAllowLongPressDrag(boolean allowLongPressDrag) {
        this.allowLongPressDrag = allowLongPressDrag;
    }

    public void setOnTouchCallback(OnTouchCallback onTouchCallback) {
        this.onTouchCallback = onTouchCallback;
    }
}
