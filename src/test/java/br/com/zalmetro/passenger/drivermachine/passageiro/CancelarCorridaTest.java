/*
 * Covers cancelling a ride from two screens, each time for a new passenger whose ride
 * CorridaTestSupport has set up and later ends. Cancelling from the main screen is checked on the
 * server and by the screen returning to idle. Cancelling from the ride details screen goes through
 * a reasons dialog and a warning dialog, which are tried once backing out and once confirming. The
 * fee check then follows into the next request's estimate.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaActivity;
import br.com.zalmetro.passenger.drivermachine.util.Util;

/** Cancelling the ride, free while looking for a driver, with the fee confirmed once the driver has arrived. */
@RunWith(RobolectricTestRunner.class)
public class CancelarCorridaTest {

    @Before
    public void setUp() {
        AppTestSupport.novaInstalacao();
        CorridaTestSupport.novoPassageiro();
        // Every test begins with a ride requested in status "D". tearDown ends it through
        // CorridaTestSupport.encerrar.
        CorridaTestSupport.pedirCorrida("D");
    }

    @After
    public void tearDown() {
        CorridaTestSupport.encerrar();
    }

    private static void escolherPrimeiroMotivo(Dialog motivos) {
        ListView lista = motivos.findViewById(R.id.list);
        // performItemClick needs the row view, its position and its id. The view is taken from the
        // adapter rather than from the list's children.
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, lista.getAdapter().getItemId(0));
    }

    @Test
    public void cancellingWhileLookingForADriverIsFree() {
        MainPassageiroActivity main = CorridaTestSupport.abrirPrincipal();
        assertTrue(CorridaTestSupport.mostra(main, "Looking for a driver", 3000));

        View cancelar = main.findViewById(R.id.layCancelamentoButton);
        assertTrue(cancelar.isShown());
        Dialog motivos = CorridaTestSupport.dialogo(cancelar::performClick);
        escolherPrimeiroMotivo(motivos);
        motivos.findViewById(R.id.btnOK).performClick();

        String id = CorridaTestSupport.corridaId;
        // The cancellation is checked on the server: status "C" within 5 s and no fee recorded for
        // the ride.
        assertTrue(AppTestSupport.esperar(() -> "C".equals(AppTestSupport.backend().getStatusCorrida(id)), 5000));
        assertNull(AppTestSupport.backend().getTaxaCancelamento(id));
        // Afterwards the app's stored ride status clears, and the main screen shows its idle
        // greeting without the cancel button.
        assertTrue(AppTestSupport.esperar(() -> CorridaTestSupport.status() == null, 3000));
        assertTrue(CorridaTestSupport.mostra(main, "Passageiro!", 3000));
        assertEquals(View.GONE, main.findViewById(R.id.layCancelamentoButton).getVisibility());
    }

    @Test
    public void cancellingAfterTheDriverArrivedShowsTheFeeAndAsksToConfirm() {
        CorridaTestSupport.avancarAte("A", "C");
        DetalhesCorridaActivity detalhes = Robolectric.buildActivity(DetalhesCorridaActivity.class).setup().get();
        String id = CorridaTestSupport.corridaId;

        View cancelar = detalhes.findViewById(R.id.btnCancelar);
        Dialog motivos = CorridaTestSupport.dialogo(cancelar::performClick);
        // The fee is formatted with the same Util.formatarMoeda the app uses, so the match does
        // not depend on the currency layout.
        assertTrue(((TextView) motivos.findViewById(R.id.subtitle)).getText().toString().contains(Util.formatarMoeda(7.5, "R$")));
        escolherPrimeiroMotivo(motivos);
        Dialog confirmacao = CorridaTestSupport.dialogo(motivos.findViewById(R.id.btnOK)::performClick);
        // OK with a reason does not cancel yet. It opens a second dialog warning that the driver
        // has arrived.
        assertTrue(AppTestSupport.textosVisiveis(confirmacao.getWindow().getDecorView()).contains("O motorista já chegou"));

        // backing out of the confirmation keeps the ride
        confirmacao.findViewById(R.id.btnCancelar).performClick();
        // One second for any request to go out; the ride must still be in "A".
        AppTestSupport.esperar(() -> false, 1000);
        assertEquals("A", AppTestSupport.backend().getStatusCorrida(id));

        motivos = CorridaTestSupport.dialogo(cancelar::performClick);
        escolherPrimeiroMotivo(motivos);
        // This round confirms: OK on the reasons, then OK on the warning. The server must record
        // "C" with a 7.5 fee, and the details screen must close.
        CorridaTestSupport.dialogo(motivos.findViewById(R.id.btnOK)::performClick).findViewById(R.id.btnOK).performClick();
        assertTrue(AppTestSupport.esperar(() -> "C".equals(AppTestSupport.backend().getStatusCorrida(id)), 5000));
        assertEquals(7.5f, AppTestSupport.backend().getTaxaCancelamento(id), 0.001f);
        assertTrue(AppTestSupport.esperar(detalhes::isFinishing, 3000));

        // the next estimate lists the fee and includes it in the value; the request that follows settles it
        PedidoTestSupport.localizacao();
        PedidoTestSupport.configuracao();
        PedidoTestSupport.enderecos();
        // 31.17 is the 23.67 estimate ChamarTaxiTest expects for the same trip plus the 7.50 fee.
        assertEquals("R$ 31.17", PedidoTestSupport.confirmarCorrida(PedidoTestSupport.abrirChamarTaxi().get()));
        ConfirmarCorridaActivity proxima = PedidoTestSupport.confirmacao;
        assertTrue(proxima.findViewById(R.id.txtValorPendenteNota).isShown());
        assertTrue(AppTestSupport.textosVisiveis(proxima.findViewById(R.id.layAcaoMinhasCorridas)).contains(Util.formatarMoeda(7.5, "R$")));
        assertTrue(AppTestSupport.proximaTela(10000) instanceof MainPassageiroActivity);
        // Once the request goes through, a fresh login must report no pending cancellation charge.
        assertFalse(AppTestSupport.entrar(ClienteSetupObj.carregar(detalhes).getEmail(), "senha123").isTipoCobrancaPendenteCancelamento());
    }
}
