package br.com.zalmetro.passenger.drivermachine;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import br.com.zalmetro.passenger.drivermachine.obj.json.LoginObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.zalmetro.passenger.drivermachine.servico.LoginPassageiroService;
import br.com.zalmetro.passenger.drivermachine.servico.core.BugFixerSSLPriorAndroid6;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback2;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.EnderecoUtil;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.RefreshDataUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.Serializable;

/**
 * Activity que deve ser aberta inicialmente sempre que o app entrar
 * em primeiro plano.
 */
public class SplashActivity extends BaseFragmentActivity {

    /**
     * Retry limit for the login attempts made by tentarLogin.
     */
    private static final int TENTATIVAS_MAXIMAS_LOGIN = 3;
    /**
     * Request code of the restart PendingIntent; FLAG_CANCEL_CURRENT replaces any pending one with
     * the same code.
     */
    private static final int RESTART_INTENT_NUMBER = 20191209;

    private ClienteSetupObj cliObj; // objeto salvo nas sharedpreferences

    @Deprecated
    private boolean finishedLogin = false; // indica se ocorreu resposta do login (sem levar em conta se foi sucesso ou não)
    private boolean skipLogin = false; // pular tela de login e ir pra tela inicial
    private boolean finishedSplashDelay = false; // indica se a contagem do tempo da splash terminou
    private boolean playServicesOk = false; // indica se o Google Service está atualizado
    private boolean sslBugOk = false; // indica se o bug SSL já foi verificado
    private boolean callbackHandled = false; // indica se o callback final com a ação do login já foi resolvido
    boolean isRunning = false; // indica se a activity está em execução

    private boolean dadosBandeiraOk = false;

    private int tentativasLogin = 0; // numero de tentativas de login em caso de erro


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme and window feature are set before setContentView; requestWindowFeature is not
        // allowed after content is added.
        setTheme(R.style.AppTheme_YellowTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);

        playServicesOk = checkPlayServices();
        sslBugOk = checkSSLBug();

        cliObj = ClienteSetupObj.carregar(this);

        // A saved login with a non-empty email skips the login screen and goes straight to the
        // main screen.
        if(cliObj.isLogado() && !Util.ehVazio(cliObj.getEmail())) {
            skipLogin = true;
        }

