/*
 * Checks the terms-of-use and privacy-policy screens against the test backend, each test starting
 * from a fresh install. The first makes a passenger through the app's TratarPassageiroService with
 * the terms marked as not sent, logs in and gives the phone a location. It then follows the main
 * screen's request for the terms: both boxes must be ticked before accepting, the result is handed
 * back to main, and a data refresh shows the server stored the acceptance. The second opens the
 * privacy policy from the login screen and checks that it is read-only, with no accept button and
 * no boxes.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.Serializable;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.LoginActivity;
import br.com.zalmetro.passenger.drivermachine.LoginTestSupport;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.TratarPassageiroObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.TratarPassageiroService;
import br.com.zalmetro.passenger.drivermachine.util.RefreshDataUtil;

@RunWith(RobolectricTestRunner.class)
public class TermosUsoPrivacidadeTest {

    /**
     * The application context that Robolectric provides, used by the helper and by both tests.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTestSupport.novaInstalacao();
    }

    /** A passenger signed up (through the app's service) without having accepted the terms, logged in. */
    private ClienteSetupObj passageiroSemAceite() {
        // The nanosecond clock taken modulo 100000000 leaves at most eight digits, so each run
        // gets its own e-mail and login.
        String n = String.valueOf(System.nanoTime() % 100000000L);
        TratarPassageiroObj obj = new TratarPassageiroObj();
        obj.setOp("insert");
        obj.setNome_razao("Carla Termos");
        obj.setEmail("termos" + n + "@mail.example");
        obj.setLogin("termos" + n + "@mail.example");
        // The same number padded to eight digits keeps the phone unique too: n = 1234 gives "(041)
        // 900001234".
        obj.setTelefone("(041) 9" + String.format("%08d", Long.parseLong(n)));
        obj.setSenha("senha123");
        obj.setGenero("F");
        // With the terms marked as not sent, the login is expected to leave the acceptance
        // pending, which the first test asserts.
        obj.setTermo_enviado(false);
        // A one-element array lets the callback store the answer; any non-null answer ends the
        // wait, so only its arrival is asserted.
        Serializable[] resposta = new Serializable[1];
        TratarPassageiroService service = new TratarPassageiroService(ctx, (msg, r) -> resposta[0] = r);
        service.setShowProgress(false);
        service.enviar(obj);
        assertTrue(AppTestSupport.esperar(() -> resposta[0] != null, 10000));
        return LoginTestSupport.entrar("termos" + n + "@mail.example", "senha123");
    }

    @Test
    public void pendingTermsAreForcedOnTheMainScreenAndAcceptedOnTheServer() {
        ClienteSetupObj cliente = passageiroSemAceite();
        assertTrue(cliente.getAceite_pendente());
        // the phone knows where it is: Main then shows its actions and checks what is pending
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Same coordinates and fix as PedidoTestSupport.localizacao, but without granting the
        // notification permission.
        Location local = new Location(LocationManager.GPS_PROVIDER);
        local.setLatitude(-22.9671);
        local.setLongitude(-43.1785);
        local.setAccuracy(10);
        local.setTime(System.currentTimeMillis());
        local.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(local);
        MainPassageiroActivity main = Robolectric.buildActivity(MainPassageiroActivity.class).setup().get();

        ShadowActivity.IntentForResult pedido = LoginTestSupport.pedido(main, TermosDeUsoActivity.class);
        assertEquals(4, pedido.requestCode);
        Activity termos = LoginTestSupport.abrir(main, pedido);
        assertTrue(termos instanceof TermosDeUsoActivity);
        // INVISIBLE hides the back control while keeping its layout space, unlike the GONE used on
        // the privacy screen.
        assertEquals(View.INVISIBLE, termos.findViewById(R.id.layVoltarModalBtn).getVisibility());
        assertTrue(((TextView) termos.findViewById(R.id.txtTermosDeUso)).getText().toString().contains("Ao usar o aplicativo Zalmetro"));

        // both boxes are needed before accepting
        termos.findViewById(R.id.txtAceitoTermos).performClick();
        // Ticking only the terms box still leaves accepting disabled; the sharing box is the
        // second condition.
        assertFalse(termos.findViewById(R.id.btnAceitar).isEnabled());
        termos.findViewById(R.id.txtAceitoCompartilhamento).performClick();
        assertTrue(termos.findViewById(R.id.btnAceitar).isEnabled());
        termos.findViewById(R.id.btnAceitar).performClick();
        // The terms screen is given up to 10 s to finish after the accept tap.
        assertTrue(AppTestSupport.esperar(termos::isFinishing, 10000));
        // Robolectric does not route a finished activity's result back by itself, so the helper
        // hands the terms screen's result to main.
        LoginTestSupport.devolver(main, pedido, termos);
        // The passenger object returned by the login already reads as accepted once main has the
        // result.
        assertFalse(cliente.getAceite_pendente());

        // the server has the acceptance too
        cliente.setAceite_pendente(true);
        boolean[] respondeu = {false};
        RefreshDataUtil.refreshDadosCliente(ctx, false, (msg, sucesso) -> respondeu[0] = sucesso);
        assertTrue(AppTestSupport.esperar(() -> respondeu[0], 10000));
        // carregar reads the stored passenger again, so this sees what the refresh saved.
        assertFalse(ClienteSetupObj.carregar(ctx).getAceite_pendente());
    }

    @Test
    public void theLoginScreenShowsThePrivacyPolicyToReadOnly() {
        LoginActivity login = LoginTestSupport.abrirLogin();
        login.findViewById(R.id.txtPoliticaPrivacidade).performClick();

        Activity politica = AppTestSupport.proximaTela(10000);
        assertTrue(politica instanceof PoliticaPrivacidadeActivity);
        assertTrue(((TextView) politica.findViewById(R.id.txtTermosDeUso)).getText().toString().contains("Usamos o seu nome"));
        // GONE takes the accept button and the box layout out of the screen entirely, leaving the
        // policy text only.
        assertEquals(View.GONE, politica.findViewById(R.id.btnAceitar).getVisibility());
        assertEquals(View.GONE, politica.findViewById(R.id.layBoxAceiteTermos).getVisibility());
    }
}
