/*
 * Binding class for the activity_deletar_conta layout. It holds the back button, delete button,
 * acceptance checkbox and header text as final fields, plus the DeletarContaViewModel variable.
 * Every static inflate and bind overload ends in ViewDataBinding.inflateInternal or bind with that
 * layout id. The concrete subclass fills the fields and applies the view model to the views.
 */
package br.com.zalmetro.passenger.drivermachine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.passageiro.ui.deletarConta.DeletarContaViewModel;

public abstract class ActivityDeletarContaBinding extends ViewDataBinding {
  @NonNull
  public final Button btnBackHeader;

  @NonNull
  public final Button btnDeletar;

  @NonNull
  public final CheckBox chkAceite;

  @NonNull
  public final TextView txtHeader;

  /**
   * Returned by getViewmodel; it stays null until the subclass's setViewmodel assigns it.
   */
  @Bindable
  protected DeletarContaViewModel mViewmodel;

  protected ActivityDeletarContaBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnBackHeader, Button btnDeletar, CheckBox chkAceite,
      TextView txtHeader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBackHeader = btnBackHeader;
    this.btnDeletar = btnDeletar;
    this.chkAceite = chkAceite;
    this.txtHeader = txtHeader;
  }

  /**
   * Abstract so that the subclass can also mark the view model dirty and schedule a rebind when it
   * is set.
   */
  public abstract void setViewmodel(@Nullable DeletarContaViewModel viewmodel);

  @Nullable
  public DeletarContaViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static ActivityDeletarContaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Overloads without a component use DataBindingUtil.getDefaultComponent().
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDeletarContaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot behaves as in LayoutInflater: when true, the inflated layout is added to root.
    return ViewDataBinding.<ActivityDeletarContaBinding>inflateInternal(inflater, R.layout.activity_deletar_conta, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDeletarContaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDeletarContaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is passed, so the inflated view is not attached to anything.
    return ViewDataBinding.<ActivityDeletarContaBinding>inflateInternal(inflater, R.layout.activity_deletar_conta, null, false, component);
  }

  @NonNull
  public static ActivityDeletarContaBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDeletarContaBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view already inflated from activity_deletar_conta instead of inflating a new one.
    return (ActivityDeletarContaBinding)bind(component, view, R.layout.activity_deletar_conta);
  }
}