        // The splash stays at least 3 seconds; go() does nothing until this delay has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finishedSplashDelay = true;
                go();
            }
        }, 3000);

    }

    @Override
    public void onResume() {
        super.onResume();
        isRunning = true;
        // When the SSL fix asks for a restart, the process is killed and the next screen is never
        // loaded from here.
        if (playServicesOk && BugFixerSSLPriorAndroid6.getNeedRestart()) { // a correção SSL exige reiniciar o app
            restartApp();
        } else {
            go();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
    }

    @Deprecated
    private void tentarLogin(final String fbAccessToken) {
        if (cliObj.isLogado() && tentativasLogin < TENTATIVAS_MAXIMAS_LOGIN && isTaskRoot()) {
            tentativasLogin++;
            finishedLogin = false;

            LoginPassageiroService mLoginService = new LoginPassageiroService(this, new ICallback2() {

                @Override
                public void callback(String message, final Serializable object, boolean tryAgain) {
                    if (tryAgain) {
                        // A tryAgain response retries after 1 second and still counts toward
                        // TENTATIVAS_MAXIMAS_LOGIN on the next call.
                        handler.postDelayed(() -> tentarLogin(fbAccessToken), 1000);
                    } else {
                        Handler h = new Handler();
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                if (object != null) {
                                    LoginObj loginResposta = (LoginObj) object;
                                    if (loginResposta.isSuccess()) {
                                        skipLogin = true;
                                        dadosBandeiraOk = true;

                                        finishedLogin = true;
                                        // atualiza os dados salvos localmente com a resposta
                                        cliObj.carregarFromLoginObj(SplashActivity.this, loginResposta, cliObj.getEmail(), cliObj.getSenha(), cliObj.getFb_access_token(), cliObj.getSmsTxmToken());
                                        go();
                                        return;
                                    }
                                } else if (tentativasLogin <= TENTATIVAS_MAXIMAS_LOGIN) {
                                    // tenta novamente com o token de acesso ou com email/senha dependendo de como fez login
                                    h.postDelayed(() -> tentarLogin(fbAccessToken), 1000);
                                    return;
                                }

                                // Any failed or exhausted attempt clears the saved login and sends
                                // the user to the login screen.
                                finishedLogin = true;
                                skipLogin = false;
                                ClienteSetupObj.forcarLogout(SplashActivity.this);
                                go();
                            }
                        });
                    }
                }
            });

            final FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(this);
            LoginObj loginDTO = new LoginObj();
            loginDTO.setUser_id(fcmConfigObj.getToken());
            if (Util.ehVazio(fbAccessToken)) {
                loginDTO.setLogin(cliObj.getEmail());
                loginDTO.setSenha(cliObj.getSenha());
            } else {
                loginDTO.setFb_access_token(fbAccessToken);
            }

            loginDTO.setVersao(ManagerUtil.getAppVersion(this));
            mLoginService.setShowProgress(false);
            mLoginService.setShowError(false);

            boolean success = mLoginService.enviar(loginDTO);

            if (!success) {
                // A request that could not be sent is retried after 2 seconds.
                handler.postDelayed(() -> tentarLogin(fbAccessToken), 2000);
            }
        } else {
            // Not logged in, limit reached, or not the task root: skip the request and move on.
            finishedLogin = true;
            go();
        }
    }

    /**
     * Called from both onResume and the splash delay, so it can run more than once;
     * carregarProximaTela guards against acting twice.
     */
    public void go() {
        if (!isRunning) {
            return;
        }

        // The push token result is only logged; success, empty token or failure all continue to
        // the next screen.
        if (finishedSplashDelay && playServicesOk && sslBugOk) {
            FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(token -> {
                    if (!Util.ehVazio(token)) {
                        carregarProximaTela();
                    } else {
                        CrashUtil.logException(new Exception("Erro ao se registrar para notificações push."));
                        carregarProximaTela();
                    }
                })
                .addOnFailureListener(e -> {
                    CrashUtil.logException(e);
                    carregarProximaTela();
                });
        }
    }

    // Refresca os dados e segue para a tela apropriada (main ou login)
    public void carregarProximaTela() {
        if (callbackHandled) { // se por algum motivo foi executado 2x não mexe mais
            return;
        }

        // Set before the Play Services check, so a failed check also blocks every later call in
        // this instance.
        callbackHandled = true;

        if (!checkPlayServices()) { // certifica que o google services foi atualizado
            return;
        }


        if (skipLogin) {
            // The refresh runs without waiting for a callback; the main screen opens at once.
            RefreshDataUtil.refreshDadosCliente(this, false, null);
            carregaMainActivity(); // entra na tela principal diretamente (cliObj continua logado)
        } else {
            // The login screen opens only from the config refresh callback, whatever its outcome.
            RefreshDataUtil.refreshConfigData(this, false, (message, tryAgain) -> carregaLoginActivity()); // vai pra tela de login normalmente
        }
    }

    @Deprecated
    public void carregaLoginActivity() {
        // Chooses the new or the old login screen from a flag saved in the client setup.
        if (cliObj.getUsarRedesignLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            startActivity(new Intent(this, LoginAntigoActivity.class));
            finish();
        }
    }

    public void carregaMainActivity() {

        EnderecoUtil.setListaUFs(this);
        EnderecoUtil.setMeusEnderecos(getApplicationContext());

        startActivity(new Intent(this, MainPassageiroActivity.class));
        finish();
    }

    private boolean checkSSLBug() {
        return BugFixerSSLPriorAndroid6.doFix(getApplicationContext());
    }

    /**
     * Verifica se o service esta atualizado.
     *
     * @return true se estiver OK, false se algum erro foi encontrado
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            // Shows the system prompt to install or update Play Services; the check still reports
            // failure for now.
            googleAPI.makeGooglePlayServicesAvailable(this);
            return false;
        }
        return true;
    }

    /**
     * Agenda a reabertura do app e encerra o processo atual.
     */
    private void restartApp() {

        Intent mStartActivity = new Intent(getApplicationContext(), ChooseActivity.class);

        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), RESTART_INTENT_NUMBER,  mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | ManagerUtil.getSafeImmutableFlag());

        AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        // RTC does not wake the device, so the reopen waits until it is awake; the delay is 1
        // second after now.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);

        // Kills the process right away; the alarm then opens ChooseActivity in a fresh process.
        System.exit(0);
    }

}
