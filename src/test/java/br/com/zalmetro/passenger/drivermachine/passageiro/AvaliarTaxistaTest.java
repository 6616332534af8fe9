/*
 * Tests the screen where the passenger rates the driver of a finished ride. The screen is opened
 * again for the same ride, and after each send the test asks the server for the rating and the
 * relationship to the driver. The cases covered are favouriting, blocking, skipping, and a bad
 * rating that clears the favourite tick.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesTaxistaObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.servico.DetalhesTaxistaService;

@RunWith(RobolectricTestRunner.class)
public class AvaliarTaxistaTest {

    /**
     * Set in setUp; abrir and noServidor both read it.
     */
    private DetalhesCorridaClienteObj.DetalhesCorridaJson corrida;

    @Before
    public void setUp() {
        AppTestSupport.novaInstalacao();
        corrida = HistoricoTestSupport.corridaFinalizada();
    }

    /** The rating screen as the main screen opens it when a ride ends. */
    private AvaliarTaxistaActivity abrir() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AvaliarTaxistaActivity.class);
        // The ride id travels under Intent.EXTRA_INITIAL_INTENTS and the driver id under
        // Intent.EXTRA_INTENT; these are the keys this test passes.
        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, corrida.getId());
        intent.putExtra(Intent.EXTRA_INTENT, corrida.getTaxista().getId());
        AvaliarTaxistaActivity tela = Robolectric.buildActivity(AvaliarTaxistaActivity.class, intent).setup().get();
        TextView txtNome = tela.findViewById(R.id.txtNome);
        // The driver's name on screen shows that the details have loaded.
        assertTrue(AppTestSupport.esperar(() -> corrida.getTaxista().getNome().equals(txtNome.getText().toString()), 10000));
        return tela;
    }

    /** What the server keeps of the ride's rating and of the passenger's mark on its driver. */
    private DetalhesTaxistaObj.DetalhesTaxistaJson noServidor() {
        // The query carries the ride id, the client id, and the push token as user_id.
        DetalhesTaxistaObj pedido = new DetalhesTaxistaObj();
        pedido.setId(corrida.getId());
        pedido.setCliente_id(ClienteSetupObj.carregar(RuntimeEnvironment.getApplication()).getClienteID());
        pedido.setUser_id(FcmConfigObj.carregar(RuntimeEnvironment.getApplication()).getToken());
        return ((DetalhesTaxistaObj) HistoricoTestSupport.enviar(cb -> new DetalhesTaxistaService(RuntimeEnvironment.getApplication(), cb), pedido)).getResponse();
    }

    @Test
    public void aVeryGoodRatingAddsTheDriverToFavourites() {
        AvaliarTaxistaActivity tela = abrir();
        // "very good" comes chosen
        tela.findViewById(R.id.imgCheckAdicionarLista).performClick();
        tela.findViewById(R.id.btnEnviar).performClick();

        assertTrue(AppTestSupport.esperar(tela::isFinishing, 10000));
        DetalhesTaxistaObj.DetalhesTaxistaJson salvo = noServidor();
        assertEquals("5", salvo.getAvaliacao());
        assertEquals("F", salvo.getTaxista().getRelacionamentoCliente().getTipo_relacionamento());
    }

    @Test
    public void skippingSendsNothingAndABadRatingBlocksTheDriverOnlyWhenTicked() {
        AvaliarTaxistaActivity tela = abrir();
        tela.findViewById(R.id.txtNaoDesejoAvaliar).performClick();
        tela.findViewById(R.id.btnEnviar).performClick();
        // Skipping closes the screen immediately with no wait, and the server shows rating "0".
        assertTrue(tela.isFinishing());
        assertEquals("0", noServidor().getAvaliacao());

        tela = abrir();
        // A bad rating is stored as "1" and, without a tick, no relationship is recorded.
        tela.findViewById(R.id.txtCheckRuim).performClick();
        tela.findViewById(R.id.btnEnviar).performClick();
        assertTrue(AppTestSupport.esperar(tela::isFinishing, 10000));
        // Each call to noServidor sends a new request to the server.
        assertEquals("1", noServidor().getAvaliacao());
        assertNull(noServidor().getTaxista().getRelacionamentoCliente());

        // "add to my drivers" ticked, then a bad rating chosen instead: the box is cleared and nothing is marked
        tela = abrir();
        tela.findViewById(R.id.imgCheckAdicionarLista).performClick();
        tela.findViewById(R.id.txtCheckRuim).performClick();
        tela.findViewById(R.id.btnEnviar).performClick();
        assertTrue(AppTestSupport.esperar(tela::isFinishing, 10000));
        assertNull(noServidor().getTaxista().getRelacionamentoCliente());

        tela = abrir();
        // Ticking "block" stores the relationship "B".
        tela.findViewById(R.id.imgCheckBloquearTaxista).performClick();
        tela.findViewById(R.id.btnEnviar).performClick();
        assertTrue(AppTestSupport.esperar(tela::isFinishing, 10000));
        assertEquals("B", noServidor().getTaxista().getRelacionamentoCliente().getTipo_relacionamento());
    }
}
