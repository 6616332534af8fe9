/*
 * Each test starts from a reset app and a newly registered passenger. The first finishes a ride
 * through the app's services, paid with "D" in category 2. It then checks that the statement
 * screen lists a single cashback line for that ride and that its value matches the shown and saved
 * balance. The second sets a pickup origin and goes from the estimates screen to the payment
 * screen to the cashback rules, checking the value's prefix and the listed payment methods.
 */
package br.com.zalmetro.passenger.drivermachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.EstimativasCategoriasActivity;
import br.com.zalmetro.passenger.drivermachine.passageiro.PagamentosCategoriasActivity;
import br.com.zalmetro.passenger.drivermachine.passageiro.RegrasCashbackActivity;

/** The credit wallet statement, and the cashback rules shown while choosing the payment. */
@RunWith(RobolectricTestRunner.class)
public class ExtratoCreditosActivityTest {

    /**
     * Runs before each test. The single-item check below relies on the passenger being new, with
     * no earlier credits.
     */
    @Before
    public void setUp() {
        AppTestSupport.novaInstalacao();
        CarteiraTestSupport.novoPassageiro();
    }

    @Test
    public void theWalletShowsTheCashbackOfAFinishedRide() {
        String corrida = CarteiraTestSupport.corridaFinalizada("D", 2);

        ExtratoCreditosActivity tela = Robolectric.buildActivity(ExtratoCreditosActivity.class).setup().get();
        RecyclerView extrato = tela.findViewById(R.id.recyclerExtrato);
        // The list fills only after the screen's data arrives, so this polls for up to 10 s for
        // exactly one row.
        assertTrue(AppTestSupport.esperar(() -> extrato.getChildCount() == 1, 10000));

        View item = extrato.getChildAt(0);
        assertEquals("Cashback da corrida " + corrida, ((TextView) item.findViewById(R.id.txtNomeExtrato)).getText().toString());
        String saldo = ((TextView) tela.findViewById(R.id.txtSaldo)).getText().toString();
        assertTrue(Float.parseFloat(saldo) > 0);
        // The row shows the whole balance as its value, so this one cashback is the only credit;
        // for example, a balance "1.50" must appear as "+ R$1.50".
        assertEquals("+ R$" + saldo, ((TextView) item.findViewById(R.id.txtValor)).getText().toString());
        // Float tolerance of 0.001 between the shown text and the saved balance.
        assertEquals(Float.parseFloat(saldo), ClienteSetupObj.carregar(tela).getSaldoCreditos(), 0.001);
    }

    @Test
    public void theCashbackRulesFollowTheRideEstimate() {
        EnderecoObj origem = EnderecoObj.getInstanceOrigem();
        origem.setEndereco("Avenida Atlântica, 1702");
        origem.setLat(-22.9671);
        origem.setLng(-43.1785);
        NovaSolicitacaoSetupObj.carregar(RuntimeEnvironment.getApplication()).setEnderecoOrigem(origem);

        EstimativasCategoriasActivity estimativas = Robolectric.buildActivity(EstimativasCategoriasActivity.class).setup().get();
        // Waits up to 10 s for the request button to become enabled before using the screen.
        assertTrue(AppTestSupport.esperar(() -> estimativas.findViewById(R.id.btnSolicitar).isEnabled(), 10000));
        estimativas.findViewById(R.id.clFormaPagamento).performClick();
        // proximaTela picks up the screen the click started and builds it, or gives null after 2
        // s.
        Activity pagamentos = AppTestSupport.proximaTela(2000);
        assertTrue(pagamentos instanceof PagamentosCategoriasActivity);

        pagamentos.findViewById(R.id.clAvisoCashback).performClick();
        Activity regras = AppTestSupport.proximaTela(2000);
        assertTrue(regras instanceof RegrasCashbackActivity);
        assertTrue(((TextView) regras.findViewById(R.id.txtValorCashback)).getText().toString().startsWith("R$ "));
        // the wallet and e-ticket give no cashback
        assertEquals("Dinheiro, Cartão de crédito, Cartão de débito, Pix, Pix automático, Cartão no app",
                ((TextView) regras.findViewById(R.id.txtMetodosPagamento)).getText().toString());
    }
}
