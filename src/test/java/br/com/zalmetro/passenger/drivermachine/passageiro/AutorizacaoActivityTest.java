/*
 * Tests the screen where a logged-in corporate employee authorises or rejects the value of a
 * finished ride. Setup logs in through CarteiraTestSupport. Each test creates a finished ride and
 * opens the screen with no extras; the screen finds the pending ride itself. Results are checked
 * through the dialog message and through the backend.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.CarteiraTestSupport;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.DetalhesCorridaClienteService;

/** A corporate employee authorises or rejects the final value of an e-ticket ride. */
@RunWith(RobolectricTestRunner.class)
public class AutorizacaoActivityTest {

    @Before
    public void setUp() {
        // The same e-mail login is reused; corridaFinalizada then creates a ride for it.
        AppTestSupport.novaInstalacao();
        CarteiraTestSupport.entrar("maria.silva@mail.example", "senha123");
    }

    @Test
    public void anEmployeeAcceptsTheFinalValueOfAnETicketRide() {
        // The ride id returned here is the one the screen must show as its OS number.
        String corrida = CarteiraTestSupport.corridaFinalizada("T", 1);
        AutorizacaoActivity tela = abrir(corrida);
        // The value is shown in Brazilian reais.
        assertTrue(((TextView) tela.findViewById(R.id.txtValorCorrida)).getText().toString().startsWith("R$ "));

        tela.findViewById(R.id.btnAceitar).performClick();
        // The confirmation appears only after the server answers. Confirming it closes the screen,
        // so isFinishing is checked with no wait.
        assertTrue(AppTestSupport.esperar(() -> "Valor da corrida autorizado.".equals(CarteiraTestSupport.mensagemDoDialogo()), 10000));
        CarteiraTestSupport.confirmarDialogo();
        assertTrue(tela.isFinishing());

        // The ride is read back by its id and this client's id through the details service.
        DetalhesCorridaClienteObj consulta = new DetalhesCorridaClienteObj();
        consulta.setId(corrida);
        consulta.setCliente_id(ClienteSetupObj.carregar(tela).getClienteID());
        DetalhesCorridaClienteObj detalhes = (DetalhesCorridaClienteObj) CarteiraTestSupport.enviar(
                cb -> new DetalhesCorridaClienteService(RuntimeEnvironment.getApplication(), cb), consulta);
        // An authorisation number exists only once the value was accepted.
        assertNotNull(detalhes.getResponse().getNumero_autorizacao());
    }

    @Test
    public void rejectingTheValueNeedsAJustification() {
        String corrida = CarteiraTestSupport.corridaFinalizada("T", 1);
        AutorizacaoActivity tela = abrir(corrida);

        tela.findViewById(R.id.btnRejeitar).performClick();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        Button ok = dialogo.findViewById(R.id.btnOK);
        EditText justificativa = dialogo.findViewById(R.id.editText);
        // OK stays disabled while the justification is empty or only blank; three spaces do not
        // count as text.
        assertFalse(ok.isEnabled());
        justificativa.setText("   ");
        assertFalse(ok.isEnabled());

        justificativa.setText("O motorista fez um caminho mais longo");
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertTrue(AppTestSupport.esperar(() -> "Valor da corrida rejeitado.".equals(CarteiraTestSupport.mensagemDoDialogo()), 10000));
        // The backend keeps exactly the text that was typed.
        assertEquals("O motorista fez um caminho mais longo", AppTestSupport.backend().getJustificativaRejeicao(corrida));
    }

    /** Opens the screen as the e-ticket push does and waits for the ride awaiting authorisation. */
    private static AutorizacaoActivity abrir(String corrida) {
        // The activity is built with no intent extras, so it has to find the ride awaiting
        // authorisation on its own. The OS number becomes visible once it has.
        AutorizacaoActivity tela = Robolectric.buildActivity(AutorizacaoActivity.class).setup().get();
        TextView numeroOS = tela.findViewById(R.id.txtNumeroOS);
        assertTrue(AppTestSupport.esperar(() -> numeroOS.isShown(), 10000));
        assertEquals("OS " + corrida, numeroOS.getText().toString());
        return tela;
    }
}
