package br.com.zalmetro.passenger.drivermachine.passageiro.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter para ser utilizado com databinding e viewModel.
 * <p>
 * O tipo de view de cada item é o id do layout retornado por
 * {@link #getLayoutIdForPosition(int)}, e o objeto retornado por
 * {@link #getObjForPosition(int)} é associado ao layout do item.
 * </p>
 */
public abstract class BaseDataBindingAdapter extends RecyclerView.Adapter<BaseDataBindingViewHolder> {

  /**
   * layoutId is the view type, which getItemViewType sets to the layout id. Each returned id must
   * therefore be a data-binding layout resource.
   */
  @NonNull
  @Override
  public BaseDataBindingViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int layoutId) {
    ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()), layoutId, viewGroup, false);
    return new BaseDataBindingViewHolder(binding);
  }

  @Override
  public void onBindViewHolder(@NonNull BaseDataBindingViewHolder viewHolder, int position) {
    // Rebinds on every call, including for recycled holders.
    Object obj = getObjForPosition(position);
    viewHolder.bind(obj);
  }

  /**
   * Items with the same layout share one view type, so their holders are recycled between them.
   */
  @Override
  public int getItemViewType(int position) {
    return getLayoutIdForPosition(position);
  }

  /**
   * Retorna o id do layout para a posição informada
   */
  @LayoutRes
  protected abstract int getLayoutIdForPosition(int position);

  /**
   * Retorna a instância do objeto para a posição informada
   */
  protected abstract Object getObjForPosition(int position);

}
