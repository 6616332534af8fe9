package br.com.zalmetro.passenger.drivermachine;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Avisa quem controla o ItemTouchHelper que o usuário tocou na alça de arrastar de um item.
 */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
