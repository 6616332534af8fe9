/*
 * Shows the cashback rules for the ride request being set up: the amount or percentage, an
 * optional cap, which payment methods earn cashback, and a notice about the credit wallet.
 * onCreate binds the views and loads the client setup and the new-request setup, then
 * popularInformacoes fills the screen from them. popularInformacoes runs again on every onResume,
 * but it reuses the two objects loaded in onCreate rather than loading them again, so it needs
 * onCreate to have run first.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;

import java.text.DecimalFormat;
import java.util.Locale;

public class RegrasCashbackActivity extends BaseFragmentActivity {

    private LinearLayout layValorMaxCashback;
    private TextView txtValorMaxCashback;
    private TextView txtValorCashback;
    private TextView txtMetodosPagamento;
    private ConstraintLayout clAvisoCashbackCarteiraCreditos;

    private NovaSolicitacaoSetupObj novaObj;
    private ClienteSetupObj clienteSetupObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ManagerUtil.setStatusBarTransparente(this, false);

        setContentView(R.layout.activity_regras_cashback);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.cashback);

        layValorMaxCashback = findViewById(R.id.layValorMaxCashback);
        txtValorMaxCashback = findViewById(R.id.txtValorMaxCashback);
        txtValorCashback = findViewById(R.id.txtValorCashback);
        txtMetodosPagamento = findViewById(R.id.txtMetodosPagamento);
        clAvisoCashbackCarteiraCreditos = findViewById(R.id.clAvisoCashbackCarteiraCreditos);

        findViewById(R.id.layVoltarModalBtn).setOnClickListener(view -> onBackPressed());

        // Both setup objects must be loaded before popularInformacoes runs, because it
        // dereferences them without null checks.
        clienteSetupObj = ClienteSetupObj.carregar(this);
        novaObj = NovaSolicitacaoSetupObj.carregar(this);

        popularInformacoes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first display fills the screen twice, once from onCreate and once here. Each run
        // sets every view it touches, so repeating it is harmless.
        popularInformacoes();
    }

    private void popularInformacoes() {
        EstimativasCategoriasObj.Cashback cashback = novaObj.getCashback();
        // With no cashback data the method returns before the payment methods and the wallet
        // notice are set, so those views keep their layout defaults.
        if (cashback == null) {
            return;
        }

        // A fixed amount takes precedence over a percentage, and a cap does not apply to it, so
        // the cap row is hidden. If neither value is present, txtValorCashback keeps its layout
        // text.
        if (cashback.getValorCashback() != null) {

            // For example, currency code "R$" and a value of 5.0 give "R$ 5.00", but the decimal
            // separator follows the device locale, so the same value can show as "R$ 5,00".
            String valorCashback = String.format(Locale.getDefault(), "%s %.2f",
                    clienteSetupObj.getSiglaMoeda(), cashback.getValorCashback());
            txtValorCashback.setText(valorCashback);
            layValorMaxCashback.setVisibility(View.GONE);

        } else if (cashback.getPercentualCashback() != null) {

            // The pattern "#.##" drops trailing zeros and keeps at most two decimals: 10.0 gives
            // "10%", 12.5 gives "12.5%" and 7.456 gives "7.46%".
            DecimalFormat df = new DecimalFormat("#.##");
            String valorCashback = df.format(cashback.getPercentualCashback()) + "%";
            txtValorCashback.setText(valorCashback);

            if (cashback.getValorMaximo() != null) {
                layValorMaxCashback.setVisibility(View.VISIBLE);
                String valorMaximo = String.format(Locale.getDefault(), "%s %.2f",
                        clienteSetupObj.getSiglaMoeda(), cashback.getValorMaximo());
                txtValorMaxCashback.setText(valorMaximo);
            } else {
                layValorMaxCashback.setVisibility(View.GONE);
            }
        }

        // The builder starts as null so the first name gets no leading separator. For example, two
        // eligible methods A and B produce "A, B".
        StringBuilder metodosPagamento = null;
        for(TipoPagamentoObj tipoPagamento :clienteSetupObj.getTiposPagamento()) {
            if (tipoPagamento.isPermitirCashback()) {

                if (metodosPagamento == null) {
                    metodosPagamento = new StringBuilder(tipoPagamento.getNome());
                } else {
                    metodosPagamento.append(", ").append(tipoPagamento.getNome());
                }

            }
        }

        // If no payment method allows cashback, the builder stays null and the text keeps whatever
        // it showed before.
        if (metodosPagamento != null) {
            txtMetodosPagamento.setText(metodosPagamento.toString());
        }

        clAvisoCashbackCarteiraCreditos.setVisibility(clienteSetupObj.isPermitirCarteiraCreditos() ? View.VISIBLE : View.GONE);
    }
}
