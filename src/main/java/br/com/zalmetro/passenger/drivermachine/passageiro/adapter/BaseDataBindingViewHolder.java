package br.com.zalmetro.passenger.drivermachine.passageiro.adapter;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Utilitário para uso com viewmodel e databinding
 */

public class BaseDataBindingViewHolder extends RecyclerView.ViewHolder {

  public final ViewDataBinding binding;
  private ViewModel model;

  public BaseDataBindingViewHolder(ViewDataBinding binding) {
    super(binding.getRoot());
    this.binding = binding;
  }

  /**
   * Define a instância do objeto usada no layout do item. Se o objeto for um
   * {@link ViewModel}, ele é guardado como model do holder.
   *
   * @param object objeto associado ao layout do item
   */
  public void bind(Object object) {
    // 1: id gerado pelo databinding para a variável do layout
    binding.setVariable(1, object);
    // Applies the binding now instead of on the next frame, so the row is measured with the new
    // data.
    binding.executePendingBindings();
    // A non-ViewModel object leaves any earlier model in place.
    if (object instanceof ViewModel) {
      this.model = (ViewModel) object;
    }
  }

  public ViewModel getModel() {
    return model;
  }

  public void setModel(ViewModel model) {
    this.model = model;
  }
}
