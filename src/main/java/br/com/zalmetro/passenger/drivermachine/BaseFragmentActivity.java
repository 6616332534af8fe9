/*
 * Base activity that applies the stored client theme colour, watches connectivity to show or hide
 * an offline banner, and records lifecycle state for the rest of the app. onCreate loads the
 * client setup, sets the theme and registers a network receiver that onDestroy unregisters.
 * onResume reloads the setup if needed, handles a pending forced logout, tags crash reports with
 * the current screen, and recreates the activity when the stored colour has changed since
 * creation. Static fields shared by every subclass track whether the app is in the background and
 * whether the resumed activity differs from the previous one.
 */
package br.com.zalmetro.passenger.drivermachine;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.zalmetro.passenger.drivermachine.obj.GCM.INetworkStatusChangeReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ConnectivityObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.CheckApp;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.LogCorrida;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.Serializable;

public abstract class BaseFragmentActivity extends FragmentActivity implements INetworkStatusChangeReceiver {
    /**
     * Shared by all subclasses: it is set true on any pause and false on any resume, so it
     * reflects the latest transition of whichever activity moved last.
     */
    protected static boolean isBackground;
    /**
     * The last activity instance to resume, compared by identity to derive
     * resumedfromOtherActivity.
     */
    private static Activity lastActivity;
    protected static boolean resumedfromOtherActivity;
    private ClienteSetupObj clienteSetupObj;
    protected ConnectivityObj connObj;
    protected boolean isPaused = false;
    protected FirebaseAnalytics mFirebaseAnalytics;
    private NetworkStateReceiver networkStateReceiver;
    protected Handler handler;
    /**
     * Colour captured at creation; onResume compares it with the stored colour to detect a change
     * that requires recreating the screen.
     */
    String corAtual = null;
    /**
     * Own destroyed flag backing the isDestroyed override; it is set at the start of onDestroy.
     */
    private boolean mDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        clienteSetupObj = ClienteSetupObj.carregar(this);
        // The theme is set here, before any subclass calls setContentView, so inflated views pick
        // up the client's colours.
        setTheme(clienteSetupObj.getCorAppTheme(this));
        corAtual = clienteSetupObj.getCorApp();

        handler = new Handler();

        // Listener de estado da rede
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Kept in a field so onDestroy can unregister the same instance.
        networkStateReceiver = new NetworkStateReceiver();
        registerReceiver(networkStateReceiver, intentFilter);

        mFirebaseAnalytics = ((CustomApplication) getApplication()).getDefaultFirebaseAnalyticsInstance();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CheckApp.setRunning(false);
        isBackground = true;
        isPaused = true;
        if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this))
            LogCorrida.getInstance().registrarMensagem(this, getClass().getSimpleName() + " - onPause()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        CheckApp.setRunning(true);
        isPaused = false;
        isBackground = false;
        // True only when a different activity resumed before this one; the very first resume, or
        // the same instance resuming after a pause, gives false.
        resumedfromOtherActivity = lastActivity != null && lastActivity != this;
        lastActivity = this;
        if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this))
            LogCorrida.getInstance().registrarMensagem(this, getClass().getSimpleName() + " - onResume()");

        if (clienteSetupObj == null) {
            clienteSetupObj = ClienteSetupObj.carregar(this);
        }

        connObj = ConnectivityObj.getInstance(this, true);

        ImageView imgNavBar = (ImageView) findViewById(R.id.imgNavbar);
        // The flag is cleared before the message is shown, so a later resume does not prompt
        // again.
        if (clienteSetupObj.isForceLogout()) {
            clienteSetupObj.setForceLogout(false);
            logout(clienteSetupObj.getMessageLogout());
        }

        // Escreve a tela atual no CrashUtil
        String appKeyZeroZero = Util.getAppKey(this);
        // The crash tag is the key from index 2 up to the first hyphen, or to the end when there
        // is none, followed by the class name. For example, key "ab123-x" in SomeActivity gives
        // "123 - SomeActivity". The key must therefore be at least two characters long.
        int appKeyZeroZeroInd = appKeyZeroZero.indexOf("-");
        if (appKeyZeroZeroInd < 0)
            appKeyZeroZeroInd = appKeyZeroZero.length();
        StringBuilder sb = new StringBuilder();
        sb.append(appKeyZeroZero.substring(2, appKeyZeroZeroInd));
        sb.append(" - ");
        sb.append(getClass().getSimpleName());
        String comoEstavaNaTela = sb.toString();
        CrashUtil.setString("Screen", comoEstavaNaTela);

        // When the client colour has changed elsewhere, the activity restarts itself with the same
        // intent and no transition animation, so onCreate applies the new theme.
        if (corAtual != null && !corAtual.equalsIgnoreCase(clienteSetupObj.getCorApp())) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(getIntent());
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean isDestroyed() {
        return this.mDestroyed;
    }

    @Override
    protected void onDestroy() {
        // Set before unregistering, so networkStatusChangeCallback skips UI work from this point
        // on.
        this.mDestroyed = true;
        if (networkStateReceiver != null) {
            unregisterReceiver(networkStateReceiver);
        }
        super.onDestroy();
    }

    protected String getActivityName() {
        return getClass().getSimpleName();
    }

    protected void logout() {
        final Context ctx = this;
        // Logout runs on a later pass of the looper through the handler created in onCreate.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ClienteSetupObj.doLogout(ctx);
            }
        });
    }

    protected void logout(String mensagemLogout) {
        final Context ctx = this;
        // Logout waits until the user dismisses the warning; the callback's status and response
        // are ignored.
        Util.showMessageAviso(this, mensagemLogout, new ICallback() {
            @Override
            public void callback(String statusCode, Serializable response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ClienteSetupObj.doLogout(ctx);
                    }
                });
            }
        });
    }

    @Override
    public void networkStatusChangeCallback(Boolean online) {
        final TextView txtSemInternet = findViewById(R.id.txtSemInternet);
        // The banner exists only in layouts that include it. Without it, or once the activity is
        // finishing or destroyed, the status change is ignored.
        if (!isDestroyed() && !isFinishing() && txtSemInternet != null) {
            // Posted to the handler so view updates run on the thread that created it, whichever
            // thread delivers the callback.
            handler.post(() -> {
                txtSemInternet.setVisibility(online ? View.GONE : View.VISIBLE);
                if (online) {
                    ManagerUtil.setStatusBarColorida(this);
                } else {
                    ManagerUtil.setStatusBarVermelha(this);
                }
            });
        }
    }

    public boolean isBackground() {
        return isBackground;
    }
}
