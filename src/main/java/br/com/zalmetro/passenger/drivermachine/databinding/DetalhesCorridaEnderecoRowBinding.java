/*
 * Typed holder for the views of one row in detalhes_corrida_endereco_row, together with its
 * DetalhesCorridaEnderecoViewModel. Its only views are the item icon, the address text and three
 * line views. Every static inflate and bind factory resolves to ViewDataBinding.inflateInternal or
 * bind with that one layout id, and the shorter forms fill in
 * DataBindingUtil.getDefaultComponent(). setModel is abstract, so a subclass both stores the model
 * and schedules a rebind.
 */
package br.com.zalmetro.passenger.drivermachine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaEnderecoViewModel;

public abstract class DetalhesCorridaEnderecoRowBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView imgItem;

  @NonNull
  public final TextView txtEndereco;

  @NonNull
  public final View viewBottomDivider;

  @NonNull
  public final View viewBottomLine;

  @NonNull
  public final View viewTopLine;

  /**
   * Null until setModel is called; getModel returns whatever the subclass last stored.
   */
  @Bindable
  protected DetalhesCorridaEnderecoViewModel mModel;

  /**
   * Each view is fixed once here; a subclass supplies the views from its layout mapping, together
   * with its observed-field count.
   */
  protected DetalhesCorridaEnderecoRowBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatImageView imgItem, TextView txtEndereco,
      View viewBottomDivider, View viewBottomLine, View viewTopLine) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgItem = imgItem;
    this.txtEndereco = txtEndereco;
    this.viewBottomDivider = viewBottomDivider;
    this.viewBottomLine = viewBottomLine;
    this.viewTopLine = viewTopLine;
  }

  /**
   * Abstract, so the implementing subclass can store mModel and mark the binding for a rebind in
   * one call.
   */
  public abstract void setModel(@Nullable DetalhesCorridaEnderecoViewModel model);

  @Nullable
  public DetalhesCorridaEnderecoViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static DetalhesCorridaEnderecoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DetalhesCorridaEnderecoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the row is added to root or whether root only supplies layout
    // parameters.
    return ViewDataBinding.<DetalhesCorridaEnderecoRowBinding>inflateInternal(inflater, R.layout.detalhes_corrida_endereco_row, root, attachToRoot, component);
  }

  @NonNull
  public static DetalhesCorridaEnderecoRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DetalhesCorridaEnderecoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the row is neither attached nor given a container's layout parameters.
    return ViewDataBinding.<DetalhesCorridaEnderecoRowBinding>inflateInternal(inflater, R.layout.detalhes_corrida_endereco_row, null, false, component);
  }

  @NonNull
  public static DetalhesCorridaEnderecoRowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DetalhesCorridaEnderecoRowBinding bind(@NonNull View view, @Nullable Object component) {
    // The result is cast, so the view must come from detalhes_corrida_endereco_row.
    return (DetalhesCorridaEnderecoRowBinding)bind(component, view, R.layout.detalhes_corrida_endereco_row);
  }
}
