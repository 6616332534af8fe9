/*
 * Builds MainPassageiroActivity over a ride that CorridaTestSupport requested, in status "D", for
 * a new passenger; tearDown ends the ride. The first test turns polling on and waits for each
 * status change to show on the screen. Because Robolectric only records started activities, that
 * test then plays the rating screen by hand and returns its result to the main screen. The second
 * test delivers a push through TxmFirebaseMessagingService and follows the chat offer it raises.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.TxmFirebaseMessagingService;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;

/** The main screen follows the current ride, by the polling service and by push. */
@RunWith(RobolectricTestRunner.class)
public class CorridaAtualTest {

    @Before
    public void setUp() {
        AppTestSupport.novaInstalacao();
        CorridaTestSupport.novoPassageiro();
    }

    @After
    public void tearDown() {
        CorridaTestSupport.encerrar();
    }

    @Test
    public void theMainScreenFollowsTheRideFromDispatchToTheRating() {
        CorridaTestSupport.pedirCorrida("D");
        // Here status changes reach the screen through polling, so the waits below run up to 30
        // and 40 s.
        CorridaTestSupport.ligarPolling();
        ActivityController<MainPassageiroActivity> controle = Robolectric.buildActivity(MainPassageiroActivity.class).setup();
        MainPassageiroActivity main = controle.get();
        View cancelar = main.findViewById(R.id.layCancelamentoButton);

        assertTrue(CorridaTestSupport.mostra(main, "Looking for a driver", 3000));
        assertEquals(View.VISIBLE, cancelar.getVisibility());

        // At status "A" the driver's name shows, and the cancel button goes away within a second.
        assertTrue(AppTestSupport.esperar(() -> "A".equals(CorridaTestSupport.status()), 30000));
        assertTrue(CorridaTestSupport.mostra(main, "Carlos", 3000));
        assertTrue(AppTestSupport.esperar(() -> cancelar.getVisibility() == View.GONE, 1000));

        assertTrue(CorridaTestSupport.mostra(main, "Have a nice trip!", 40000));

        Intent[] avaliacao = new Intent[1];
        // Takes started intents off the queue until one for the rating screen appears. The array
        // lets the lambda hand that intent out.
        assertTrue(AppTestSupport.esperar(() -> (avaliacao[0] = shadowOf(main).getNextStartedActivity()) != null
                && avaliacao[0].getComponent() != null
                && avaliacao[0].getComponent().getClassName().equals(AvaliarTaxistaActivity.class.getName()), 30000));
        // By then the server has the ride at "F", and the app's stored status is cleared.
        assertEquals("F", AppTestSupport.backend().getStatusCorrida(CorridaTestSupport.corridaId));
        assertNull(CorridaTestSupport.status());

        // the passenger rates the driver on the screen that covers the main one, whose result goes back to it
        controle.pause().stop();
        AvaliarTaxistaActivity avaliar = Robolectric.buildActivity(AvaliarTaxistaActivity.class, avaliacao[0]).setup().get();
        TextView txtNome = avaliar.findViewById(R.id.txtNome);
        assertTrue(AppTestSupport.esperar(() -> txtNome.getText().length() > 0, 10000));
        avaliar.findViewById(R.id.btnEnviar).performClick();
        assertTrue(AppTestSupport.esperar(avaliar::isFinishing, 10000));
        controle.start();
        // Delivers the rating screen's result code and intent as the answer to the request that
        // opened it.
        shadowOf(main).receiveResult(avaliacao[0], shadowOf(avaliar).getResultCode(), shadowOf(avaliar).getResultIntent());
        controle.resume();

        // the main screen rests: the NPS question comes, the rating doesn't open again and the bell opens the notification centre
        assertTrue(CorridaTestSupport.mostra(main, main.getString(R.string.nps_convite), 10000));
        // Five seconds for the post-ride checks to run. Every intent started in that time is then
        // drained, and none may reopen the rating.
        AppTestSupport.esperar(() -> false, 5000);
        for (Intent aberta; (aberta = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(AvaliarTaxistaActivity.class.getName(), aberta.getComponent() == null ? null : aberta.getComponent().getClassName());
        }
        // "add a photo" comes with the checks: the passenger puts it off
        for (Dialog aberto : ShadowDialog.getShownDialogs()) {
            if (aberto.isShowing() && aberto.findViewById(R.id.btnDismiss) != null) {
                aberto.findViewById(R.id.btnDismiss).performClick();
            }
        }
        main.findViewById(R.id.layHeaderBtnDireito).performClick();
        assertEquals(CentralNotificacoesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewMessagePushDuringTheRideOffersTheChat() {
        CorridaTestSupport.pedirCorrida("D");
        // The ride is moved to "A" directly, with no polling in this test.
        CorridaTestSupport.avancarAte("A", null);
        MainPassageiroActivity main = CorridaTestSupport.abrirPrincipal();
        assertTrue(CorridaTestSupport.mostra(main, "Carlos", 5000));
        AppTestSupport.esperar(() -> false, 2000);

        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("pid", "211");
        push.putExtra("sid", CorridaTestSupport.corridaId);
        // sid carries the current ride's id; pid and nl are given fixed values.
        push.putExtra("nl", "1");
        // The service is created and started directly. dialogo returns the dialog that shows as a
        // result.
        Dialog aviso = CorridaTestSupport.dialogo(() -> Robolectric.buildService(TxmFirebaseMessagingService.class, push).create().startCommand(0, 1));
        assertTrue(AppTestSupport.textosVisiveis(aviso.getWindow().getDecorView()).contains(main.getString(R.string.conversaNovaMensagem)));
        // The push must raise the unread count stored with the ride to 1.
        assertEquals(1, SolicitacaoSetupObj.carregar(RuntimeEnvironment.getApplication()).getNaoLidas());
        ((AlertDialog) aviso).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.esperar(() -> false, 300);
        assertEquals(MensagensActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
