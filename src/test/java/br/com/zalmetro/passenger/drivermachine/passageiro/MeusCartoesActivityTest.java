/*
 * Robolectric tests of the passenger's card screens, each starting from a fresh install with a new
 * passenger. The first test adds a card through the card form, sees it listed with its masked
 * number, and removes it again. Both the list and the stored cards end up empty. The second test
 * checks that a number that is too short is refused locally and one with a wrong check digit is
 * refused by the server. It also checks that brand detection takes only plain digits.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.CarteiraTestSupport;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.zalmetro.passenger.drivermachine.util.CreditCardUtil;

/** The passenger's in-app payment cards. */
@RunWith(RobolectricTestRunner.class)
public class MeusCartoesActivityTest {

    /**
     * Runs before each test, so the card list starts empty and the screen shows its message.
     */
    @Before
    public void setUp() {
        AppTestSupport.novaInstalacao();
        CarteiraTestSupport.novoPassageiro();
    }

    @Test
    public void aPassengerAddsACardAndRemovesIt() {
        // Keeps the controller so the list screen can be paused and resumed later.
        ActivityController<MeusCartoesActivity> controller = Robolectric.buildActivity(MeusCartoesActivity.class).setup();
        MeusCartoesActivity tela = controller.get();
        ViewGroup layCartoes = tela.findViewById(R.id.layCartoes);
        assertEquals(View.VISIBLE, tela.findViewById(R.id.txtMensagem).getVisibility());

        tela.findViewById(R.id.btnAdicionarCartao).performClick();
        // Waits up to 2000 ms for the screen that the add button starts.
        CartaoActivity cartao = (CartaoActivity) AppTestSupport.proximaTela(2000);
        preencher(cartao, "4111 1111 1111 1111");
        cartao.findViewById(R.id.btnSalvarCartao).performClick();
        // the card is sent behind a dialog that stays up until the answer, so it is not saved twice
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppTestSupport.esperar(() -> "Cartão cadastrado com sucesso.".equals(CarteiraTestSupport.mensagemDoDialogo()), 10000));
        CarteiraTestSupport.confirmarDialogo();
        assertTrue(cartao.isFinishing());

        // Pausing and resuming the list makes it show the card saved by the form; before that, no
        // count is checked.
        controller.pause().resume();
        assertEquals(1, layCartoes.getChildCount());
        assertEquals("Visa **** **** **** 1111", ((TextView) layCartoes.getChildAt(0).findViewById(R.id.txtBandeiraCartao)).getText().toString());

        // The trash icon asks for confirmation first; confirming it sends the removal.
        layCartoes.getChildAt(0).findViewById(R.id.layLixeiraCartao).performClick();
        CarteiraTestSupport.confirmarDialogo();
        assertTrue(AppTestSupport.esperar(() -> "Cartão removido com sucesso.".equals(CarteiraTestSupport.mensagemDoDialogo()), 10000));
        assertEquals(0, layCartoes.getChildCount());
        assertEquals(0, ClienteCartoesObj.getInstance(tela).getCartoes().length);
    }

    @Test
    public void invalidCardNumbersAreRefused() {
        CartaoActivity tela = Robolectric.buildActivity(CartaoActivity.class).setup().get();
        preencher(tela, "4111 1111 1111");
        // The local check answers at once, so the message is asserted without waiting. It ends
        // with a period.
        tela.findViewById(R.id.btnSalvarCartao).performClick();
        assertEquals("Número do cartão inválido.", CarteiraTestSupport.mensagemDoDialogo());
        CarteiraTestSupport.confirmarDialogo();

        // long enough, but the check digit is wrong: the server refuses it
        preencher(tela, "4111 1111 1111 1112");
        tela.findViewById(R.id.btnSalvarCartao).performClick();
        // The server's message has no final period, which tells it apart from the local one.
        assertTrue(AppTestSupport.esperar(() -> "Número do cartão inválido".equals(CarteiraTestSupport.mensagemDoDialogo()), 10000));
        assertEquals(0, ClienteCartoesObj.getInstance(tela).getCartoes().length);

        // getBandeira finds no brand for 15 digits, for a number with spaces, or for an unknown
        // leading digit.
        assertEquals("Visa", CreditCardUtil.getBandeira("4111111111111111"));
        assertEquals("", CreditCardUtil.getBandeira("411111111111111"));
        assertEquals("", CreditCardUtil.getBandeira("4111 1111 1111 1111"));
        assertEquals("", CreditCardUtil.getBandeira("9111111111111111"));
    }

    /**
     * Overwrites all four fields, so a second call replaces the number typed before.
     */
    private static void preencher(CartaoActivity tela, String numero) {
        ((EditText) tela.findViewById(R.id.edtNomeCartao)).setText("PASSAGEIRO TESTE");
        ((EditText) tela.findViewById(R.id.edtNumeroCartao)).setText(numero);
        ((EditText) tela.findViewById(R.id.edtValidadeCartao)).setText("1230");
        ((EditText) tela.findViewById(R.id.edtCvvCartao)).setText("123");
    }
}
