package br.com.zalmetro.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Map;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.util.DateTimePicker;

/**
 * Requesting a ride by the redesign path, taken when the server turns usar_tela_estimativas_categorias on: the screen is opened
 * with the addresses its callers leave saved; payment method and discount and scheduling date on it.
 */
@RunWith(RobolectricTestRunner.class)
public class EstimativasCategoriasTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTestSupport.novaInstalacao();
        PedidoTestSupport.localizacao();
        PedidoTestSupport.novoPassageiro();
        PedidoTestSupport.enderecos();
    }

    @After
    public void tearDown() {
        PedidoTestSupport.cancelarCorrida();
    }

    @Test
    public void aRideIsRequestedWithTheChosenPaymentAndDiscount() {
        EstimativasCategoriasActivity tela = pronta(Robolectric.buildActivity(EstimativasCategoriasActivity.class).setup().get());
        // each category with the server's estimate (Executivo: its drivers give no discount)
        String categorias = AppTestSupport.textosVisiveis(tela.findViewById(R.id.recyclerCategorias));
        assertTrue(categorias, categorias.contains("Executivo\nSedãs confortáveis\n4\nR$ 35.25"));
        // only the chosen category shows its cashback: it goes from Executivo's row once Comum is chosen again
        PedidoTestSupport.clicar(tela, "Executivo");
        assertTrue(AppTestSupport.textosVisiveis(tela.findViewById(R.id.recyclerCategorias)).contains("de cashback"));
        PedidoTestSupport.clicar(tela, "Comum");
        categorias = AppTestSupport.textosVisiveis(tela.findViewById(R.id.recyclerCategorias));
        assertFalse(categorias, categorias.contains("de cashback"));

        tela.findViewById(R.id.clFormaPagamento).performClick();
        Intent intent = shadowOf(tela).getNextStartedActivity();
        PagamentosCategoriasActivity pagamentos = Robolectric.buildActivity(PagamentosCategoriasActivity.class, intent).setup().get();
        PedidoTestSupport.clicar(pagamentos, "Cartão de crédito");
        pagamentos.onBackPressed();
        shadowOf(tela).receiveResult(intent, Activity.RESULT_CANCELED, null);
        pronta(tela);
        assertEquals("Cartão de crédito", ((TextView) tela.findViewById(R.id.txtFormaPagamento)).getText().toString());

        // Comum: the discounts its drivers accept are offered before the request
        tela.findViewById(R.id.btnSolicitar).performClick();
        AppTestSupport.esperar(() -> false, 500);
        PedidoTestSupport.clicar(tela, "5% de desconto");
        assertEquals("R$ 22.49", ((TextView) tela.findViewById(R.id.txtValorFinal)).getText().toString());
        tela.findViewById(R.id.btnConfirmar).performClick();
        // then the pick-up point is confirmed
        assertTrue(AppTestSupport.esperar(() -> PedidoTestSupport.dialogo() != null && PedidoTestSupport.dialogo().findViewById(R.id.btnConfirmarPartida) != null, 3000));
        PedidoTestSupport.dialogo().findViewById(R.id.btnConfirmarPartida).performClick();

        assertTrue(AppTestSupport.proximaTela(10000) instanceof MainPassageiroActivity);
        String id = SolicitacaoSetupObj.carregar(app).getSolicitacaoID();
        assertEquals("D", AppTestSupport.backend().getStatusCorrida(id));
        Map<String, Object> pedido = AppTestSupport.backend().getPedidoCorrida(id);
        assertEquals("C", pedido.get("tipo_pagamento"));
        assertEquals("Comum", pedido.get("categoria"));
        assertEquals(5f, pedido.get("perc_desconto"));
    }

    @Test
    public void aSchedulingDateInThePastOrTooSoonIsRejected() {
        EstimativasCategoriasActivity tela = pronta(Robolectric.buildActivity(EstimativasCategoriasActivity.class).setup().get());
        TextView txtAgendamento = tela.findViewById(R.id.txtAgendamento);

        // the date picker itself refuses a time that has passed and stays open
        tela.findViewById(R.id.clAgendamento).performClick();
        AppTestSupport.esperar(() -> false, 300);
        DateTimePicker.DateTimePickerFragment seletor = (DateTimePicker.DateTimePickerFragment) tela.getSupportFragmentManager().findFragmentByTag("dateTimePicker");
        escolher(seletor, -2);
        assertEquals(app.getString(R.string.dataAgendamentoInvalida), PedidoTestSupport.mensagem());
        PedidoTestSupport.ok();
        assertTrue(seletor.isVisible());

        // ten minutes ahead passes the picker, but the server wants 30 minutes' notice
        escolher(seletor, 10);
        assertEquals(app.getString(R.string.dataAgendamentoInvalida), PedidoTestSupport.mensagem());
        PedidoTestSupport.ok();
        assertEquals(app.getString(R.string.agendarCorrida), txtAgendamento.getText().toString());
    }

    /** Sets the picker to now plus the minutes given and confirms. */
    private static void escolher(DateTimePicker.DateTimePickerFragment seletor, int minutos) {
        Calendar quando = Calendar.getInstance();
        quando.add(Calendar.MINUTE, minutos);
        View v = seletor.getView();
        ((DatePicker) v.findViewById(R.id.datePickerAgendamento)).updateDate(quando.get(Calendar.YEAR), quando.get(Calendar.MONTH), quando.get(Calendar.DAY_OF_MONTH));
        TimePicker hora = v.findViewById(R.id.timePickerAgendamento);
        hora.setHour(quando.get(Calendar.HOUR_OF_DAY));
        hora.setMinute(quando.get(Calendar.MINUTE));
        v.findViewById(R.id.btnConfirmarAgendamento).performClick();
        AppTestSupport.esperar(() -> PedidoTestSupport.mensagem() != null, 2000);
    }

    /** The screen once the server's estimates are in (its request button is enabled). */
    private static EstimativasCategoriasActivity pronta(EstimativasCategoriasActivity tela) {
        assertTrue(AppTestSupport.esperar(() -> tela.findViewById(R.id.btnSolicitar).isEnabled(), 10000));
        return tela;
    }
}
