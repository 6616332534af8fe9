/*
 * Drives one scheduled ride from start to finish under Robolectric. It picks tomorrow at 10:30
 * through the date dialog and then the time dialog, confirms the ride, opens the scheduled rides
 * list and cancels the single row there. It then opens the list a second time to see that it stays
 * empty. The expected date string is built once from one Calendar and reused in the on-screen
 * label, the confirmation message and the cancel question, so all three must match that
 * day/month/year format and the fixed time.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.R;

/** Schedule a ride from ChamarTaxi's "Agendar" row, see it in the scheduled rides list and cancel it there. */
@RunWith(RobolectricTestRunner.class)
public class ListaCorridasAgendadasTest {

    /**
     * Application context, used only to resolve the string resources that the expected messages
     * are built from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTestSupport.novaInstalacao();
        PedidoTestSupport.localizacao();
    }

    @Test
    public void aScheduledRideIsListedAndCanBeCancelled() {
        PedidoTestSupport.novoPassageiro();
        PedidoTestSupport.enderecos();
        ChamarTaxiActivity chamar = PedidoTestSupport.abrirChamarTaxi().get();

        // tomorrow at 10:30, through the date and then the time dialog
        Calendar amanha = Calendar.getInstance();
        // Adding one day lets Calendar roll the month and year over, so the last day of a month
        // becomes the first of the next; the later format call reads this same Calendar.
        amanha.add(Calendar.DAY_OF_MONTH, 1);
        chamar.findViewById(R.id.layAgendamento).performClick();
        DatePickerDialog data = (DatePickerDialog) PedidoTestSupport.dialogo();
        // DatePickerDialog takes a zero-based month, as Calendar.MONTH gives, so the value is
        // passed through unchanged.
        data.updateDate(amanha.get(Calendar.YEAR), amanha.get(Calendar.MONTH), amanha.get(Calendar.DAY_OF_MONTH));
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time dialog only appears after the date is accepted, so the test waits for it before
        // the cast.
        AppTestSupport.esperar(() -> PedidoTestSupport.dialogo() instanceof TimePickerDialog, 2000);
        TimePickerDialog hora = (TimePickerDialog) PedidoTestSupport.dialogo();
        hora.updateTime(10, 30);
        hora.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A null dialog means both pickers are closed before the label is read.
        AppTestSupport.esperar(() -> PedidoTestSupport.dialogo() == null, 2000);
        // %1$ reuses the one Calendar argument three times; day and month come out zero-padded to
        // two digits and the year in four, and the fixed time is appended.
        String quando = String.format("%1$td/%1$tm/%1$tY 10:30", amanha);
        assertEquals(quando, ((TextView) chamar.findViewById(R.id.txtCorridaAgendada)).getText().toString());

        PedidoTestSupport.confirmarCorrida(chamar);
        AppTestSupport.esperar(() -> PedidoTestSupport.mensagem() != null, 10000);
        // The confirmation message puts a line break before the date text.
        assertEquals(app.getString(R.string.agendamentoConfirmado, "\n" + quando), PedidoTestSupport.mensagem());
        PedidoTestSupport.ok();
        assertTrue(AppTestSupport.proximaTela(3000) instanceof MainPassageiroActivity);

        // A new list activity is built directly instead of navigated to; its rows arrive
        // asynchronously, hence the wait for exactly one child.
        ListaCorridasAgendadasActivity lista = Robolectric.buildActivity(ListaCorridasAgendadasActivity.class).setup().get();
        ViewGroup agendamentos = lista.findViewById(R.id.layAgendamentos);
        assertTrue(AppTestSupport.esperar(() -> agendamentos.getChildCount() == 1, 10000));
        String linha = AppTestSupport.textosVisiveis(agendamentos);
        // The visible text is passed as the assertion message, so a failure shows what the row did
        // show; the price uses a dot as its decimal separator.
        assertTrue(linha, linha.contains("Avenida Atlântica, 1702") && linha.contains("Praça Senador Salgado Filho") && linha.contains("R$ 23.67"));

        agendamentos.getChildAt(0).findViewById(R.id.txtCancelar).performClick();
        String pergunta = AppTestSupport.textosVisiveis(PedidoTestSupport.dialogo().getWindow().getDecorView());
        // The question must begin with the fixed prompt, a blank line, the origin line and then
        // the scheduled date.
        assertTrue(pergunta, pergunta.startsWith(app.getString(R.string.confirmarCancelamentoAgendamento) + "\n\nAvenida Atlântica, 1702\n" + quando));
        PedidoTestSupport.ok();
        // After cancelling, the row is hidden rather than removed, so the check is on its
        // visibility, and the empty-list message must show.
        assertTrue(AppTestSupport.esperar(() -> agendamentos.getChildAt(0).getVisibility() == View.GONE, 10000));
        assertEquals(View.VISIBLE, lista.findViewById(R.id.txtMensagem).getVisibility());

        // the server no longer has it
        ListaCorridasAgendadasActivity novamente = Robolectric.buildActivity(ListaCorridasAgendadasActivity.class).setup().get();
        // A second activity loads the list again; the empty message together with zero rows shows
        // that the cancellation was kept.
        assertTrue(AppTestSupport.esperar(() -> novamente.findViewById(R.id.txtMensagem).getVisibility() == View.VISIBLE, 10000));
        assertEquals(0, ((ViewGroup) novamente.findViewById(R.id.layAgendamentos)).getChildCount());
    }
}
