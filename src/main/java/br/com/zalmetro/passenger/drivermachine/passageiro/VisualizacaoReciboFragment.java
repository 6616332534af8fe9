/*
 * Renders the receipt of one finished ride in a modal fragment. The host passes the ride through
 * setCorrida and the back and download actions through setCallbacks, in either order relative to
 * the view's creation. atualizarView copies the ride's date, payment method, totals, discounts,
 * fee details and cashback into the views, and hides each optional row whose value is missing. The
 * viewCreated flag makes a ride set before onViewCreated wait until the views have been looked up,
 * and makes a ride set later redraw at once.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.adapter.ValorDetalheAdapter;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.IBasicCallback;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.util.Date;

public class VisualizacaoReciboFragment extends Fragment {

  /**
   * Ride currently shown; while it is null, atualizarView draws nothing.
   */
  private HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson corrida;

  private TextView txtDataHora, txtObrigado, txtValorTotal, txtMetodoPagamento, txtValorViagem, txtValorSaldo;
  private TextView txtValorDesconto, txtValorDescontoLabel, txtValorCupom, txtValorCupomLabel, txtValorSaldoLabel;
  private ConstraintLayout clGanhoCashback;
  private TextView txtCashback;
  private ListView listValorDetalhes;

  private IBasicCallback onBackPressed;
  private IBasicCallback onClickBaixarRecibo;

  /**
   * Set only after the view lookups and first render in onViewCreated, so setCorrida never touches
   * the still-null view fields.
   */
  private boolean viewCreated;

  public VisualizacaoReciboFragment() {}

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_visualizacao_recibo, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    //seta título da modal
    TextView txtTitle = view.findViewById(R.id.layModalTitle);
    txtTitle.setText(R.string.recibo);

    txtDataHora = view.findViewById(R.id.txtDataHora);
    txtObrigado = view.findViewById(R.id.txtObrigado);
    txtValorTotal = view.findViewById(R.id.txtValorTotal);
    txtMetodoPagamento = view.findViewById(R.id.txtMetodoPagamento);
    txtValorViagem = view.findViewById(R.id.txtValorViagem);
    txtValorSaldo = view.findViewById(R.id.txtValorSaldo);
    txtValorDesconto = view.findViewById(R.id.txtValorDesconto);
    txtValorCupom = view.findViewById(R.id.txtValorCupom);
    txtValorSaldoLabel = view.findViewById(R.id.txtValorSaldoLabel);
    txtValorDescontoLabel = view.findViewById(R.id.txtValorDescontoLabel);
    txtValorCupomLabel = view.findViewById(R.id.txtValorCupomLabel);
    clGanhoCashback = view.findViewById(R.id.clGanhoCashback);
    txtCashback = view.findViewById(R.id.txtCashback);
    listValorDetalhes = view.findViewById(R.id.listValorDetalhes);

    View clBaixarRecibo = view.findViewById(R.id.clBaixarRecibo);
    // The callbacks are read at click time, not captured here, so setCallbacks may be called after
    // the view exists; a null callback makes the click do nothing.
    clBaixarRecibo.setOnClickListener(v -> {
      if(onClickBaixarRecibo != null) {
        onClickBaixarRecibo.callback();
      }
    });

    View layVoltarModalBtn =view. findViewById(R.id.layVoltarModalBtn);
    layVoltarModalBtn.setOnClickListener(v -> {
      if(onBackPressed != null) {
        onBackPressed.callback();
      }
    });

    // Renders a ride that arrived through setCorrida before the view existed; the flag is raised
    // only afterwards.
    atualizarView();
    viewCreated = true;
  }

  public void setCorrida(HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson corrida) {
    this.corrida = corrida;
    if(viewCreated) {
      atualizarView();
    }
  }

  public void setCallbacks(IBasicCallback onBackPressed, IBasicCallback onClickBaixarRecibo) {
    this.onBackPressed = onBackPressed;
    this.onClickBaixarRecibo = onClickBaixarRecibo;
  }

  private void atualizarView() {
    // Both guards make the call a no-op when the fragment is detached or no ride has been set yet.
    if(getContext() != null && corrida != null) {
      ClienteSetupObj clienteSetup = ClienteSetupObj.carregar(getContext());
      String siglaMoeda = clienteSetup.getSiglaMoeda();

      Date dataDateSolicitacao = Util.getDateFromString(corrida.getData_hora_solicitacao());
      String dataSolicitacaoStr = Util.getDataDiaMesAnoHora(getContext(), dataDateSolicitacao);
      txtDataHora.setText(dataSolicitacaoStr);

      txtObrigado.setText(getString(R.string.obrigado_por_viajar_conosco, clienteSetup.getNome()));

      String descricaoPagamento;
      if(corrida.getTipo_pagamento() != null) {
        // The card label is used only for in-app card payments whose card info has both brand and
        // last digits, giving the brand, four middle dots and the digits; every other case falls
        // back to the payment type's name.
        if (TipoPagamentoEnum.CARTAO_APP.getData().equals(corrida.getTipo_pagamento())
            && corrida.getCartaoInfo() != null
            && !Util.ehVazio(corrida.getCartaoInfo().getUltimosDigitos())
            && !Util.ehVazio(corrida.getCartaoInfo().getOperadora())) {
          descricaoPagamento = corrida.getCartaoInfo().getOperadora() + " \u00b7\u00b7\u00b7\u00b7 " + corrida.getCartaoInfo().getUltimosDigitos();
        } else {
          descricaoPagamento = TipoPagamentoEnum.getNomeForTipoPag(getContext(), corrida.getTipo_pagamento());
        }
      } else {
        // A ride without a payment type is reported to the crash log and shown with an empty
        // method label rather than aborting the render.
        CrashUtil.log("OS " + corrida.getId() + "com tipo_pagamento nulo");
        CrashUtil.logException(new Exception("OS do histórico com tipo_pagamento nulo"));

        descricaoPagamento = "";
      }

      txtMetodoPagamento.setText(descricaoPagamento);

      String valorFinalCorridaStrFormatado = Util.formatarMoeda(corrida.getValor_corrida(), siglaMoeda);
      txtValorTotal.setText(valorFinalCorridaStrFormatado);

      //saldo da carteira
      String valorCarteiraCreditosStr = corrida.getValorCarteiraCreditos();
      // The wallet credit arrives as a string; a non-empty value is parsed with Double.valueOf,
      // which throws NumberFormatException for text that is not a number.
      if (!Util.ehVazio(valorCarteiraCreditosStr)) {
        String valorCarteiraCreditosFormatado = Util.formatarMoeda(Double.valueOf(valorCarteiraCreditosStr), siglaMoeda);
        txtValorSaldo.setText(valorCarteiraCreditosFormatado);
        txtValorSaldo.setVisibility(View.VISIBLE);
        txtValorSaldoLabel.setVisibility(View.VISIBLE);
      } else {
        txtValorSaldo.setVisibility(View.GONE);
        txtValorSaldoLabel.setVisibility(View.GONE);
      }

      //Desconto
      if (corrida.getValor_desconto() != null &&
                  Math.abs(corrida.getValor_desconto().doubleValue()) > 0.001f) {

        // Discounts whose magnitude is at most 0.001 count as zero and hide the row, so a value
        // such as 0.0005 is not shown; the minus sign is prepended after formatting.
        String valorDescontoFormatado = "-" + Util.formatarMoeda(corrida.getValor_desconto(), siglaMoeda);
        txtValorDesconto.setText(valorDescontoFormatado);
        txtValorDesconto.setVisibility(View.VISIBLE);
        txtValorDescontoLabel.setVisibility(View.VISIBLE);
      } else {
        txtValorDesconto.setVisibility(View.GONE);
        txtValorDescontoLabel.setVisibility(View.GONE);
      }

      //Cupom
      if(corrida.getValor_cupom() != null) {
        // Unlike the discount, any non-null coupon value is shown, a zero coupon included.
        String valorCupomFormatado = "-" + Util.formatarMoeda(corrida.getValor_cupom(), siglaMoeda);
        txtValorCupom.setText(valorCupomFormatado);
        txtValorCupom.setVisibility(View.VISIBLE);
        txtValorCupomLabel.setVisibility(View.VISIBLE);
      } else {
        txtValorCupom.setVisibility(View.GONE);
        txtValorCupomLabel.setVisibility(View.GONE);
      }

      // The fee breakdown list appears only for a non-empty detail array, and ValorDetalheAdapter
      // receives the same siglaMoeda for its entries.
      if(corrida.getSolicitacaoValorDetalhes() != null && corrida.getSolicitacaoValorDetalhes().length > 0) {
        ValorDetalheAdapter adapter = new ValorDetalheAdapter(getContext(), siglaMoeda, corrida.getSolicitacaoValorDetalhes());
        listValorDetalhes.setAdapter(adapter);
        listValorDetalhes.setVisibility(View.VISIBLE);
      } else {
        listValorDetalhes.setVisibility(View.GONE);
      }

      if(corrida.getValorCashback() != null && corrida.getValorCashback() > 0) {
        clGanhoCashback.setVisibility(View.VISIBLE);
        // Built with String.format rather than Util.formatarMoeda: siglaMoeda and 3.5 give
        // siglaMoeda followed by 3.50, with the default locale choosing the decimal separator, for
        // example 3,50 under a Portuguese locale.
        String moeda = String.format("%s%.2f", clienteSetup.getSiglaMoeda(), corrida.getValorCashback());
        txtCashback.setText(String.format(getString(R.string.voce_ganhou_na_carteira), moeda));
      } else {
        clGanhoCashback.setVisibility(View.GONE);
      }
    }
  }
}
