/*
 * Covers the personal data and password screens against the backend. Each test starts from a fresh
 * install and creates a passenger through ContaTestSupport, then edits fields. It checks both the
 * dialog shown and what ClienteSetupObj.carregar reads back, and where the server must have
 * changed, it logs in again through AppTestSupport.entrar. Helpers open a screen from the account
 * menu, set field text and read a TextInputLayout error. A phone change passes through
 * ValidacaoTelefoneActivity, whose result the test hands back to the edit screen with
 * receiveResult.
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;

@RunWith(RobolectricTestRunner.class)
public class MeusDadosTest {

    /**
     * Application context used to read the saved client data back.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTestSupport.novaInstalacao();
    }

    /**
     * Builds the account menu, clicks the given row and returns whichever activity starts next,
     * waiting up to two seconds; callers check its type.
     */
    private Activity abrirPelaMinhaConta(int item) {
        MeusDadosActivity meusDados = Robolectric.buildActivity(MeusDadosActivity.class).setup().get();
        meusDados.findViewById(item).performClick();
        return AppTestSupport.proximaTela(2000);
    }

    private static void escrever(Activity tela, int campo, String texto) {
        ((EditText) tela.findViewById(campo)).setText(texto);
    }

    /**
     * Reads the error shown on a TextInputLayout, null when there is none; callers wrap it in
     * String.valueOf, so a missing error compares as "null".
     */
    private static CharSequence erro(Activity tela, int campo) {
        return ((TextInputLayout) tela.findViewById(campo)).getError();
    }

    @Test
    public void editingPersonalDataSavesThemOnTheServerAndInTheApp() {
        ContaTestSupport.novoPassageiro(null);
        Activity dados = abrirPelaMinhaConta(R.id.layDadosPessoais);
        assertTrue(dados instanceof AlterarDadosPessoaisActivity);

        String email = ContaTestSupport.novoEmail();
        String cpf = ContaTestSupport.novoCpf();
        escrever(dados, R.id.edtNome, "Ana Souza Lima");
        escrever(dados, R.id.edtEmail, email);
        escrever(dados, R.id.edtCpf, cpf);
        // gender: the field opens the gender sheet
        dados.findViewById(R.id.edtGenero).dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The sheet is a fragment shown after the touch; this pause, whose condition never holds,
        // gives it time before the fragment list is scanned.
        AppTestSupport.esperar(() -> false, 300);
        SelecaoGeneroBottomSheet genero = null;
        // Scans every fragment and keeps the last SelecaoGeneroBottomSheet found; the assert below
        // fails if none was shown.
        for (Fragment f : ((AlterarDadosPessoaisActivity) dados).getSupportFragmentManager().getFragments()) {
            if (f instanceof SelecaoGeneroBottomSheet) {
                genero = (SelecaoGeneroBottomSheet) f;
            }
        }
        assertNotNull(genero);
        genero.getView().findViewById(R.id.layOpcaoFeminino).performClick();
        // Choosing the female option and confirming must lead to the gender being saved as F.
        genero.getView().findViewById(R.id.btnConfirmar).performClick();
        AppTestSupport.esperar(() -> false, 300);

        assertTrue(dados.findViewById(R.id.btnSalvar).isEnabled());
        dados.findViewById(R.id.btnSalvar).performClick();
        assertTrue(ContaTestSupport.confirmarDialogo(dados.getString(R.string.alteracao_sucesso), 10000));
        // After the success dialog is confirmed, the app moves to the main screen and finishes the
        // edit screen.
        Activity main = AppTestSupport.proximaTela(5000);
        assertTrue(main instanceof MainPassageiroActivity);
        assertTrue(dados.isFinishing());

        ClienteSetupObj salvo = ClienteSetupObj.carregar(ctx);
        assertEquals("Ana Souza Lima", salvo.getNome());
        assertEquals(email, salvo.getEmail());
        // The saved CPF may carry formatting, so only its digits are compared.
        assertEquals(cpf, salvo.getCpf().replaceAll("[^0-9]", ""));
        assertEquals("F", salvo.getGenero());
        // the server took the new e-mail: it is the login now
        assertEquals("Ana Souza Lima", AppTestSupport.entrar(email, ContaTestSupport.SENHA).getNome());
    }

    @Test
    public void anInvalidCpfOrAMissingGenderBlocksSaving() {
        ContaTestSupport.novoPassageiro(null);
        Activity dados = Robolectric.buildActivity(AlterarDadosPessoaisActivity.class).setup().get();
        // An invalid CPF sets the field error and disables save as soon as it is typed, with no
        // click.
        escrever(dados, R.id.edtCpf, "12345678900");
        assertEquals(dados.getString(R.string.cpfinvalido), String.valueOf(erro(dados, R.id.txtFieldCpf)));
        assertFalse(dados.findViewById(R.id.btnSalvar).isEnabled());

        // Clearing the CPF lifts that block; with a new name, save becomes enabled again.
        escrever(dados, R.id.edtCpf, "");
        escrever(dados, R.id.edtNome, "Ana Lima");
        assertTrue(dados.findViewById(R.id.btnSalvar).isEnabled());
        dados.findViewById(R.id.btnSalvar).performClick();
        // A missing gender is only caught on save: the field gets the empty-field error, save
        // turns off again, and the stored name is still the one the passenger was created with.
        AppTestSupport.esperar(() -> false, 500);
        assertEquals(dados.getString(R.string.campo_nao_pode_ser_vazio), String.valueOf(erro(dados, R.id.txtFieldGenero)));
        assertFalse(dados.findViewById(R.id.btnSalvar).isEnabled());
        assertEquals("Ana Souza", ClienteSetupObj.carregar(ctx).getNome());
    }

    @Test
    public void aNewPhoneIsVerifiedBySmsBeforeItIsSaved() {
        // Setting the phone confirmation flag and saving it before the screen is built makes save
        // go through SMS validation.
        ClienteSetupObj cliente = ContaTestSupport.novoPassageiro();
        cliente.setExigir_confirmacao_telefone(true);
        cliente.salvar(ctx);
        AlterarDadosPessoaisActivity dados = Robolectric.buildActivity(AlterarDadosPessoaisActivity.class).setup().get();
        String telefone = ContaTestSupport.novoTelefone();
        escrever(dados, R.id.edtTelefone, telefone);
        dados.findViewById(R.id.btnSalvar).performClick();

        // The save click starts ValidacaoTelefoneActivity for a result; its intent is reused to
        // build that activity, so the activity gets the same extras.
        ShadowActivity.IntentForResult pedido = shadowOf(dados).getNextStartedActivityForResult();
        assertEquals(ValidacaoTelefoneActivity.class.getName(), pedido.intent.getComponent().getClassName());
        ValidacaoTelefoneActivity validacao = Robolectric.buildActivity(ValidacaoTelefoneActivity.class, pedido.intent).setup().get();
        // Asking for the code must reveal the digit inputs.
        validacao.findViewById(R.id.btnValidar).performClick();
        assertTrue(AppTestSupport.esperar(() -> validacao.findViewById(R.id.layInputCodigo).getVisibility() == android.view.View.VISIBLE, 10000));

        // The code is read from the backend for this phone; each of its first four characters goes
        // into one digit field.
        String codigo = AppTestSupport.backend().getCodigoSms(telefone);
        int[] digitos = {R.id.edtSmsCodeDigit1, R.id.edtSmsCodeDigit2, R.id.edtSmsCodeDigit3, R.id.edtSmsCodeDigit4};
        for (int i = 0; i < 4; i++) {
            escrever(validacao, digitos[i], codigo.substring(i, i + 1));
        }
        // Filling the fourth digit is enough for validation to finish the screen; no button click
        // follows.
        assertTrue(AppTestSupport.esperar(validacao::isFinishing, 10000));
        assertEquals(ValidacaoTelefoneActivity.SMS_RESULT_OK, shadowOf(validacao).getResultCode());

        Intent resultado = shadowOf(validacao).getResultIntent();
        // The validation result and intent are handed back to the edit screen here, which then
        // completes the save.
        shadowOf(dados).receiveResult(pedido.intent, shadowOf(validacao).getResultCode(), resultado);
        assertTrue(ContaTestSupport.confirmarDialogo(dados.getString(R.string.alteracao_sucesso), 10000));
        // Both sides are reduced to digits, and the first digit of the entered number is dropped,
        // so a number typed with one extra leading digit matches the stored form without it.
        assertEquals(telefone.replaceAll("[^0-9]", "").substring(1), ClienteSetupObj.carregar(ctx).getTelefone().replaceAll("[^0-9]", ""));
    }

    @Test
    public void changingThePasswordLetsTheNewOneLogIn() {
        String email = ContaTestSupport.novoPassageiro().getEmail();
        // Opens the password screen from the account menu.
        Activity senha = abrirPelaMinhaConta(R.id.layAlterarSenha);
        assertTrue(senha instanceof AlterarSenhaActivity);
        escrever(senha, R.id.edtSenhaAtual, ContaTestSupport.SENHA);
        escrever(senha, R.id.edtNovaSenha, "outra-senha2");
        escrever(senha, R.id.edtConfirmarNovaSenha, "outra-senha2");
        senha.findViewById(R.id.btnSalvar).performClick();

        assertTrue(ContaTestSupport.confirmarDialogo(senha.getString(R.string.alteracao_sucesso), 10000));
        assertTrue(AppTestSupport.proximaTela(5000) instanceof MainPassageiroActivity);
        // The new password must be stored locally and be accepted by a fresh login.
        assertEquals("outra-senha2", ClienteSetupObj.carregar(ctx).getSenha());
        assertEquals(email, AppTestSupport.entrar(email, "outra-senha2").getEmail());
    }

    @Test
    public void aWrongCurrentPasswordOrAMismatchedConfirmationIsRejected() {
        String email = ContaTestSupport.novoPassageiro().getEmail();
        Activity senha = Robolectric.buildActivity(AlterarSenhaActivity.class).setup().get();
        escrever(senha, R.id.edtSenhaAtual, "nao-e-esta");
        escrever(senha, R.id.edtNovaSenha, "outra-senha2");
        escrever(senha, R.id.edtConfirmarNovaSenha, "outra-senha3");
        // A mismatched confirmation shows its error as soon as it is typed and disables save.
        assertEquals(senha.getString(R.string.senhasnaoconferem), String.valueOf(erro(senha, R.id.txtFieldConfirmarNovaSenha)));
        assertFalse(senha.findViewById(R.id.btnSalvar).isEnabled());

        // A matching confirmation enables save again; the server then rejects the wrong current
        // password with its own text, the screen stays open and the old password still logs in.
        escrever(senha, R.id.edtConfirmarNovaSenha, "outra-senha2");
        senha.findViewById(R.id.btnSalvar).performClick();
        assertTrue(ContaTestSupport.confirmarDialogo("A senha atual não confere", 10000));
        assertFalse(senha.isFinishing());
        assertEquals(email, AppTestSupport.entrar(email, ContaTestSupport.SENHA).getEmail());
    }
}
