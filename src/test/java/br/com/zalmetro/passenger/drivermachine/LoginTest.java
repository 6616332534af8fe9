/*
 * Robolectric tests of the login flow: e-mail and password, a malformed login, the SMS code, a
 * wrong SMS code, renewing and revoking the session token, and the hidden environment switch. Each
 * test starts from a new install and drives LoginActivity through LoginTestSupport. Results are
 * read from the ClienteSetupObj that the app saves, and from the intent it starts next. The SMS
 * tests read the code that the test backend issued for the phone number, then type it into the
 * four digit boxes.
 */
package br.com.zalmetro.passenger.drivermachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.zalmetro.passenger.drivermachine.util.EnvironmentUtil;
import br.com.zalmetro.passenger.drivermachine.util.RefreshDataUtil;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The application context, used to reload the saved ClienteSetupObj after each step, so the
     * tests check what was stored rather than what is on screen.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test starts with no client logged in, so abrirLogin reaches the welcome step.
        AppTestSupport.novaInstalacao();
    }

    /**
     * Returns null both when the view is absent and when it is hidden, so a hidden error view
     * never matches an expected message. Callers compare with expected.equals(...), which a null
     * result simply fails.
     */
    private static String texto(Activity tela, int id) {
        View v = tela.findViewById(id);
        return v != null && v.isShown() ? ((TextView) v).getText().toString() : null;
    }

    /**
     * Each digit box wraps its own edtDigito, so the inner field is looked up inside each box. The
     * code must have at least four characters or substring throws, and only the first four are
     * typed. The tests press no button after this; they wait for the outcome of the fourth digit.
     */
    private void digitarCodigoSms(LoginActivity tela, String codigo) {
        int[] digitos = {R.id.smsDigito1, R.id.smsDigito2, R.id.smsDigito3, R.id.smsDigito4};
        for (int i = 0; i < 4; i++) {
            ((EditText) tela.findViewById(digitos[i]).findViewById(R.id.edtDigito)).setText(codigo.substring(i, i + 1));
        }
    }

    @Test
    public void aPassengerLogsInWithEmailAndPasswordAfterAWrongOne() {
        LoginActivity tela = LoginTestSupport.abrirLogin();
        LoginTestSupport.informarLogin(tela, "maria.silva@mail.example", R.id.edtSenha);
        // informarLogin has already waited for the password field, so the password step is on
        // screen and the button stays disabled while the password is empty.
        assertFalse(tela.findViewById(R.id.btnLogin).isEnabled());

        ((EditText) tela.findViewById(R.id.edtSenha)).setText("errada1");
        tela.findViewById(R.id.btnLogin).performClick();
        // The wrong password has to leave the saved client logged out, not only show the error
        // message.
        assertTrue(AppTestSupport.esperar(() -> tela.getString(R.string.senhaInvalida).equals(texto(tela, R.id.txtError)), 10000));
        assertFalse(ClienteSetupObj.carregar(ctx).isLogado());

        ((EditText) tela.findViewById(R.id.edtSenha)).setText("senha123");
        tela.findViewById(R.id.btnLogin).performClick();
        // proximaIntent only reads the intent the app started; MainPassageiroActivity is never
        // brought up.
        Intent main = LoginTestSupport.proximaIntent(10000);
        assertEquals(MainPassageiroActivity.class.getName(), main.getComponent().getClassName());
        ClienteSetupObj cliente = ClienteSetupObj.carregar(ctx);
        assertTrue(cliente.isLogado());
        assertEquals("maria.silva@mail.example", cliente.getEmail());
        assertFalse(cliente.getSessionToken().isEmpty());
    }

    @Test
    public void theLoginStepRefusesAnEmptyOrMalformedLogin() {
        LoginActivity tela = LoginTestSupport.abrirLogin();
        // With the login field still empty, the first step cannot be submitted.
        assertFalse(tela.findViewById(R.id.btnContinuar).isEnabled());

        ((EditText) tela.findViewById(R.id.edtLogin)).setText("maria.silva");
        tela.findViewById(R.id.btnContinuar).performClick();
        // "maria.silva" is neither a phone number nor an e-mail address. The error is checked at
        // once, with no wait, and no password field appears, so the step is never left.
        assertEquals(tela.getString(R.string.telefoneOuEmailInvalido), texto(tela, R.id.txtError));
        assertNull(tela.findViewById(R.id.edtSenha));
    }

    @Test
    public void aPassengerLogsInWithTheSmsCodeSentToTheirPhone() {
        LoginActivity tela = LoginTestSupport.abrirLogin();
        // A phone login leads to the SMS digits instead of a password. The masked input "(21)
        // 98877-0002" is looked up in the backend by its digits alone, "21988770002".
        LoginTestSupport.informarLogin(tela, "(21) 98877-0002", R.id.smsDigito1);
        assertTrue(AppTestSupport.esperar(() -> AppTestSupport.backend().getCodigoSms("21988770002") != null, 10000));

        digitarCodigoSms(tela, AppTestSupport.backend().getCodigoSms("21988770002"));

        Intent main = LoginTestSupport.proximaIntent(10000);
        assertEquals(MainPassageiroActivity.class.getName(), main.getComponent().getClassName());
        ClienteSetupObj cliente = ClienteSetupObj.carregar(ctx);
        assertTrue(cliente.isLogado());
        // The phone belongs to the same account as the e-mail test, so the same e-mail is saved.
        assertEquals("maria.silva@mail.example", cliente.getEmail());
    }

    @Test
    public void aWrongSmsCodeIsRefused() {
        LoginActivity tela = LoginTestSupport.abrirLogin();
        LoginTestSupport.informarLogin(tela, "(21) 99999-0001", R.id.smsDigito1);
        assertTrue(AppTestSupport.esperar(() -> AppTestSupport.backend().getCodigoSms("21999990001") != null, 10000));
        String certo = AppTestSupport.backend().getCodigoSms("21999990001");

        // Any code other than the one issued will do. If the issued code is "1234", "4321" is
        // typed; otherwise "1234" is typed.
        digitarCodigoSms(tela, certo.equals("1234") ? "4321" : "1234");

        // The SMS step reports its error in txtErro, not in the txtError view used by the login
        // step. No screen is started and the client stays logged out.
        assertTrue(AppTestSupport.esperar(() -> "Código inválido".equals(texto(tela, R.id.txtErro)), 10000));
        assertNull(shadowOf(tela.getApplication()).getNextStartedActivity());
        assertFalse(ClienteSetupObj.carregar(ctx).isLogado());
    }

    @Test
    public void anExpiredSessionTokenIsRenewedAndARevokedOneLogsOut() {
        ClienteSetupObj cliente = LoginTestSupport.entrar("maria.silva@mail.example", "senha123");
        String antigo = cliente.getSessionToken();
        // An expiry in the past makes the next refresh renew the token. The timestamps are
        // ISO-8601 strings, so the string comparison at 126 orders them by time; for example,
        // "2020-01-05T..." sorts after "2020-01-02".
        cliente.setSessionTokenExpiresAt("2020-01-01T00:00:00Z");
        // respondeu[0] records that the callback ran and respondeu[1] records its success flag.
        // Arrays are used because the lambda can only capture effectively final locals.
        boolean[] respondeu = {false, false};
        RefreshDataUtil.refreshDadosCliente(ctx, false, (msg, sucesso) -> { respondeu[0] = true; respondeu[1] = sucesso; });
        assertTrue(AppTestSupport.esperar(() -> respondeu[0], 10000));
        assertTrue(respondeu[1]);
        assertNotEquals(antigo, cliente.getSessionToken());
        assertTrue(cliente.getSessionTokenExpiresAt().compareTo("2020-01-02") > 0);

        // a token the server no longer knows: 401, and the app logs out to the login screen
        cliente.setSessionToken("revogado");
        // There is no callback here, so the logout is observed through the LoginActivity intent
        // the app starts and the cleared login state.
        RefreshDataUtil.refreshDadosCliente(ctx, false, null);
        Intent login = LoginTestSupport.proximaIntent(10000);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(ClienteSetupObj.carregar(ctx).isLogado());
    }

    /**
     * Clicks, in the latest dialog's list, every item equal to opcao, not just the first. Items
     * are compared with String.equals, so they must be the exact label strings. The closing wait
     * never succeeds, so it just lets 300 ms pass for the choice to be handled.
     */
    private static void escolherOpcao(String opcao) {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ListView lista = dialogo.findViewById(R.id.list);
        for (int i = 0; i < lista.getCount(); i++) {
            if (opcao.equals(lista.getItemAtPosition(i))) {
                lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
            }
        }
        AppTestSupport.esperar(() -> false, 300);
    }

    @Test
    public void theHiddenEnvironmentSwitchSavesTheChosenServerAndReloads() {
        LoginActivity tela = LoginTestSupport.abrirLogin();
        Button ambiente = tela.findViewById(R.id.btnAlterarAmbiente);
        assertTrue(ambiente.isShown());
        // the list of environments comes from the server; the current one is recognised by its address and key
        assertTrue(AppTestSupport.esperar(() -> ambiente.getText().toString().endsWith("Zalmetro"), 10000));

        ambiente.performClick();
        // The two choices are made one after the other, each in whatever dialog is latest at that
        // moment.
        escolherOpcao("Local");
        escolherOpcao("Zalmetro");

        // The screen finishes and starts a new LoginActivity, which is how the reload shows.
        assertTrue(AppTestSupport.esperar(tela::isFinishing, 10000));
        assertEquals(LoginActivity.class.getName(), LoginTestSupport.proximaIntent(1000).getComponent().getClassName());
        // The saved URL, app key and typed address all point at the local server on port 8089.
        assertEquals("http://127.0.0.1:8089/api/", EnvironmentUtil.getEnvironmentUrl(ctx));
        assertEquals("00zalmetro-passageiro", EnvironmentUtil.getEnvironmentAppKey(ctx));
        assertEquals("http://127.0.0.1:8089/api/", EnvironmentUtil.loadSavedInputIP(ctx));
    }
}
