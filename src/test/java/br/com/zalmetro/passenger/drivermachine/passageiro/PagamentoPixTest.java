/*
 * Covers the two Pix payment flows on the main passenger screen against the test backend, with a
 * new passenger made in setUp and CorridaTestSupport.encerrar run in tearDown. The first test
 * requests a ride and follows the charge on screen: the amount, a countdown that must change over
 * time, copying the code to the clipboard, and the screen moving on once the app returns to the
 * foreground. The second delivers a push to the messaging service while the screen is looking for
 * a driver. It then checks that the push's message shows both in a dialog and as a system
 * notification.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.TxmFirebaseMessagingService;
import br.com.zalmetro.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.zalmetro.passenger.drivermachine.util.Util;

/** Paying the ride by Pix, automatic (a code to copy before the dispatch) or in person (a push modal). */
@RunWith(RobolectricTestRunner.class)
public class PagamentoPixTest {

    @Before
    public void setUp() {
        AppTestSupport.novaInstalacao();
        CorridaTestSupport.novoPassageiro();
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed.
        CorridaTestSupport.encerrar();
    }

    @Test
    public void anAutomaticPixRideShowsTheCodeToCopyUntilItIsPaid() {
        // The request's response carries both the Pix amount and the copy-paste code that the
        // screen is expected to show and copy.
        SolicitarTaxiObj.SolicitarTaxiJson pedido = CorridaTestSupport.pedirCorrida("I").getResponse();
        ActivityController<MainPassageiroActivity> controle = Robolectric.buildActivity(MainPassageiroActivity.class).setup();
        MainPassageiroActivity main = controle.get();
        // The expected amount goes through the app's own currency formatter, so it matches the
        // display whatever rule that formatter applies.
        assertTrue(CorridaTestSupport.mostra(main, Util.formatarMoeda(Double.parseDouble(pedido.getValorPix()), "R$"), 5000));

        TextView prazo = main.findViewById(R.id.txtTitulo);
        String antes = prazo.getText().toString();
        // A condition that is never true makes esperar run out its full 2000 ms, giving the
        // countdown time to tick.
        AppTestSupport.esperar(() -> false, 2000);
        assertTrue(antes.contains("(09:"));
        // The countdown only proves it runs if its text changes, which comparing with the earlier
        // read shows.
        assertNotEquals(antes, prazo.getText().toString());

        main.findViewById(R.id.clBtnPrimario).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold exactly the code from the request's response.
        assertEquals(pedido.getCodigoPixCopiaCola(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(CorridaTestSupport.textos(main).contains(main.getString(R.string.codigo_copiado)));

        // the passenger pays in the bank app and comes back
        controle.pause().stop();
        // Polling is switched on while the activity is stopped, between the pause/stop and the
        // restart/resume that stand for leaving for the bank app and coming back.
        CorridaTestSupport.ligarPolling();
        controle.restart().resume();
        assertTrue(CorridaTestSupport.mostra(main, "Looking for a driver", 15000));
        // The backend is read directly so that the server's status is checked, not only what the
        // screen shows.
        assertEquals("D", AppTestSupport.backend().getStatusCorrida(CorridaTestSupport.corridaId));
    }

    @Test
    public void anInPersonPixPushShowsItsNoticeOnTheMainScreen() {
        CorridaTestSupport.pedirCorrida("X");
        MainPassageiroActivity main = CorridaTestSupport.abrirPrincipal();
        assertTrue(CorridaTestSupport.mostra(main, "Looking for a driver", 5000));

        // This is the action Firebase Cloud Messaging delivers pushes with; the extras are the
        // push's data fields.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("pid", "216");
        push.putExtra("sid", CorridaTestSupport.corridaId);
        push.putExtra("message", "Pague a corrida com Pix ao motorista");
        // The service is created and started with the intent directly in Robolectric, so no real
        // push is sent.
        Dialog aviso = CorridaTestSupport.dialogo(() -> Robolectric.buildService(TxmFirebaseMessagingService.class, push).create().startCommand(0, 1));

        assertTrue(AppTestSupport.textosVisiveis(aviso.getWindow().getDecorView()).contains("Pague a corrida com Pix ao motorista"));
        NotificationManager notificacoes = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every posted notification is searched, so any one whose content text matches is enough.
        assertTrue(shadowOf(notificacoes).getAllNotifications().stream()
                .anyMatch(n -> "Pague a corrida com Pix ao motorista".equals(String.valueOf(shadowOf(n).getContentText()))));
    }
}
