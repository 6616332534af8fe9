/*
 * Each test begins from a reset app and a new passenger, whose client id keys what the Backend
 * records. The first opens the NPS comment screen directly with score 9, sends a padded comment
 * and checks both the result the screen returns and the answer the Backend stored. The second
 * feeds MainPassageiroActivity's onActivityResult, with request code 2, the result intents of the
 * invitation's buttons. It checks the recorded action and whether a store page was started.
 */
package br.com.zalmetro.passenger.drivermachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.MainPassageiroActivity;

/** The NPS comment screen and the store review invitation, as the main screen opens them. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Kept from setUp so the Backend's records can be looked up by this passenger's client id.
     */
    private ClienteSetupObj cliente;

    @Before
    public void setUp() {
        AppTestSupport.novaInstalacao();
        cliente = CarteiraTestSupport.novoPassageiro();
    }

    @Test
    public void theNpsScoreIsSentWithItsComment() {
        // the main screen's 0-10 keypad opens the comment screen with the chosen score
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NPSReviewModalActivity.class);
        intent.putExtra(NPSReviewModalActivity.NPS_DIGITO_SELECIONADO, 9);
        NPSReviewModalActivity tela = Robolectric.buildActivity(NPSReviewModalActivity.class, intent).setup().get();
        assertEquals("Sua nota: 9", ((TextView) tela.findViewById(R.id.txtNPSNotaSelecionada)).getText().toString());

        ((EditText) tela.findViewById(R.id.edtNPSComentario)).setText(" Motorista muito educado ");
        tela.findViewById(R.id.btnReviewModalColorido).performClick();
        // Sending happens in the background; the screen finishing is the sign that it is done.
        assertTrue(AppTestSupport.esperar(tela::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertTrue(shadowOf(tela).getResultIntent().getBooleanExtra(ReviewModalFullScreenActivity.DEVE_FECHAR_POPUP_MODAL, false));

        Map<String, Object> resposta = AppTestSupport.backend().getRespostaNps(cliente.getClienteID());
        assertEquals(9, resposta.get("nota"));
        // Stored trimmed, without the spaces typed around the comment.
        assertEquals("Motorista muito educado", resposta.get("justificativa"));
        assertEquals(false, resposta.get("negado"));
    }

    @Test
    public void theStoreReviewChoiceIsRecordedAndOnlyAvaliarOpensTheStore() {
        MainPassageiroActivity main = Robolectric.buildActivity(MainPassageiroActivity.class).setup().get();
        // Drops the screens the main screen started while being set up, so later checks see only
        // what the results start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // "ask me later": recorded, no store
        shadowOf(main).callOnActivityResult(2, Activity.RESULT_OK, escolher(R.id.btnReviewModalTransparente));
        // Polls because the choice reaches the Backend through a request, not at once.
        assertTrue(AppTestSupport.esperar(() -> "PERGUNTAR_DEPOIS".equals(AppTestSupport.backend().getAcaoAppReview(cliente.getClienteID())), 10000));
        // Null: asking later starts no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // "I want to help": recorded, then the store opens on the app's page
        shadowOf(main).callOnActivityResult(2, Activity.RESULT_OK, escolher(R.id.btnReviewModalColorido));
        assertTrue(AppTestSupport.esperar(() -> "AVALIAR".equals(AppTestSupport.backend().getAcaoAppReview(cliente.getClienteID())), 10000));
        Intent[] loja = new Intent[1];
        // The store intent may come only after the choice is recorded, so this polls for it too.
        assertTrue(AppTestSupport.esperar(() -> (loja[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
        // The store address is built from the app's own package name.
        assertEquals("market://details?id=" + main.getPackageName(), loja[0].getDataString());
    }

    /** Opens the invitation as the main screen's popup does, presses a button and answers the result it returns. */
    private static Intent escolher(int botao) {
        InAppReviewModalActivity convite = Robolectric.buildActivity(InAppReviewModalActivity.class).setup().get();
        convite.findViewById(botao).performClick();
        // Finishing right after the click shows that the button set a result and closed the
        // invitation.
        assertTrue(convite.isFinishing());
        return shadowOf(convite).getResultIntent();
    }
}
