/*
 * Robolectric scenarios against the test backend about a passenger's drivers. In the first, a
 * driver is rated and added to the passenger's list. A later ride with that driver is cancelled,
 * and the driver then appears among the available favourites. Their details show the rated ride,
 * and calling them starts ChamarTaxiActivity with the driver's id. In the second, the current
 * ride's driver is shown and phoned, and a note typed during the ride is kept through a pause.
 * proximaIntent waits for each screen these tests start.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.AvaliacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;

@RunWith(RobolectricTestRunner.class)
public class MeusTaxistasFavoritosTest {

    @Before
    public void setUp() {
        // Only a fresh install here. The first test gets its ride from corridaFinalizada, and the
        // second creates its passenger itself.
        AppTestSupport.novaInstalacao();
    }

    @Test
    public void aFavouriteDriverIsListedShownAndCalledAgain() {
        DetalhesCorridaClienteObj.DetalhesCorridaJson corrida = HistoricoTestSupport.corridaFinalizada();
        String nome = corrida.getTaxista().getNome();
        // rated "very good" and added to my drivers on the rating screen
        Intent avaliar = new Intent(RuntimeEnvironment.getApplication(), AvaliarTaxistaActivity.class)
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, corrida.getId()).putExtra(Intent.EXTRA_INTENT, corrida.getTaxista().getId());
        // The ride id and driver id go in the two extras set above, and the rating screen reads
        // them from there.
        AvaliarTaxistaActivity avaliacao = Robolectric.buildActivity(AvaliarTaxistaActivity.class, avaliar).setup().get();
        avaliacao.findViewById(R.id.imgCheckAdicionarLista).performClick();
        avaliacao.findViewById(R.id.btnEnviar).performClick();
        // Sending the rating closes the screen; this waits up to 10 s for that.
        assertTrue(AppTestSupport.esperar(avaliacao::isFinishing, 10000));
        // a later ride, which the favourite driver takes, cancelled: the favourite still opens on the rated ride
        String cancelada = HistoricoTestSupport.pedirCorrida();
        // Waits for status "A" so that the cancellation is posted only after the ride was
        // accepted.
        HistoricoTestSupport.acompanhar(cancelada, d -> "A".equals(d.getStatusSolicitacao().getStatus()));
        PedidoTestSupport.post("solicitacao/cancelamento", "id=" + cancelada + "&motivo_cancelamento_id=1&visualizou_taxa_cancelamento=1&cliente_id="
                + ClienteSetupObj.carregar(RuntimeEnvironment.getApplication()).getClienteID());

        MeusTaxistasFavoritosActivity favoritos = Robolectric.buildActivity(MeusTaxistasFavoritosActivity.class).setup().get();
        ViewGroup disponiveis = favoritos.findViewById(R.id.layTaxistasDisponiveis);
        // Waits up to 10 s for exactly one available driver, the one rated above.
        assertTrue(AppTestSupport.esperar(() -> disponiveis.getChildCount() == 1, 10000));
        assertEquals(nome, ((TextView) disponiveis.getChildAt(0).findViewById(R.id.txtNomeTaxista)).getText().toString());

        disponiveis.getChildAt(0).performClick();
        MeusTaxistasFavoritosDetalhesActivity detalhes = (MeusTaxistasFavoritosDetalhesActivity) AppTestSupport.proximaTela(5000);
        TextView txtNome = detalhes.findViewById(R.id.txtNome);
        assertTrue(AppTestSupport.esperar(() -> nome.equals(txtNome.getText().toString()), 10000));
        assertEquals(corrida.getTaxista().getTelefone(), ((TextView) detalhes.findViewById(R.id.txtTelefone)).getText().toString());
        // The check label still reads the add text.
        assertEquals(detalhes.getString(R.string.adicionarMeusTaxista), ((TextView) detalhes.findViewById(R.id.txtCheckAval)).getText().toString());
        // the rated ride's date under its label; the origin's row stays hidden
        assertTrue(detalhes.findViewById(R.id.txtLabelDataSaida).isShown());
        TextView txtSaida = detalhes.findViewById(R.id.txtSaida);
        // Expects a date in the form "05/03/2024 às 14:30".
        assertTrue(txtSaida.isShown() && txtSaida.getText().toString().matches("\\d{2}/\\d{2}/\\d{4} às \\d{2}:\\d{2}"));
        assertFalse(detalhes.findViewById(R.id.layOrigem).isShown());

        detalhes.findViewById(R.id.btnChamar).performClick();
        Intent chamar = proximaIntent(detalhes);
        assertEquals(ChamarTaxiActivity.class.getName(), chamar.getComponent().getClassName());
        // The driver id travels in the same extra key the rating screen used.
        assertEquals(corrida.getTaxista().getId(), chamar.getStringExtra(Intent.EXTRA_INITIAL_INTENTS));
    }

    @Test
    public void theDriverOfTheCurrentRideIsShownAndPhoned() {
        HistoricoTestSupport.novoPassageiro();
        String id = HistoricoTestSupport.pedirCorrida();
        // acompanhar polls the ride until the predicate holds and returns those details.
        DetalhesCorridaClienteObj aceita = HistoricoTestSupport.acompanhar(id, d -> "A".equals(d.getStatusSolicitacao().getStatus()));
        // the main screen keeps the ride it polls
        SolicitacaoSetupObj.carregar(RuntimeEnvironment.getApplication()).updateFromDetalhesCorrida(RuntimeEnvironment.getApplication(), aceita);

        // The screen reads the ride from the SolicitacaoSetupObj saved just above, not from an
        // intent.
        DetalhesTaxistaActivity detalhes = Robolectric.buildActivity(DetalhesTaxistaActivity.class).setup().get();
        TextView txtNome = detalhes.findViewById(R.id.txtNome);
        assertTrue(AppTestSupport.esperar(() -> aceita.getResponse().getTaxista().getNome().equals(txtNome.getText().toString()), 10000));
        // The order-number text ends with the ride id.
        assertTrue(((TextView) detalhes.findViewById(R.id.txtNumOs)).getText().toString().endsWith(id));

        detalhes.findViewById(R.id.btnLigar).performClick();
        Intent ligar = proximaIntent(detalhes);
        assertEquals(Intent.ACTION_VIEW, ligar.getAction());
        // The phone is stripped to digits: "(12) 345-678" becomes "tel:12345678".
        assertEquals("tel:" + aceita.getResponse().getTaxista().getTelefone().replaceAll("[^0-9]", ""), ligar.getDataString());

        // under way, a note typed for the rating stays when the passenger leaves the app and comes back
        DetalhesCorridaClienteObj emAndamento = HistoricoTestSupport.acompanhar(id, d -> "E".equals(d.getStatusSolicitacao().getStatus()));
        SolicitacaoSetupObj.carregar(RuntimeEnvironment.getApplication()).updateFromDetalhesCorrida(RuntimeEnvironment.getApplication(), emAndamento);
        // A new screen is built after the under-way ride is stored, so it reflects status "E".
        detalhes = Robolectric.buildActivity(DetalhesTaxistaActivity.class).setup().get();
        detalhes.findViewById(R.id.btnContinueHeader).performClick();
        ActivityController<AnotacoesActivity> anotacoes = Robolectric.buildActivity(AnotacoesActivity.class, proximaIntent(detalhes)).setup();
        EditText edtAnotacoes = anotacoes.get().findViewById(R.id.edtAnotacoes);
        edtAnotacoes.setText("Motorista educado");
        // Pause and resume stand for leaving the app and coming back, and the typed note must
        // survive them.
        anotacoes.pause().resume();
        assertEquals("Motorista educado", edtAnotacoes.getText().toString());
        anotacoes.get().findViewById(R.id.btnBackHeader).performClick();
        // The header's back button saves the note, which is read back here through the details
        // screen's context.
        assertEquals("Motorista educado", AvaliacaoSetupObj.carregar(detalhes).getAnotacao());

        // lets the ride end, so that its driver is free again
        HistoricoTestSupport.acompanhar(id, d -> "F".equals(d.getStatusSolicitacao().getStatus()));
    }

    /**
     * The one-element array lets the lambda hand out the intent it popped. Each
     * getNextStartedActivity call takes one intent, so the result cannot be fetched a second time.
     * Waits up to 5 s.
     */
    private static Intent proximaIntent(Activity tela) {
        Intent[] proxima = new Intent[1];
        assertTrue(AppTestSupport.esperar(() -> (proxima[0] = shadowOf(tela).getNextStartedActivity()) != null, 5000));
        return proxima[0];
    }
}
