/*
 * Binds the shared route list to rows, building a fresh AlterarPercursoEnderecoViewModel for a
 * position on each bind from that position and the current list size. All rows share one dragMode
 * LiveData that hides action buttons while a drag is in progress. A drag starts from ACTION_DOWN
 * on the move handle through OnStartDragListener, each move swaps adjacent entries in the shared
 * list, and on release drag mode is cleared after a delay and every row is re-bound so positions
 * and icons are recomputed.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.ui.alterarPercurso;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import br.com.zalmetro.passenger.drivermachine.ItemTouchHelperAdapter;
import br.com.zalmetro.passenger.drivermachine.OnStartDragListener;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.SimpleItemTouchHelperCallback;
import br.com.zalmetro.passenger.drivermachine.databinding.AlterarPercursoEnderecoRowBinding;
import br.com.zalmetro.passenger.drivermachine.obj.telas.SolicitacaoEnderecoObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.adapter.BaseDataBindingAdapter;
import br.com.zalmetro.passenger.drivermachine.passageiro.adapter.BaseDataBindingViewHolder;

import java.util.Collections;
import java.util.LinkedList;

public class AlterarPercursoEnderecoAdapter extends BaseDataBindingAdapter implements ItemTouchHelperAdapter, SimpleItemTouchHelperCallback.OnTouchCallback {

    private LifecycleOwner owner;

    private LinkedList<SolicitacaoEnderecoObj> enderecos;
    private AlterarPercursoEnderecoViewModel.OnClickAlterarEnderecoHandler onClickAlterarEnderecoHandler;
    private final OnStartDragListener onStartDraglistener;
    /**
     * Shared by all rows; true while the finger is down during a drag and reset after ACTION_UP.
     */
    MutableLiveData<Boolean> dragMode;

    public AlterarPercursoEnderecoAdapter(LifecycleOwner owner, LinkedList<SolicitacaoEnderecoObj> enderecos, AlterarPercursoEnderecoViewModel.OnClickAlterarEnderecoHandler onClickAlterarEnderecoHandler, OnStartDragListener onStartDraglistener) {
        this.owner = owner;
        this.enderecos = enderecos;
        this.onClickAlterarEnderecoHandler = onClickAlterarEnderecoHandler;
        this.onStartDraglistener = onStartDraglistener;
        this.dragMode = new MutableLiveData<>(false);
    }

    @Override
    protected Object getObjForPosition(int position) {
        if (enderecos == null || position >= enderecos.size()) return null;
        // A new view model per bind makes the row's index and total match the list at bind time;
        // rows become stale after moves until the full re-bind on release.
        return new AlterarPercursoEnderecoViewModel(enderecos.get(position), position, enderecos.size(), dragMode, onClickAlterarEnderecoHandler);
    }

    @Override
    public void onBindViewHolder(BaseDataBindingViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if (owner != null) {
            // The lifecycle owner lets LiveData bindings such as dragMode update the row without a
            // re-bind.
            holder.binding.setLifecycleOwner(owner);
        }

        ((AlterarPercursoEnderecoRowBinding) holder.binding).imgMoverItem.setOnTouchListener((v, event) -> {
            // Only ACTION_DOWN starts the drag, and returning false leaves the touch unconsumed.
            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                onStartDraglistener.onStartDrag(holder);
            }
            return false;
        });
    }

    @Override
    protected int getLayoutIdForPosition(int position) {
        if (enderecos == null || position >= enderecos.size()) return 0;
        return R.layout.alterar_percurso_endereco_row;
    }

    @Override
    public int getItemCount() {
        return enderecos != null ? enderecos.size() : 0;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {

        // Moves onto a non-editable entry, such as the origin at index 0, are refused, so fixed
        // entries keep their places.
        if (!enderecos.get(toPosition).isEditavel()) {
            return;
        }

        // Reordenação
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(enderecos, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(enderecos, i, i - 1);
            }
        }

        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes from the same list the activity holds; the activity turns swipe off, so this
        // runs only if swiping is enabled.
        enderecos.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onTouchReleased(int action) {
        // On ACTION_UP drag mode clears after 300 ms and every row is re-bound; any other action
        // reported here turns drag mode on.
        if (action == MotionEvent.ACTION_UP) {
            // Aguarda a animação de soltar antes de redesenhar os itens
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                dragMode.postValue(false);
                notifyDataSetChanged();
            }, 300L);
        } else {
            dragMode.postValue(true);
        }
    }
}
