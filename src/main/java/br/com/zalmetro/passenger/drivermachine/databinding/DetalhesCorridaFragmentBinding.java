/*
 * Declares typed handles for the views of the ride-details fragment layout, together with the
 * factory methods that produce them. inflate builds a new view tree from
 * R.layout.detalhes_corrida_fragment, while bind wraps a tree that already exists. Both paths go
 * through ViewDataBinding and return an object whose final fields point at that layout's views. A
 * concrete subclass supplies setViewmodel, and getViewmodel returns what is held in mViewmodel.
 */
package br.com.zalmetro.passenger.drivermachine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaViewModel;

import com.google.android.material.imageview.ShapeableImageView;

/**
 * Callers hold this abstract type but cannot build it directly because the constructor is
 * protected; instances come only from the static inflate and bind methods.
 */
public abstract class DetalhesCorridaFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button btnCancelar;

  @NonNull
  public final ImageButton btnLigar;

  @NonNull
  public final ConstraintLayout clCompartilharLocalizacao;

  @NonNull
  public final ConstraintLayout detalhesCorrida;

  @NonNull
  public final AppCompatImageView imgAlterarPercurso;

  @NonNull
  public final AppCompatImageView imgCompartilharLocalizacao;

  @NonNull
  public final ShapeableImageView imgFoto;

  @NonNull
  public final AppCompatImageView imgMensagensButton;

  @NonNull
  public final ImageView imgStar;

  @NonNull
  public final RelativeLayout layAlterarPercurso;

  @NonNull
  public final RelativeLayout layAvaliacaoBackground;

  @NonNull
  public final FrameLayout layCompartilharLocalizacao;

  @NonNull
  public final ConstraintLayout layDadosPagamentoBackground;

  @NonNull
  public final View layDetalhesCorridaBackground;

  @NonNull
  public final RelativeLayout layMensagemAlteracaoPercurso;

  @NonNull
  public final RelativeLayout layMensagensButton;

  @NonNull
  public final ConstraintLayout layPercurso;

  @NonNull
  public final RecyclerView listEnderecos;

  @NonNull
  public final TextView txtAlterarPercurso;

  @NonNull
  public final TextView txtAvaliacao;

  @NonNull
  public final TextView txtCompartilharLocalizacao;

  @NonNull
  public final TextView txtMensagensButton;

  @NonNull
  public final TextView txtNomeMotorista;

  @NonNull
  public final TextView txtNumOsLabel;

  @NonNull
  public final TextView txtNumOsValue;

  @NonNull
  public final TextView txtPagamentoLabel;

  @NonNull
  public final TextView txtPagamentoValue;

  @NonNull
  public final TextView txtPlaca;

  @NonNull
  public final TextView txtSubtituloStatusCorrida;

  @NonNull
  public final TextView txtTituloStatusCorrida;

  @NonNull
  public final TextView txtValorLabel;

  @NonNull
  public final TextView txtValorValue;

  @NonNull
  public final View viewDividerNumOS;

  @NonNull
  public final View viewDividerPagamento;

  @NonNull
  public final View viewDividerPercurso;

  @NonNull
  public final View viewSeparatorStatusCorrida;

  @Bindable
  protected DetalhesCorridaViewModel mViewmodel;

  /**
   * Receives every view already resolved from the layout, plus the number of observed fields. All
   * of them go into final fields assigned once here, so they cannot be re-pointed later.
   */
  protected DetalhesCorridaFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnCancelar, ImageButton btnLigar,
      ConstraintLayout clCompartilharLocalizacao, ConstraintLayout detalhesCorrida,
      AppCompatImageView imgAlterarPercurso, AppCompatImageView imgCompartilharLocalizacao,
      ShapeableImageView imgFoto, AppCompatImageView imgMensagensButton, ImageView imgStar,
      RelativeLayout layAlterarPercurso, RelativeLayout layAvaliacaoBackground,
      FrameLayout layCompartilharLocalizacao, ConstraintLayout layDadosPagamentoBackground,
      View layDetalhesCorridaBackground, RelativeLayout layMensagemAlteracaoPercurso,
      RelativeLayout layMensagensButton, ConstraintLayout layPercurso,
      RecyclerView listEnderecos, TextView txtAlterarPercurso, TextView txtAvaliacao,
      TextView txtCompartilharLocalizacao, TextView txtMensagensButton, TextView txtNomeMotorista,
      TextView txtNumOsLabel, TextView txtNumOsValue, TextView txtPagamentoLabel,
      TextView txtPagamentoValue, TextView txtPlaca, TextView txtSubtituloStatusCorrida,
      TextView txtTituloStatusCorrida, TextView txtValorLabel, TextView txtValorValue,
      View viewDividerNumOS, View viewDividerPagamento, View viewDividerPercurso,
      View viewSeparatorStatusCorrida) {
    // The parent is set up with the component, the root and the field count before any view
    // reference is stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancelar = btnCancelar;
    this.btnLigar = btnLigar;
    this.clCompartilharLocalizacao = clCompartilharLocalizacao;
    this.detalhesCorrida = detalhesCorrida;
    this.imgAlterarPercurso = imgAlterarPercurso;
    this.imgCompartilharLocalizacao = imgCompartilharLocalizacao;
    this.imgFoto = imgFoto;
    this.imgMensagensButton = imgMensagensButton;
    this.imgStar = imgStar;
    this.layAlterarPercurso = layAlterarPercurso;
    this.layAvaliacaoBackground = layAvaliacaoBackground;
    this.layCompartilharLocalizacao = layCompartilharLocalizacao;
    this.layDadosPagamentoBackground = layDadosPagamentoBackground;
    this.layDetalhesCorridaBackground = layDetalhesCorridaBackground;
    this.layMensagemAlteracaoPercurso = layMensagemAlteracaoPercurso;
    this.layMensagensButton = layMensagensButton;
    this.layPercurso = layPercurso;
    this.listEnderecos = listEnderecos;
    this.txtAlterarPercurso = txtAlterarPercurso;
    this.txtAvaliacao = txtAvaliacao;
    this.txtCompartilharLocalizacao = txtCompartilharLocalizacao;
    this.txtMensagensButton = txtMensagensButton;
    this.txtNomeMotorista = txtNomeMotorista;
    this.txtNumOsLabel = txtNumOsLabel;
    this.txtNumOsValue = txtNumOsValue;
    this.txtPagamentoLabel = txtPagamentoLabel;
    this.txtPagamentoValue = txtPagamentoValue;
    this.txtPlaca = txtPlaca;
    this.txtSubtituloStatusCorrida = txtSubtituloStatusCorrida;
    this.txtTituloStatusCorrida = txtTituloStatusCorrida;
    this.txtValorLabel = txtValorLabel;
    this.txtValorValue = txtValorValue;
    this.viewDividerNumOS = viewDividerNumOS;
    this.viewDividerPagamento = viewDividerPagamento;
    this.viewDividerPercurso = viewDividerPercurso;
    this.viewSeparatorStatusCorrida = viewSeparatorStatusCorrida;
  }

  /**
   * Left to the concrete binding to implement; the parameter is marked nullable.
   */
  public abstract void setViewmodel(@Nullable DetalhesCorridaViewModel viewmodel);

  @Nullable
  public DetalhesCorridaViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static DetalhesCorridaFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil. When attachToRoot is true, the new tree is
    // added to root; when it is false, root only supplies the layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DetalhesCorridaFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the fixed layout resource. The type argument decides the result type, so the layout
    // and this class must correspond.
    return ViewDataBinding.<DetalhesCorridaFragmentBinding>inflateInternal(inflater, R.layout.detalhes_corrida_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static DetalhesCorridaFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root gets no layout parameters from a
    // container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DetalhesCorridaFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The null parent and false attach flag match the single-argument inflate.
    return ViewDataBinding.<DetalhesCorridaFragmentBinding>inflateInternal(inflater, R.layout.detalhes_corrida_fragment, null, false, component);
  }

  @NonNull
  public static DetalhesCorridaFragmentBinding bind(@NonNull View view) {
    // Binds an already inflated view using the default component; the view is expected to be the
    // root of the detalhes_corrida_fragment layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DetalhesCorridaFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells ViewDataBinding which binding to build for the view, and the result is
    // cast to this type.
    return (DetalhesCorridaFragmentBinding)bind(component, view, R.layout.detalhes_corrida_fragment);
  }
}
