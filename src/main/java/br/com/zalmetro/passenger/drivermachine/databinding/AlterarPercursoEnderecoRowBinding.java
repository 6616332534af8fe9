/*
 * Typed holder for the views of one row in alterar_percurso_endereco_row, plus the
 * AlterarPercursoEnderecoViewModel bound to that row. The static factories mirror each other. The
 * shorter forms supply DataBindingUtil.getDefaultComponent(), and all of them reach
 * inflateInternal or bind with that layout id. The constructor sets the seven view references
 * once, from the subclass's layout mapping. setModel is abstract, so the subclass can store the
 * model, mark the row dirty and rebind it.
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
import br.com.zalmetro.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoEnderecoViewModel;

public abstract class AlterarPercursoEnderecoRowBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView imgAcaoItem;

  @NonNull
  public final AppCompatImageView imgItem;

  @NonNull
  public final AppCompatImageView imgMoverItem;

  @NonNull
  public final TextView txtEndereco;

  @NonNull
  public final View viewBottomDivider;

  @NonNull
  public final View viewBottomLine;

  @NonNull
  public final View viewTopLine;

  /**
   * Per-row view model, null until setModel is called; the subclass null-checks it before every
   * read and every click.
   */
  @Bindable
  protected AlterarPercursoEnderecoViewModel mModel;

  /**
   * _localFieldCount tells the base class how many observed-field slots to reserve; the concrete
   * subclass passes 5, one per LiveData it watches.
   */
  protected AlterarPercursoEnderecoRowBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatImageView imgAcaoItem, AppCompatImageView imgItem,
      AppCompatImageView imgMoverItem, TextView txtEndereco, View viewBottomDivider,
      View viewBottomLine, View viewTopLine) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgAcaoItem = imgAcaoItem;
    this.imgItem = imgItem;
    this.imgMoverItem = imgMoverItem;
    this.txtEndereco = txtEndereco;
    this.viewBottomDivider = viewBottomDivider;
    this.viewBottomLine = viewBottomLine;
    this.viewTopLine = viewTopLine;
  }

  /**
   * Storing a model triggers a rebind, which re-registers the row's LiveData observers against the
   * new model's fields and drops those left on the previous one.
   */
  public abstract void setModel(@Nullable AlterarPercursoEnderecoViewModel model);

  @Nullable
  public AlterarPercursoEnderecoViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static AlterarPercursoEnderecoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AlterarPercursoEnderecoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot true adds the row to root at once; false only uses root's layout parameters.
    return ViewDataBinding.<AlterarPercursoEnderecoRowBinding>inflateInternal(inflater, R.layout.alterar_percurso_endereco_row, root, attachToRoot, component);
  }

  @NonNull
  public static AlterarPercursoEnderecoRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AlterarPercursoEnderecoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the row gets no layout parameters until something attaches it.
    return ViewDataBinding.<AlterarPercursoEnderecoRowBinding>inflateInternal(inflater, R.layout.alterar_percurso_endereco_row, null, false, component);
  }

  @NonNull
  public static AlterarPercursoEnderecoRowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AlterarPercursoEnderecoRowBinding bind(@NonNull View view, @Nullable Object component) {
    // The result is cast, so the view must have been inflated from alterar_percurso_endereco_row.
    return (AlterarPercursoEnderecoRowBinding)bind(component, view, R.layout.alterar_percurso_endereco_row);
  }
}
