/*
 * Gives typed access to the views of the alterar_percurso_activity layout and holds the
 * AlterarPercursoViewModel bound to it. Every static inflate and bind method ends in
 * ViewDataBinding.inflateInternal or bind with that one layout id. The shorter forms pass
 * DataBindingUtil.getDefaultComponent() to their deprecated overloads. The constructor sets each
 * view field once, using the views the subclass maps out of the layout. setViewmodel is abstract,
 * so the subclass that stores mViewmodel can also mark the binding dirty and schedule a rebind.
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
import androidx.recyclerview.widget.RecyclerView;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoViewModel;

public abstract class AlterarPercursoActivityBinding extends ViewDataBinding {
  @NonNull
  public final Button btnBackHeader;

  @NonNull
  public final Button btnSalvar;

  @NonNull
  public final RecyclerView listEnderecos;

  @NonNull
  public final TextView txtDescricao;

  @NonNull
  public final TextView txtHeader;

  /**
   * Stored by the subclass's setViewmodel and read back by getViewmodel; it stays null until a
   * view model is set.
   */
  @Bindable
  protected AlterarPercursoViewModel mViewmodel;

  protected AlterarPercursoActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnBackHeader, Button btnSalvar, RecyclerView listEnderecos,
      TextView txtDescricao, TextView txtHeader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBackHeader = btnBackHeader;
    this.btnSalvar = btnSalvar;
    this.listEnderecos = listEnderecos;
    this.txtDescricao = txtDescricao;
    this.txtHeader = txtHeader;
  }

  /**
   * Implementations store the view model and request a rebind, so the next binding pass reads the
   * description text and routes the save click through it.
   */
  public abstract void setViewmodel(@Nullable AlterarPercursoViewModel viewmodel);

  @Nullable
  public AlterarPercursoViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static AlterarPercursoActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AlterarPercursoActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view is added to root; with false, root only supplies
    // layout parameters.
    return ViewDataBinding.<AlterarPercursoActivityBinding>inflateInternal(inflater, R.layout.alterar_percurso_activity, root, attachToRoot, component);
  }

  @NonNull
  public static AlterarPercursoActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AlterarPercursoActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root view is attached nowhere and gets no layout parameters
    // from a container.
    return ViewDataBinding.<AlterarPercursoActivityBinding>inflateInternal(inflater, R.layout.alterar_percurso_activity, null, false, component);
  }

  @NonNull
  public static AlterarPercursoActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AlterarPercursoActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from alterar_percurso_activity, since bind looks the
    // binding up by that layout id.
    return (AlterarPercursoActivityBinding)bind(component, view, R.layout.alterar_percurso_activity);
  }
}
