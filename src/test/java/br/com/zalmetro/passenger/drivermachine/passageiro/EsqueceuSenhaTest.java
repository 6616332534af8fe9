/*
 * Covers password recovery started from the login screen. In the first test the recovery screen
 * opens with the login filled in, sends the request and opens a steps modal whose secondary text
 * is that login. The modal is confirmed, and results travel back up the chain until the login
 * screen shows its password step again. Each screen is started for result, so
 * LoginTestSupport.pedido captures the intent, abrir builds the activity from it and devolver
 * feeds its result back, in that order. The second test checks the dialogs shown for an empty and
 * for an unknown login.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.LoginActivity;
import br.com.zalmetro.passenger.drivermachine.LoginTestSupport;
import br.com.zalmetro.passenger.drivermachine.PassosFullScreenModalActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.PassosModalObj;

@RunWith(RobolectricTestRunner.class)
public class EsqueceuSenhaTest {

    @Before
    public void setUp() {
        AppTestSupport.novaInstalacao();
    }

    /**
     * Returns null when no dialog exists or the latest one is not showing, so a poll on it keeps
     * waiting.
     */
    private static String mensagemDialogo() {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        return dialogo != null && dialogo.isShowing() ? ((TextView) dialogo.findViewById(R.id.message)).getText().toString() : null;
    }

    @Test
    public void aPassengerAsksForANewPasswordFromThePasswordStep() {
        LoginActivity login = LoginTestSupport.abrirLogin();
        LoginTestSupport.informarLogin(login, "maria.silva@mail.example", R.id.edtSenha);
        login.findViewById(R.id.txtEsqueceuSenha).performClick();

        // The captured request is kept so devolver can answer this very request at the end.
        ShadowActivity.IntentForResult pedidoSenha = LoginTestSupport.pedido(login, EsqueceuSenhaActivity.class);
        Activity esqueceu = LoginTestSupport.abrir(login, pedidoSenha);
        assertTrue(esqueceu instanceof EsqueceuSenhaActivity);
        assertEquals("maria.silva@mail.example", ((EditText) esqueceu.findViewById(R.id.edtLogin)).getText().toString());
        esqueceu.findViewById(R.id.btnEnviarLogin).performClick();

        // the steps: the e-mail the link went to, then "I've changed it"
        ShadowActivity.IntentForResult pedidoPassos = LoginTestSupport.pedido(esqueceu, PassosFullScreenModalActivity.class);
        // The modal receives a serialized PassosModalObj under the DADOS_ALIMENTAR_TELA extra; its
        // secondary description carries the login the link was sent to.
        PassosModalObj passos = (PassosModalObj) pedidoPassos.intent.getSerializableExtra("DADOS_ALIMENTAR_TELA");
        assertEquals("maria.silva@mail.example", passos.getDescricaoSecundaria());
        Activity telaPassos = LoginTestSupport.abrir(esqueceu, pedidoPassos);
        assertTrue(telaPassos instanceof PassosFullScreenModalActivity);
        telaPassos.findViewById(R.id.btnAcaoPositiva).performClick();
        // The inner result goes back first: the modal answers EsqueceuSenhaActivity before that
        // screen answers the login screen.
        LoginTestSupport.devolver(esqueceu, pedidoPassos, telaPassos);

        // back on the password step, with the login kept
        LoginTestSupport.devolver(login, pedidoSenha, esqueceu);
        // The recovery screen's result carries the login under LOGIN_ATUALIZADO.
        assertEquals("maria.silva@mail.example", shadowOf(esqueceu).getResultIntent().getStringExtra(EsqueceuSenhaActivity.LOGIN_ATUALIZADO));
        assertTrue(login.findViewById(R.id.edtSenha).isShown());
    }

    @Test
    public void anEmptyOrUnknownLoginGetsNoEmail() {
        EsqueceuSenhaActivity esqueceu = Robolectric.buildActivity(EsqueceuSenhaActivity.class).setup().get();
        // With the field left empty, the insira_email_ou_telefone dialog appears at once, without
        // any wait.
        esqueceu.findViewById(R.id.btnEnviarLogin).performClick();
        assertEquals(esqueceu.getString(R.string.insira_email_ou_telefone), mensagemDialogo());
        // Dismissing it makes mensagemDialogo return null until the next dialog shows, so the poll
        // below cannot match the old text.
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) esqueceu.findViewById(R.id.edtLogin)).setText("ninguem.aqui@mail.example");
        esqueceu.findViewById(R.id.btnEnviarLogin).performClick();
        // The unknown login needs a server round trip, hence the 10000 ms poll.
        assertTrue(AppTestSupport.esperar(() -> "Login não encontrado".equals(mensagemDialogo()), 10000));
        // No screen was started for result, so the steps modal never opened.
        assertNull(shadowOf(esqueceu).getNextStartedActivityForResult());
    }
}
