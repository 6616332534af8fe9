/*
 * Contract for a list adapter to react when an item is dragged to a new position or swiped away.
 */
package br.com.zalmetro.passenger.drivermachine;

public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
