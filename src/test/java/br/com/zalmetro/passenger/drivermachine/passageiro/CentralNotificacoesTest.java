/*
 * Opens the notification centre for a passenger just signed up through ContaTestSupport. It checks
 * that the welcome notification and part of its date are listed, and that the id of the last
 * notification seen is stored.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;

@RunWith(RobolectricTestRunner.class)
public class CentralNotificacoesTest {

    @Before
    public void setUp() {
        AppTestSupport.novaInstalacao();
    }

    @Test
    public void theNotificationCentreListsTheNotificationsAndMarksThemSeen() {
        ContaTestSupport.novoPassageiro();
        CentralNotificacoesActivity tela = Robolectric.buildActivity(CentralNotificacoesActivity.class).setup().get();
        RecyclerView lista = tela.findViewById(R.id.recyclerNotificacoes);
        // Waits up to 10 s for rows from the server before reading their text.
        assertTrue(AppTestSupport.esperar(() -> lista.getChildCount() > 0, 10000));

        String textos = AppTestSupport.textosVisiveis(lista);
        assertTrue(textos, textos.contains("Bem-vindo à Zalmetro! Use o cupom BEMVINDO na sua primeira corrida."));
        // Only the start of the shown date is matched: a day followed by "de ".
        assertTrue(textos, textos.contains("10 de "));
        Context ctx = RuntimeEnvironment.getApplication();
        // Showing the list stores the id of the last notification seen, which the test expects to
        // be 1.
        assertEquals(1, ClienteSetupObj.carregar(ctx).getIdUltimaNotificacaoVisualizada());
    }
}
