package br.com.zalmetro.passenger.drivermachine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.util.RefreshDataUtil;

/** The login screen as the app opens it, for the tests of the jobs that start there. */
public final class LoginTestSupport {

    /**
     * Only static helpers; never instantiated.
     */
    private LoginTestSupport() {
    }

    /** The login screen as Splash opens it on a new install (after loading the brand's configuration): the welcome, then "Começar" to the e-mail/phone step. */
    public static LoginActivity abrirLogin() {
        carregarConfiguracao();
        // the login typed last is kept in a static field: a new install has none
        LoginEmailFragment.atualizarLogin(RuntimeEnvironment.getApplication());
        LoginActivity tela = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The welcome step has no e-mail field; "Começar" brings it up, and the wait allows 2 s
        // for it to appear.
        tela.findViewById(R.id.layComecar).performClick();
        AppTestSupport.esperar(() -> tela.findViewById(R.id.edtLogin) != null, 2000);
        return tela;
    }

    /** Types the login and presses "Continuar"; waits for the step the server's answer leads to. */
    public static void informarLogin(Activity tela, String login, int proximoCampo) {
        ((EditText) tela.findViewById(R.id.edtLogin)).setText(login);
        tela.findViewById(R.id.btnContinuar).performClick();
        // Waiting for `isShown()` and not only for the view avoids a step that is inflated but
        // still hidden. The server's answer may take up to 10 s.
        AppTestSupport.esperar(() -> tela.findViewById(proximoCampo) != null && tela.findViewById(proximoCampo).isShown(), 10000);
    }

    /** The next screen the app starts, without bringing it up. */
    public static Intent proximaIntent(long millis) {
        // One-slot array so the lambda can store what it found; a lambda can only capture
        // effectively final locals.
        Intent[] it = new Intent[1];
        // `getNextStartedActivity` takes the intent off the queue, so each call consumes one
        // start. This gives null if nothing starts within `millis`.
        AppTestSupport.esperar(() -> (it[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
        return it[0];
    }

    /** Loads the brand's configuration as Splash does. */
    public static void carregarConfiguracao() {
        boolean[] carregou = {false};
        // The callback's `sucesso` flag is stored; a failed load leaves false and the assert below
        // fails after 10 s.
        RefreshDataUtil.refreshConfigData(RuntimeEnvironment.getApplication(), false, (msg, sucesso) -> carregou[0] = sucesso);
        assertTrue(AppTestSupport.esperar(() -> carregou[0], 10000));
    }

    /**
     * Configuration first, then the login, the same order Splash follows.
     */
    public static ClienteSetupObj entrar(String login, String senha) {
        carregarConfiguracao();
        return AppTestSupport.entrar(login, senha);
    }

    /** The screen of this class that `origem` has started for a result (other requests on the way are passed over). */
    public static ShadowActivity.IntentForResult pedido(Activity origem, Class<? extends Activity> tela) {
        ShadowActivity.IntentForResult[] pedido = new ShadowActivity.IntentForResult[1];
        // Each poll takes one request off the queue, so requests for other screens, or without a
        // component, are dropped. After 15 s whatever was taken last, possibly null, is returned.
        AppTestSupport.esperar(() -> (pedido[0] = shadowOf(origem).getNextStartedActivityForResult()) != null
                && tela.getName().equals(pedido[0].intent.getComponent() == null ? null : pedido[0].intent.getComponent().getClassName()), 15000);
        // Drops plain starts made during this step, so a later `proximaIntent` sees only starts
        // made after it.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return pedido[0];
    }

    /** Brings that screen up as Android would, knowing who asked for the result. */
    public static Activity abrir(Activity origem, ShadowActivity.IntentForResult pedido) {
        Class<? extends Activity> tela;
        try {
            // The intent must name its component; an implicit intent fails here.
            tela = Class.forName(pedido.intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> controle = Robolectric.buildActivity(tela, pedido.intent);
        // Set before `setup()`, so the screen already sees its caller in `onCreate` and any
        // `setResult` reaches `origem`.
        shadowOf(controle.get()).setCallingActivity(origem.getComponentName());
        return controle.setup().get();
    }

    /** Hands the result of a screen that has finished back to the one that asked for it. */
    public static void devolver(Activity origem, ShadowActivity.IntentForResult pedido, Activity filho) {
        // A result is only complete once the child has called `finish()`.
        assertTrue(filho.isFinishing());
        shadowOf(origem).receiveResult(pedido.intent, shadowOf(filho).getResultCode(), shadowOf(filho).getResultIntent());
        // A condition that never holds makes `esperar` run the full 300 ms, time for `origem` to
        // act on the result.
        AppTestSupport.esperar(() -> false, 300);
    }
}
