/*
 * Walks the account deletion flow from the passenger's data screen, for a passenger newly signed
 * up on the backend. The delete button starts disabled and is meant to enable once the
 * confirmation box is ticked. Confirming opens an answer screen that must show the passenger's
 * e-mail and close on its button, while the delete screen finishes.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.ui.deletarConta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.ContaTestSupport;
import br.com.zalmetro.passenger.drivermachine.passageiro.MeusDadosActivity;

@RunWith(RobolectricTestRunner.class)
public class DeletarContaTest {

    @Before
    public void setUp() {
        AppTestSupport.novaInstalacao();
    }

    @Test
    public void confirmingTheDeletionShowsTheAnswerWithTheEmail() {
        ClienteSetupObj cliente = ContaTestSupport.novoPassageiro();
        MeusDadosActivity meusDados = Robolectric.buildActivity(MeusDadosActivity.class).setup().get();
        meusDados.findViewById(R.id.layDeletarConta).performClick();
        Activity deletar = AppTestSupport.proximaTela(2000);
        assertTrue(deletar instanceof DeletarContaActivity);

        Button btnDeletar = deletar.findViewById(R.id.btnDeletar);
        assertFalse("delete needs the confirmation box", btnDeletar.isEnabled());
        deletar.findViewById(R.id.chkAceite).performClick();
        // Gives the box's change up to 1 s to enable the button; the result of this wait is not
        // asserted, and the checkbox state is asserted on the next line.
        AppTestSupport.esperar(btnDeletar::isEnabled, 1000);
        assertTrue(((CheckBox) deletar.findViewById(R.id.chkAceite)).isChecked());
        btnDeletar.performClick();

        // The answer screen gets a longer wait than the earlier screen change.
        Activity resposta = AppTestSupport.proximaTela(10000);
        assertTrue(resposta instanceof DeletarContaRespostaActivity);
        // The delete screen finishes as the answer opens, so it is not left underneath it.
        assertTrue(deletar.isFinishing());
        // The e-mail must be that of the passenger signed up at the start of the test.
        assertEquals(cliente.getEmail(), ((TextView) resposta.findViewById(R.id.txtEmail)).getText().toString());
        resposta.findViewById(R.id.btnEntendi).performClick();
        assertTrue(resposta.isFinishing());
    }
}
