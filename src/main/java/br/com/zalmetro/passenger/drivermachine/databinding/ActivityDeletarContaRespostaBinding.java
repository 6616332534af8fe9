/*
 * Binding class for the activity_deletar_conta_resposta layout. It holds the back button, the
 * entendi button, the e-mail text and the header text as final fields, plus the
 * DeletarContaRespostaViewModel variable. Every static inflate and bind overload ends in
 * ViewDataBinding.inflateInternal or bind with that layout id. The concrete subclass fills the
 * fields and writes the view model's e-mail to the screen.
 */
package br.com.zalmetro.passenger.drivermachine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.passageiro.ui.deletarConta.DeletarContaRespostaViewModel;

public abstract class ActivityDeletarContaRespostaBinding extends ViewDataBinding {
  @NonNull
  public final Button btnBackHeader;

  @NonNull
  public final Button btnEntendi;

  @NonNull
  public final TextView txtEmail;

  @NonNull
  public final TextView txtHeader;

  /**
   * Returned by getViewmodel; it stays null until the subclass's setViewmodel assigns it.
   */
  @Bindable
  protected DeletarContaRespostaViewModel mViewmodel;

  protected ActivityDeletarContaRespostaBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnBackHeader, Button btnEntendi, TextView txtEmail,
      TextView txtHeader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBackHeader = btnBackHeader;
    this.btnEntendi = btnEntendi;
    this.txtEmail = txtEmail;
    this.txtHeader = txtHeader;
  }

  /**
   * Abstract so that the subclass can mark the view model dirty and schedule a rebind when it is
   * set.
   */
  public abstract void setViewmodel(@Nullable DeletarContaRespostaViewModel viewmodel);

  @Nullable
  public DeletarContaRespostaViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static ActivityDeletarContaRespostaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Overloads without a component use DataBindingUtil.getDefaultComponent().
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDeletarContaRespostaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated layout is added to root, as in LayoutInflater.
    return ViewDataBinding.<ActivityDeletarContaRespostaBinding>inflateInternal(inflater, R.layout.activity_deletar_conta_resposta, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDeletarContaRespostaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDeletarContaRespostaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is passed, so the result is not attached to any view.
    return ViewDataBinding.<ActivityDeletarContaRespostaBinding>inflateInternal(inflater, R.layout.activity_deletar_conta_resposta, null, false, component);
  }

  @NonNull
  public static ActivityDeletarContaRespostaBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDeletarContaRespostaBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view already inflated from activity_deletar_conta_resposta instead of inflating a
    // new one.
    return (ActivityDeletarContaRespostaBinding)bind(component, view, R.layout.activity_deletar_conta_resposta);
  }
}
