/*
 * Each test starts from a new install with PedidoTestSupport.localizacao run first, and tearDown
 * cancels any ride left over. PedidoTestSupport signs the passenger up, drives ChamarTaxi into
 * ConfirmarCorrida and returns the value shown there. AppTestSupport waits for the next screen and
 * reads the backend's record of a ride. chamarDaPrincipal walks the main screen's address search.
 * resgatarCupom types a code into the coupon dialog and waits for the answer.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;

/** Requesting a ride by the classic path, with its payment and discount: Main → address search → ChamarTaxi → ConfirmarCorrida → request. */
@RunWith(RobolectricTestRunner.class)
public class ChamarTaxiTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTestSupport.novaInstalacao();
        PedidoTestSupport.localizacao();
    }

    @After
    public void tearDown() {
        PedidoTestSupport.cancelarCorrida();
    }

    @Test
    public void aRideRequestedFromTheMainScreenReachesTheServerWithItsEstimate() {
        PedidoTestSupport.novoPassageiro();
        ChamarTaxiActivity chamar = chamarDaPrincipal();
        // The ChamarTaxi screen must offer to schedule the ride.
        assertTrue(CorridaTestSupport.textos(chamar).contains(app.getString(R.string.agendarCorrida)));

        // the server's tariff for Comum over the 6.5 km / 13 min it worked out; no discount and nothing owed: no notes about them, and the tariff's row names it with no value to take them from
        assertEquals("R$ 23.67", PedidoTestSupport.confirmarCorrida(chamar));
        assertFalse(PedidoTestSupport.confirmacao.findViewById(R.id.txtDescontoNota).isShown());
        assertFalse(PedidoTestSupport.confirmacao.findViewById(R.id.txtValorPendenteNota).isShown());
        assertEquals(app.getString(R.string.confirmarCorridaValorTrajetoTarifa) + "\nComum", AppTestSupport.textosVisiveis(PedidoTestSupport.confirmacao.findViewById(R.id.layTarifa)));
        // Confirming leads back to the main screen. The server holds the request, in status "D",
        // under the id the app stored.
        assertTrue(AppTestSupport.proximaTela(10000) instanceof MainPassageiroActivity);
        String id = SolicitacaoSetupObj.carregar(app).getSolicitacaoID();
        assertEquals("D", AppTestSupport.backend().getStatusCorrida(id));
    }

    @Test
    public void aSecondRideFromTheSamePlaceTakesItsOriginFromTheRideHistory() {
        ClienteSetupObj cliente = PedidoTestSupport.novoPassageiro();
        String primeira = HistoricoTestSupport.pedirCorrida();
        // The first ride is followed until status "F", and the passenger then logs in again. The
        // second request from the same place must reach the same 23.67 estimate.
        HistoricoTestSupport.acompanhar(primeira, d -> "F".equals(d.getStatusSolicitacao().getStatus()));
        AppTestSupport.entrar(cliente.getEmail(), "senha123");

        assertEquals("R$ 23.67", PedidoTestSupport.confirmarCorrida(chamarDaPrincipal()));
        assertTrue(AppTestSupport.proximaTela(10000) instanceof MainPassageiroActivity);
    }

    @Test
    public void aPendingChargeHoldsTheRequestUntilThePassengerAcknowledgesIt() {
        ClienteSetupObj cliente = PedidoTestSupport.novoPassageiro();
        // Cancelling with a fee leaves a 7.5 charge on the server before the new login.
        String corrida = PedidoTestSupport.cancelarComTaxa(cliente);
        assertEquals(Float.valueOf(7.5f), AppTestSupport.backend().getTaxaCancelamento(corrida));
        AppTestSupport.entrar(cliente.getEmail(), "senha123");

        MainPassageiroActivity main = abrirPrincipal();
        main.findViewById(R.id.layEscolherDestino).performClick();
        AppTestSupport.esperar(() -> false, 500);
        // Within half a second no screen opens; instead the app's message about the pending
        // cancellation charge shows.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.cobranca_pendente_cancelamento), PedidoTestSupport.mensagem());
        PedidoTestSupport.ok();
        // Only after OK does the address search open.
        assertTrue(AppTestSupport.proximaTela(3000) instanceof BuscarEnderecoActivity);
    }

    @Test
    public void aPaymentMethodAndACouponGoIntoTheRequest() {
        PedidoTestSupport.novoPassageiro();
        PedidoTestSupport.enderecos();
        ActivityController<ChamarTaxiActivity> tela = PedidoTestSupport.abrirChamarTaxi();
        ChamarTaxiActivity chamar = tela.get();

        chamar.findViewById(R.id.layFormaPagamento).performClick();
        Activity formas = AppTestSupport.proximaTela(3000);
        PedidoTestSupport.clicar(formas, "Cartão de crédito");
        formas.findViewById(R.id.btnSalvarPagamento).performClick();
        // Pausing and resuming ChamarTaxi is how this test lets the screen pick up the method
        // saved on the other screen.
        tela.pause().resume();
        assertEquals(app.getString(R.string.aceitaCartaoCredito), ((TextView) chamar.findViewById(R.id.txtFormaPagamento)).getText().toString());

        resgatarCupom(chamar, "DESCONTO5");
        // the coupon is not good for every payment method: the app says so before taking it
        PedidoTestSupport.ok();
        assertEquals("DESCONTO5", ((TextView) chamar.findViewById(R.id.txtCupom)).getText().toString());

        // 18.67 is 5.00 below the 23.67 estimate the first test expects for the same trip.
        assertEquals("R$ 18.67", PedidoTestSupport.confirmarCorrida(chamar));
        assertTrue(AppTestSupport.proximaTela(10000) instanceof MainPassageiroActivity);
        Map<String, Object> pedido = AppTestSupport.backend().getPedidoCorrida(SolicitacaoSetupObj.carregar(app).getSolicitacaoID());
        // The request that reached the server carries payment type "C" and the coupon code.
        assertEquals("C", pedido.get("tipo_pagamento"));
        assertEquals("DESCONTO5", pedido.get("cupom"));
    }

    @Test
    public void invalidCouponsAreRefusedWithTheServersReason() {
        PedidoTestSupport.novoPassageiro();
        PedidoTestSupport.enderecos();
        ChamarTaxiActivity chamar = PedidoTestSupport.abrirChamarTaxi().get();
        TextView txtCupom = chamar.findViewById(R.id.txtCupom);

        resgatarCupom(chamar, "VERAO2020");
        assertEquals("Este cupom expirou", PedidoTestSupport.mensagem());
        PedidoTestSupport.ok();
        // An expired code leaves the coupon dialog open with the code still typed. Cancelar then
        // closes it.
        assertEquals("VERAO2020", ((EditText) PedidoTestSupport.dialogo().findViewById(R.id.editText)).getText().toString());
        PedidoTestSupport.dialogo().findViewById(R.id.btnCancelar).performClick();
        // Waits for the dialog to close before trying the next code.
        AppTestSupport.esperar(() -> PedidoTestSupport.dialogo() == null, 2000);

        resgatarCupom(chamar, "NAOEXISTE");
        assertEquals("Cupom inválido", PedidoTestSupport.mensagem());
        // A refused code leaves the row at the nenhum string and no coupon stored in
        // FormaPagamentoSetupObj.
        assertEquals(app.getString(R.string.nenhum), txtCupom.getText().toString());
        assertNull(FormaPagamentoSetupObj.carregar(app).getCupom());
    }

    /** Main → "Escolher destino" → Santos Dumont from the address search → ChamarTaxi, once it is ready. */
    private ChamarTaxiActivity chamarDaPrincipal() {
        // Goes through abrirPrincipal, so its two-second pause runs before the destination tap.
        abrirPrincipal().findViewById(R.id.layEscolherDestino).performClick();
        Activity busca = AppTestSupport.proximaTela(5000);
        ((EditText) busca.findViewById(R.id.edtEndereco)).setText("Santos Dumont");
        ListView sugestoes = busca.findViewById(R.id.listAutocomplete);
        // Waits up to 10 s for at least one suggestion, then takes the first, at position 0.
        assertTrue(AppTestSupport.esperar(() -> sugestoes.getAdapter().getCount() > 0, 10000));
        shadowOf(sugestoes).performItemClick(0);
        // Allows up to 20 s for ChamarTaxi to open, then up to 10 s more for layAvancar to be
        // enabled, which confirming needs.
        ChamarTaxiActivity chamar = (ChamarTaxiActivity) AppTestSupport.proximaTela(20000);
        assertTrue(AppTestSupport.esperar(() -> chamar.findViewById(R.id.layAvancar).isEnabled(), 10000));
        return chamar;
    }

    private MainPassageiroActivity abrirPrincipal() {
        MainPassageiroActivity main = Robolectric.buildActivity(MainPassageiroActivity.class).setup().get();
        // Lets two seconds pass for the main screen's start-up work; the result is ignored.
        AppTestSupport.esperar(() -> false, 2000);
        return main;
    }

    private void resgatarCupom(ChamarTaxiActivity chamar, String codigo) {
        chamar.findViewById(R.id.layCupom).performClick();
        ((EditText) PedidoTestSupport.dialogo().findViewById(R.id.editText)).setText(codigo);
        PedidoTestSupport.ok();
        // Returns once any non-empty message shows, or after 10 s. Callers check which message it
        // was.
        AppTestSupport.esperar(() -> PedidoTestSupport.mensagem() != null && PedidoTestSupport.mensagem().length() > 0, 10000);
    }
}
