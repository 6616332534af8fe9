/*
 * Drives the passenger sign-up screens under Robolectric, starting from a new install each time.
 * Two tests begin on the login screen and pass through the city choice. They then follow the
 * startActivityForResult requests that LoginTestSupport captures: each requested screen is opened
 * and its result handed back to the screen that asked for it. The third test builds the sign-up
 * screen directly to check its validation. The private helpers fill fields, read TextInputLayout
 * errors, pick a gender in the bottom sheet and make phone numbers that are unlikely to be taken.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Random;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.LoginActivity;
import br.com.zalmetro.passenger.drivermachine.LoginTestSupport;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;

@RunWith(RobolectricTestRunner.class)
public class CadastroTest {

    /**
     * The brand configuration id that the first test expects ClienteSetupObj to hold once Niterói
     * is picked in the city list.
     */
    private static final int NITEROI = 3303302;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test starts from a new install, so no session or stored setup from an earlier test
        // carries over.
        AppTestSupport.novaInstalacao();
    }

    /** Login screen: an e-mail/phone nobody has, or Facebook, leads to the location question and the city list. */
    private static void escolherCidade(LoginActivity login, String cidade) {
        View telaCheia = login.findViewById(R.id.containerTelaCheia);
        // Waits up to 10 s for the full-screen question to be both built and visible. Declining it
        // with btnNegar leads on to the city list.
        assertTrue(AppTestSupport.esperar(() -> telaCheia.findViewById(R.id.btnNegar) != null && telaCheia.isShown(), 10000));
        telaCheia.findViewById(R.id.btnNegar).performClick();
        RecyclerView lista = telaCheia.findViewById(R.id.recyclerCidades);
        // The list must settle on exactly three rows within 3 s. Any other count fails here,
        // before a row is clicked.
        assertTrue(AppTestSupport.esperar(() -> lista.getChildCount() == 3, 3000));
        for (int i = 0; i < lista.getChildCount(); i++) {
            // Every row whose visible text starts with the city name is clicked, not only the
            // first. A prefix shared by two cities would therefore click both.
            if (AppTestSupport.textosVisiveis(lista.getChildAt(i)).startsWith(cidade)) {
                lista.getChildAt(i).performClick();
            }
        }
        // Continue confirms the city. Callers then expect the login screen to have asked for
        // CadastroActivity.
        telaCheia.findViewById(R.id.btnContinuar).performClick();
    }

    private static void escrever(Activity tela, int campo, String texto) {
        ((EditText) tela.findViewById(campo)).setText(texto);
    }

    private static CharSequence erro(Activity tela, int campo) {
        // The id must be that of the TextInputLayout, not of the EditText inside it.
        return ((TextInputLayout) tela.findViewById(campo)).getError();
    }

    private static String novoTelefone() {
        Random r = new Random();
        // Random digits keep the number unlikely to be taken already. For example, draws of 42 and
        // 7 give "(31) 90042-0007".
        return String.format("(31) 9%04d-%04d", r.nextInt(10000), r.nextInt(10000));
    }

    private static void escolherGenero(CadastroActivity cadastro) {
        cadastro.findViewById(R.id.edtGenero).performClick();
        // A condition that never holds, used only to let 300 ms pass so the sheet's fragment is
        // attached before the fragment list is read.
        AppTestSupport.esperar(() -> false, 300);
        // Picks the female option and confirms it in each SelecaoGeneroBottomSheet found. If none
        // is attached, nothing is picked.
        for (Fragment f : cadastro.getSupportFragmentManager().getFragments()) {
            if (f instanceof SelecaoGeneroBottomSheet) {
                f.getView().findViewById(R.id.layOpcaoFeminino).performClick();
                f.getView().findViewById(R.id.btnConfirmar).performClick();
            }
        }
        // Lets the sheet close and the choice reach the gender field.
        AppTestSupport.esperar(() -> false, 300);
    }

    @Test
    public void aNewPassengerChoosesACitySignsUpAndLogsIn() {
        // System.nanoTime makes the e-mail one no account has, which is the path that leads to the
        // location question.
        String email = "cadastro." + System.nanoTime() + "@mail.example";
        LoginActivity login = LoginTestSupport.abrirLogin();
        // The third argument differs between the two calls in this test: btnNegar here, for an
        // unknown e-mail, and edtSenha later, once the account exists.
        LoginTestSupport.informarLogin(login, email, R.id.btnNegar);
        escolherCidade(login, "Niterói");

        ShadowActivity.IntentForResult pedidoCadastro = LoginTestSupport.pedido(login, CadastroActivity.class);
        // The login screen passes the typed e-mail on, and the sign-up screen must show it in
        // edtEmail.
        assertEquals(email, pedidoCadastro.intent.getStringExtra(CadastroActivity.INTENT_AUTO_PREENCHER_EMAIL));
        CadastroActivity cadastro = (CadastroActivity) LoginTestSupport.abrir(login, pedidoCadastro);
        assertEquals(email, ((EditText) cadastro.findViewById(R.id.edtEmail)).getText().toString());
        escrever(cadastro, R.id.edtNome, "Beatriz Nunes");
        escrever(cadastro, R.id.edtTelefone, novoTelefone());
        escolherGenero(cadastro);
        escrever(cadastro, R.id.edtSenha, "minhaSenha9");
        escrever(cadastro, R.id.edtConfirmarSenha, "minhaSenha9");
        // With every field filled and the passwords matching, Cadastrar asks for the photo screen
        // next instead of finishing.
        cadastro.findViewById(R.id.btnCadastrar).performClick();

        // the photo step: go on without a photo
        ShadowActivity.IntentForResult pedidoFoto = LoginTestSupport.pedido(cadastro, AdicionarFotoPassageiroActivity.class);
        Activity foto = LoginTestSupport.abrir(cadastro, pedidoFoto);
        assertTrue(foto instanceof AdicionarFotoPassageiroActivity);
        foto.findViewById(R.id.btnContinuarSemFoto).performClick();
        // Handing each step's result back to cadastro with devolver is what moves the flow on to
        // the next request.
        LoginTestSupport.devolver(cadastro, pedidoFoto, foto);

        // the terms: both boxes, then accept
        ShadowActivity.IntentForResult pedidoTermos = LoginTestSupport.pedido(cadastro, TermosDeUsoActivity.class);
        Activity termos = LoginTestSupport.abrir(cadastro, pedidoTermos);
        assertTrue(termos instanceof TermosDeUsoActivity);
        // Both boxes are ticked before Aceitar. The final check that getAceite_pendente is false
        // relies on this acceptance.
        termos.findViewById(R.id.txtAceitoTermos).performClick();
        termos.findViewById(R.id.txtAceitoCompartilhamento).performClick();
        termos.findViewById(R.id.btnAceitar).performClick();
        LoginTestSupport.devolver(cadastro, pedidoTermos, termos);

        // Sign-up is complete only when cadastro finishes. At that point the stored setup must
        // carry the Niterói id chosen on the login screen.
        assertTrue(AppTestSupport.esperar(cadastro::isFinishing, 10000));
        ClienteSetupObj cliente = ClienteSetupObj.carregar(ctx);
        assertEquals(String.valueOf(NITEROI), cliente.getBandeiraConfiguracaoId());
        // Returns the sign-up result to the login screen, which then serves the new account's
        // login.
        LoginTestSupport.devolver(login, pedidoCadastro, cadastro);

        // back on the login, the new passenger enters with the new password
        LoginTestSupport.informarLogin(login, email, R.id.edtSenha);
        escrever(login, R.id.edtSenha, "minhaSenha9");
        login.findViewById(R.id.btnLogin).performClick();
        Intent main = LoginTestSupport.proximaIntent(10000);
        assertEquals(MainPassageiroActivity.class.getName(), main.getComponent().getClassName());
        // The name typed at sign-up, and the accepted terms, must both be in the setup stored
        // after logging in.
        assertEquals("Beatriz Nunes", ClienteSetupObj.carregar(ctx).getNome());
        assertFalse(ClienteSetupObj.carregar(ctx).getAceite_pendente());
    }

    @Test
    public void aNewFacebookUserSignsUpWithoutAPassword() {
        LoginActivity login = LoginTestSupport.abrirLogin();
        login.findViewById(R.id.clFacebook).performClick();
        escolherCidade(login, "Rio de Janeiro");

        ShadowActivity.IntentForResult pedidoCadastro = LoginTestSupport.pedido(login, CadastroActivity.class);
        // The request carries a Facebook access token. With it, the sign-up screen hides both
        // password fields.
        assertNotNull(pedidoCadastro.intent.getStringExtra(CadastroActivity.FACEBOOK_ACCESS_TOKEN));
        Activity cadastro = LoginTestSupport.abrir(login, pedidoCadastro);
        assertEquals(View.GONE, cadastro.findViewById(R.id.txtFieldSenha).getVisibility());
        assertEquals(View.GONE, cadastro.findViewById(R.id.txtFieldConfirmarSenha).getVisibility());
    }

    @Test
    public void signUpRefusesEmptyFieldsAMismatchedPasswordAndATakenEmail() {
        // The configuration is loaded here because the screen is built directly, without the login
        // and city steps.
        LoginTestSupport.carregarConfiguracao();
        Intent it = new Intent(ctx, CadastroActivity.class).putExtra(CadastroActivity.INTENT_AUTO_PREENCHER_EMAIL, "maria.silva@mail.example");
        CadastroActivity cadastro = Robolectric.buildActivity(CadastroActivity.class, it).setup().get();
        // Lets one second pass for the screen's own start-up work before typing.
        AppTestSupport.esperar(() -> false, 1000);

        // The passwords differ and name, phone and gender are left empty. A single click must show
        // the empty-field error on all three and the mismatch error on the confirmation.
        escrever(cadastro, R.id.edtSenha, "minhaSenha9");
        escrever(cadastro, R.id.edtConfirmarSenha, "outraSenha9");
        cadastro.findViewById(R.id.btnCadastrar).performClick();
        String vazio = cadastro.getString(R.string.campo_nao_pode_ser_vazio);
        assertEquals(vazio, erro(cadastro, R.id.txtFieldNome));
        assertEquals(vazio, erro(cadastro, R.id.txtFieldTelefone));
        assertEquals(vazio, erro(cadastro, R.id.txtFieldGenero));
        assertEquals(cadastro.getString(R.string.senhasnaoconferem), erro(cadastro, R.id.txtFieldConfirmarSenha));

        // Now every field is valid except the e-mail from the intent, which already belongs to an
        // account. The server's refusal must reach txtFieldEmail within 10 s.
        escrever(cadastro, R.id.edtNome, "Maria Outra");
        escrever(cadastro, R.id.edtTelefone, novoTelefone());
        escolherGenero(cadastro);
        escrever(cadastro, R.id.edtConfirmarSenha, "minhaSenha9");
        cadastro.findViewById(R.id.btnCadastrar).performClick();
        assertTrue(AppTestSupport.esperar(() -> "Este e-mail já está cadastrado".equals(String.valueOf(erro(cadastro, R.id.txtFieldEmail))), 10000));
        // No next screen was requested, so a refused sign-up never reaches the photo step.
        assertEquals(null, shadowOf(cadastro).getNextStartedActivityForResult());
    }
}
