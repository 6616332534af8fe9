/*
 * Checks contact with the driver once the ride has been advanced to "A": setup creates a
 * passenger, requests a ride and advances it, and teardown ends it. One test sends chat messages
 * and expects the driver's reply to appear. The other checks the forecast subtitle, the dial
 * intent and the share intent on the ride details screen.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaActivity;

/** Contacting the driver of the accepted ride: chat, call and sharing the trip. */
@RunWith(RobolectricTestRunner.class)
public class MensagensTest {

    @Before
    public void setUp() {
        AppTestSupport.novaInstalacao();
        CorridaTestSupport.novoPassageiro();
        CorridaTestSupport.pedirCorrida("D");
        CorridaTestSupport.avancarAte("A", null);
    }

    @After
    public void tearDown() {
        // As an @After method this runs even when a test fails, so no ride is left open for the
        // next setup.
        CorridaTestSupport.encerrar();
    }

    @Test
    public void aMessageToTheDriverIsSentAndListedWithTheReply() {
        MensagensActivity chat = Robolectric.buildActivity(MensagensActivity.class).setup().get();
        EditText texto = chat.findViewById(R.id.edtMensagem);
        // Waiting on isEnabled gives the chat screen time to load before the empty-chat text is
        // checked.
        assertTrue(AppTestSupport.esperar(texto::isEnabled, 5000));
        assertTrue(CorridaTestSupport.textos(chat).contains(chat.getString(R.string.nenhumamensagem)));

        // A whitespace-only message must not be sent; the pause, whose condition never holds, can
        // only end at its one-second limit, giving any send time to happen before the empty-chat
        // text is checked again.
        texto.setText("   ");
        chat.findViewById(R.id.imgSend).performClick();
        AppTestSupport.esperar(() -> false, 1000);
        assertTrue(CorridaTestSupport.textos(chat).contains(chat.getString(R.string.nenhumamensagem)));

        texto.setText("Estou na portaria");
        chat.findViewById(R.id.imgSend).performClick();
        // Waits for the driver's reply; only then are the sent text, the removed placeholder and
        // the cleared input checked.
        assertTrue(CorridaTestSupport.mostra(chat, "Olá! Já estou a caminho.", 5000));
        String tela = CorridaTestSupport.textos(chat);
        assertTrue(tela.contains("Estou na portaria"));
        assertFalse(tela.contains(chat.getString(R.string.nenhumamensagem)));
        assertEquals("", texto.getText().toString());
    }

    @Test
    public void theDriverCanBeCalledAndTheTripShared() {
        DetalhesCorridaActivity detalhes = Robolectric.buildActivity(DetalhesCorridaActivity.class).setup().get();
        TextView subtitulo = detalhes.findViewById(R.id.txtSubtituloStatusCorrida);
        assertEquals(View.VISIBLE, subtitulo.getVisibility());
        assertTrue(subtitulo.getText().toString().startsWith(detalhes.getString(R.string.previsao)));

        detalhes.findViewById(R.id.btnLigar).performClick();
        // getNextStartedActivity returns the intent that the click started, without launching it.
        Intent ligacao = shadowOf(detalhes).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ligacao.getAction());
        assertEquals("tel:021988881111", ligacao.getDataString());

        detalhes.findViewById(R.id.clCompartilharLocalizacao).performClick();
        Intent escolha = shadowOf(detalhes).getNextStartedActivity();
        // The share click starts a chooser; the real SEND intent sits inside it under
        // EXTRA_INTENT.
        Intent envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        // The shared text carries a tracking path that ends in this ride's id.
        assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT).contains("/acompanhar/" + CorridaTestSupport.corridaId));
    }
}
