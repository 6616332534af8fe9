/*
 * Tests changing the route of a ride already under way. Setup creates a passenger, requests a ride
 * and advances it through CorridaTestSupport with the arguments shown; each test ends the ride
 * afterwards. The test replaces the destination through the address search, saves, and checks the
 * route the backend recorded.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoActivity;
import br.com.zalmetro.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaActivity;

/** Changing the route of the accepted ride from its details. */
@RunWith(RobolectricTestRunner.class)
public class AlterarPercursoTest {

    @Before
    public void setUp() {
        // Each step depends on the previous one: the ride needs the passenger, and the route
        // screen needs the ride to have advanced.
        AppTestSupport.novaInstalacao();
        CorridaTestSupport.novoPassageiro();
        CorridaTestSupport.pedirCorrida("D");
        CorridaTestSupport.avancarAte("A", null);
    }

    @After
    public void tearDown() {
        // Ends the ride so the next test can request its own.
        CorridaTestSupport.encerrar();
    }

    @Test
    public void aNewDestinationTurnsTheOldOneIntoAStop() {
        DetalhesCorridaActivity detalhes = Robolectric.buildActivity(DetalhesCorridaActivity.class).setup().get();
        detalhes.findViewById(R.id.layAlterarPercurso).performClick();
        Activity alterar = AppTestSupport.proximaTela(3000);
        assertTrue(alterar instanceof AlterarPercursoActivity);

        RecyclerView lista = alterar.findViewById(R.id.listEnderecos);
        // The wait is not asserted; if the two rows never appear, getChildAt(1) at the next line
        // fails instead.
        AppTestSupport.esperar(() -> lista.getChildCount() == 2, 3000);
        assertTrue(((TextView) lista.getChildAt(1).findViewById(R.id.txtEndereco)).getText().toString().startsWith("Praça Senador Salgado Filho"));
        // Row 1 holds the current destination; its action icon opens the address search for a
        // result.
        lista.getChildAt(1).findViewById(R.id.imgAcaoItem).performClick();
        Intent busca = shadowOf(alterar).getNextStartedActivityForResult().intent;
        assertEquals(BuscarEnderecoActivity.class.getName(), busca.getComponent().getClassName());

        EnderecoObj maracana = new EnderecoObj();
        maracana.setLogradouro("Avenida Presidente Castelo Branco");
        maracana.setBairro("Maracanã");
        maracana.setCidade("Rio de Janeiro");
        maracana.setUf("RJ");
        maracana.setLat(-22.9121);
        maracana.setLng(-43.2302);
        // The address is passed back serialized under "EXTRA_ENDERECO_SERIALIZED", and it adds a
        // third row to the list.
        shadowOf(alterar).receiveResult(busca, Activity.RESULT_OK, new Intent().putExtra("EXTRA_ENDERECO_SERIALIZED", maracana));
        AppTestSupport.esperar(() -> lista.getChildCount() == 3, 3000);

        // Saving asks for confirmation in a dialog, and its OK button is pressed.
        CorridaTestSupport.dialogo(alterar.findViewById(R.id.btnSalvar)::performClick).findViewById(R.id.btnOK).performClick();

        assertTrue(AppTestSupport.esperar(alterar::isFinishing, 5000));
        // The old destination remains as the first stop and the chosen address becomes the last
        // one.
        assertEquals(Arrays.asList("Praça Senador Salgado Filho", "Avenida Presidente Castelo Branco"),
                AppTestSupport.backend().getPercursoCorrida(CorridaTestSupport.corridaId));
    }
}
