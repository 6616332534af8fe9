/*
 * Runs the screenshot walkthrough that ChooseActivity opens when INTENT_ABRIR_SCREENGRAB is true,
 * on a fixed phone-sized configuration. The test waits for the walkthrough's user to get a session
 * token and checks the home texts. It then taps through the ride states in order, checking each
 * panel and its fixed sample names. Each of the first four taps is followed by a fixed 300 ms
 * wait, and the last tap is checked by the intent it starts for the category estimates screen.
 */
package br.com.zalmetro.passenger.drivermachine.screengrab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.ChooseActivity;
import br.com.zalmetro.passenger.drivermachine.LoginTestSupport;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.EstimativasCategoriasActivity;
import br.com.zalmetro.passenger.drivermachine.util.Util;

/** On a phone-sized screen, as the store screenshots are taken (the camera framing needs room for its padding). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ScreengrabTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTestSupport.novaInstalacao();
    }

    /**
     * isShown needs the view and every ancestor visible, so a panel inside a hidden container
     * counts as not visible.
     */
    private static boolean visivel(Activity tela, int id) {
        return tela.findViewById(id).isShown();
    }

    @Test
    public void theScreenshotScreenLogsInTheTestUserAndWalksThroughARide() {
        // With the extra set to true, ChooseActivity is expected to open the screenshot screen
        // next.
        Intent it = new Intent(ctx, ChooseActivity.class).putExtra(ChooseActivity.INTENT_ABRIR_SCREENGRAB, true);
        Robolectric.buildActivity(ChooseActivity.class, it).setup();
        Activity tela = AppTestSupport.proximaTela(5000);
        assertTrue(tela instanceof ScreengrabActivity);

        // the test user logs in (session opened on the server), the home shows the made-up addresses
        assertTrue(AppTestSupport.esperar(() -> !Util.ehVazio(ClienteSetupObj.carregar(ctx).getSessionToken()), 10000));
        assertEquals("Rua das Flores, 184", ((TextView) tela.findViewById(R.id.txtSugestaoPrimariaEndereco)).getText().toString());
        assertTrue(((TextView) tela.findViewById(R.id.txtBoasVindas)).getText().toString().contains("Joana"));

        // accepted ride with the made-up driver, then waiting, then rating, then the addresses
        tela.findViewById(R.id.layEscolherDestino).performClick();
        AppTestSupport.esperar(() -> false, 300);
        assertTrue(visivel(tela, R.id.coordAguardandoAceite));
        assertTrue(AppTestSupport.textosVisiveis(tela.findViewById(R.id.fragmentAguardandoAceite)).contains("Renato"));

        tela.findViewById(R.id.clVerDetalhes).performClick();
        AppTestSupport.esperar(() -> false, 300);
        // The details tap and then the header menu tap, each given 300 ms, lead on to the rating
        // panel.
        tela.findViewById(R.id.imgHeaderMenu).performClick();
        AppTestSupport.esperar(() -> false, 300);
        assertTrue(visivel(tela, R.id.clTelaAvaliacao));
        assertEquals("Renato", ((TextView) tela.findViewById(R.id.txtNome)).getText().toString());

        // Tapping the driver's name moves on to the addresses panel and removes the rating panel
        // with GONE.
        tela.findViewById(R.id.txtNome).performClick();
        AppTestSupport.esperar(() -> false, 300);
        assertTrue(visivel(tela, R.id.clTelaEnderecos));
        assertEquals(View.GONE, tela.findViewById(R.id.clTelaAvaliacao).getVisibility());

        tela.findViewById(R.id.btnAvancar).performClick();
        // The next started intent is read instead of opening the screen, and only its target class
        // is checked.
        Intent categorias = LoginTestSupport.proximaIntent(3000);
        assertEquals(EstimativasCategoriasActivity.class.getName(), categorias.getComponent().getClassName());
    }
}
