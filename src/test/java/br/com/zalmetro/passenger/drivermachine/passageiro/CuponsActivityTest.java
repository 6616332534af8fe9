/*
 * Drives the coupon screen in Robolectric after a reset and a wallet login. setUp opens
 * CuponsActivity and waits until its list holds three rows, and both tests then read and click
 * those rows by position. The first test redeems a code, applies a coupon, and checks that the
 * choice lands in the stored payment setup and that the screen closes. The second feeds three bad
 * codes and reads the error each one leaves under the field, through the resgatar and texto
 * helpers.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.CarteiraTestSupport;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;

/** The coupon wall, redeeming a code and using a coupon. */
@RunWith(RobolectricTestRunner.class)
public class CuponsActivityTest {

    /**
     * Built fresh in each setUp; lista is bound to this activity's RecyclerView for the rest of
     * the test.
     */
    private CuponsActivity tela;
    private RecyclerView lista;

    @Before
    public void setUp() {
        AppTestSupport.novaInstalacao();
        CarteiraTestSupport.entrar("maria.silva@mail.example", "senha123");
        tela = Robolectric.buildActivity(CuponsActivity.class).setup().get();
        lista = tela.findViewById(R.id.recyclerCupons);
        // Rows arrive asynchronously. Asserting on exactly three children fixes the positions the
        // test reads (index 1 is DESCONTO5, index 2 is VERAO2020), so a short or slow load fails
        // here rather than as an index error later.
        assertTrue(AppTestSupport.esperar(() -> lista.getChildCount() == 3, 10000));
    }

    @Test
    public void aPassengerRedeemsACouponAndUsesIt() {
        View desconto5 = lista.getChildAt(1);
        assertEquals("DESCONTO5", texto(desconto5, R.id.txtCodigoCupom));
        assertEquals("Válido até 31/12/2099", texto(desconto5, R.id.txtValidade));
        assertEquals("Aplicar", texto(desconto5, R.id.txtAplicar));
        View expirado = lista.getChildAt(2);
        assertEquals("VERAO2020", texto(expirado, R.id.txtCodigoCupom));
        // An expired coupon gets no apply control at all: the whole clAplicar area is GONE.
        assertEquals(View.GONE, expirado.findViewById(R.id.clAplicar).getVisibility());

        // This opens the entry form; the code typed in lower case is still accepted, since the
        // form returns to the list with no error.
        tela.findViewById(R.id.clAdicionarCupom).performClick();
        ((EditText) tela.findViewById(R.id.edtCupom)).setText("desconto5");
        tela.findViewById(R.id.btnAdicionarCupom).performClick();
        // Success shows up as the list panel being shown again.
        assertTrue(AppTestSupport.esperar(() -> tela.findViewById(R.id.clListaCupons).isShown(), 10000));
        assertEquals(View.GONE, tela.findViewById(R.id.txtError).getVisibility());

        // The list reloads after redeeming, so this waits for three rows again before clicking by
        // position.
        AppTestSupport.esperar(() -> lista.getChildCount() == 3, 10000);
        lista.getChildAt(1).findViewById(R.id.clAplicar).performClick();
        // Applying stores the coupon in FormaPagamentoSetupObj, read back with carregar, and
        // finishes the screen.
        assertEquals("DESCONTO5", FormaPagamentoSetupObj.carregar(tela).getCupom().getCodigo());
        assertTrue(tela.isFinishing());
    }

    @Test
    public void invalidCouponCodesAreRefused() {
        tela.findViewById(R.id.clAdicionarCupom).performClick();
        // The same form is reused on each call, so each code overwrites the last; the messages
        // cover an empty, an unknown and an expired code.
        assertEquals("Este campo não pode ficar vazio", resgatar(""));
        assertEquals("Cupom inválido", resgatar("NAOEXISTE"));
        assertEquals("Este cupom expirou", resgatar("VERAO2020"));
        assertTrue(tela.findViewById(R.id.clTelaInserirCupom).isShown());
    }

    /** Types a code, presses "add" and answers the error shown under the field. */
    private String resgatar(String codigo) {
        ((EditText) tela.findViewById(R.id.edtCupom)).setText(codigo);
        tela.findViewById(R.id.btnAdicionarCupom).performClick();
        TextView erro = tela.findViewById(R.id.txtError);
        // An accepted code would leave txtError hidden, so this wait times out after 10000 ms and
        // the assertion fails.
        assertTrue(AppTestSupport.esperar(erro::isShown, 10000));
        return erro.getText().toString();
    }

    /**
     * Casts the found view to TextView, so the id must name a text view inside the row.
     */
    private static String texto(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
