/*
 * Checks logging out from the settings screen for a passenger logged in through LoginTestSupport.
 * The confirmation dialog's negative button must keep the session. Its positive button must open
 * the login screen in a cleared task and empty the stored client id and session token.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.LoginActivity;
import br.com.zalmetro.passenger.drivermachine.LoginTestSupport;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.util.Util;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracaoLogoutTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTestSupport.novaInstalacao();
    }

    /**
     * Each call taps Sair again and returns a button from the newest dialog, so every press
     * happens on a freshly shown dialog.
     */
    private static Button botaoDaPergunta(ConfiguracaoActivity conf, int botao) {
        conf.findViewById(R.id.layConfSair).performClick();
        Dialog pergunta = ShadowDialog.getLatestDialog();
        assertTrue(pergunta.isShowing());
        return pergunta.findViewById(botao);
    }

    @Test
    public void aPassengerLogsOutFromTheMenuAfterConfirming() {
        LoginTestSupport.entrar("maria.silva@mail.example", "senha123");
        ConfiguracaoActivity conf = Robolectric.buildActivity(ConfiguracaoActivity.class).setup().get();

        // "Cancelar" keeps the session
        Button cancelar = botaoDaPergunta(conf, R.id.btnAcaoNegativa);
        assertEquals(conf.getString(R.string.cancelar), cancelar.getText().toString());
        cancelar.performClick();
        // A short pause so that any effect of Cancelar would be visible before the session is
        // checked.
        AppTestSupport.esperar(() -> false, 300);
        assertTrue(ClienteSetupObj.carregar(ctx).isLogado());

        Button sair = botaoDaPergunta(conf, R.id.btnAcaoPositiva);
        assertEquals(conf.getString(R.string.sair), sair.getText().toString());
        sair.performClick();

        Intent login = LoginTestSupport.proximaIntent(5000);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent must carry FLAG_ACTIVITY_CLEAR_TASK, so no earlier screen remains
        // behind it.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        ClienteSetupObj cliente = ClienteSetupObj.carregar(ctx);
        assertFalse(cliente.isLogado());
        // Emptiness is judged by the app's own Util.ehVazio, matching how the app itself tests
        // these fields.
        assertTrue(Util.ehVazio(cliente.getClienteID()));
        assertTrue(Util.ehVazio(cliente.getSessionToken()));
    }
}
