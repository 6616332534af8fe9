/*
 * Drives the lost-objects report flow with Robolectric, starting from the help screen. setUp
 * starts from a fresh install with one finished ride, opens the report screen, picks that ride and
 * checks that the form step is what shows. The tests share the objetos field, and mostraSo is
 * their common check that, among six step and message containers, exactly the given ones are
 * shown. One test sends a description, follows the success sheet back to the reports list, then
 * reopens the flow and picks the ride again to see it flagged as already reported. The other
 * checks that a blank description keeps sending disabled.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.R;

@RunWith(RobolectricTestRunner.class)
public class ObjetosPerdidosTest {

    /**
     * Each call to abrirObjetosPerdidos points this at the newest screen, so views looked up
     * before a reopen belong to the old instance.
     */
    private ObjetosPerdidosActivity objetos;

    @Before
    public void setUp() {
        AppTestSupport.novaInstalacao();
        HistoricoTestSupport.corridaFinalizada();
        abrirObjetosPerdidos();
        escolherCorrida();
        // Picking the ride moves the flow straight to the form, so every test begins on the form.
        mostraSo(R.id.clFormulario);
    }

    /** Help > Lost objects loads what was already reported and the finished rides, then opens the report */
    private void abrirObjetosPerdidos() {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and respond to clicks.
        AjudaActivity ajuda = Robolectric.buildActivity(AjudaActivity.class).setup().get();
        ajuda.findViewById(R.id.clObjetosPerdidos).performClick();
        // The cast fails the test with a ClassCastException if the next screen is not the
        // lost-objects activity.
        objetos = (ObjetosPerdidosActivity) AppTestSupport.proximaTela(10000);
    }

    /** On the rides step, picks the finished ride. */
    private void escolherCorrida() {
        RecyclerView corridas = objetos.findViewById(R.id.recyclerCorridas);
        // Waits up to 5 s for exactly one laid-out row, the ride made in setUp; any other ride in
        // the history would fail this.
        assertTrue(AppTestSupport.esperar(() -> corridas.getChildCount() == 1, 5000));
        mostraSo(R.id.clSelecionarCorrida);
        corridas.getChildAt(0).performClick();
        // Idling the main looper runs the work the click posted, such as the step change, before
        // the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Of the steps and their messages, the screen shows these and none of the others. */
    private void mostraSo(int... ids) {
        // Only these containers are checked; one missing from this array is never asserted on.
        int[] todas = {R.id.clSelecionarCorrida, R.id.clNenhumaCorrida, R.id.clFormulario, R.id.clObjetosPerdidos,
                R.id.clObjetoJaRegistrado, R.id.clLimiteDiarioAlcancado};
        for (int id : todas) {
            // The resource entry name is the failure message, so a failure names the container
            // that was wrong. isShown also needs every ancestor visible, so a container inside a
            // hidden step counts as hidden.
            assertEquals(objetos.getResources().getResourceEntryName(id), java.util.Arrays.stream(ids).anyMatch(x -> x == id),
                    objetos.findViewById(id).isShown());
        }
    }

    @Test
    public void aLostObjectIsReportedForTheRide() {
        Button enviar = objetos.findViewById(R.id.btnEnviar);
        ((EditText) objetos.findViewById(R.id.edtDescricao)).setText("Guarda-chuva preto");
        // A non-blank description alone enables sending; the phone field is never touched in this
        // test.
        assertTrue(enviar.isEnabled());
        enviar.performClick();

        // The latest dialog is polled until it has the bottom-sheet title, so any other dialog
        // shown in between does not end the wait.
        assertTrue(AppTestSupport.esperar(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtBottomSheetTitle) != null, 10000));
        Dialog sucesso = ShadowDialog.getLatestDialog();
        assertEquals(objetos.getString(R.string.formulario_enviado_sucesso),
                AppTestSupport.textosVisiveis(sucesso.findViewById(R.id.txtBottomSheetTitle)));
        sucesso.findViewById(R.id.btnAcaoPositiva).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        mostraSo(R.id.clObjetosPerdidos);
        assertTrue(AppTestSupport.textosVisiveis(objetos.findViewById(R.id.recyclerObjetosPerdidos)).contains("Guarda-chuva preto"));

        // opened again: the reports, then the rides; the ride already reported shows its report and says so
        abrirObjetosPerdidos();
        mostraSo(R.id.clObjetosPerdidos);
        // With a report on record, the flow opens on the reports list, and this button leads back
        // to the rides step.
        objetos.findViewById(R.id.btnInformarObjetoPerdido).performClick();
        escolherCorrida();
        mostraSo(R.id.clObjetosPerdidos, R.id.clObjetoJaRegistrado);
    }

    @Test
    public void anEmptyDescriptionIsRejected() {
        Button enviar = objetos.findViewById(R.id.btnEnviar);
        EditText descricao = objetos.findViewById(R.id.edtDescricao);
        // Sending starts disabled because the description is empty.
        assertFalse(enviar.isEnabled());

        descricao.requestFocus();
        descricao.setText("   ");
        // Moving focus to another field makes the description lose focus, and the whitespace-only
        // text is then rejected as if it were empty.
        objetos.findViewById(R.id.edtTelefone).requestFocus();
        assertFalse(enviar.isEnabled());
        assertEquals(View.VISIBLE, objetos.findViewById(R.id.txtErroDescricao).getVisibility());
    }
}
