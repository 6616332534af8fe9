/*
 * Runs the passenger sign-in screen as a small state machine: the etapa field records which step
 * is showing (welcome, login field, password, SMS code, location permission, city selection), and
 * onBackPressed uses it to pick the step to return to. Each step is shown either by swapping a
 * fragment into containerCampos or by sliding in a full-screen container, and the fragments report
 * back through lambdas that call the next exibir or configurar method. SMS-code and Facebook-token
 * logins go through chamarServicoLogin, which loads the result into the shared ClienteSetupObj and
 * opens MainPassageiroActivity, or defers that to onResume while paused. New users go through
 * obterCidadesEAvancar, which fetches cities, may ask for location permission and a fix, shows
 * city selection when there are several, and then calls irParaCadastro to open registration. When
 * EnvironmentUtil allows it, a panel also lets a tester switch the backend URL and app key, which
 * restarts the activity.
 */
package br.com.zalmetro.passenger.drivermachine;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;

import br.com.zalmetro.passenger.drivermachine.gps.GPSDataObj;
import br.com.zalmetro.passenger.drivermachine.gps.ICallbackLocalization;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.TipoLoginEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.ConfiguracaoCadastroObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.EnvironmentResponseObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.EnvironmentResponseObj.EnvironmentBandeira;
import br.com.zalmetro.passenger.drivermachine.obj.json.EnvironmentResponseObj.EnvironmentResponseJson;
import br.com.zalmetro.passenger.drivermachine.obj.json.LoginObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ObterCidadesBandeiraObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.CadastroActivity;
import br.com.zalmetro.passenger.drivermachine.passageiro.EsqueceuSenhaActivity;
import br.com.zalmetro.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.zalmetro.passenger.drivermachine.passageiro.PermissaoLocalizacaoFragment;
import br.com.zalmetro.passenger.drivermachine.passageiro.SelecaoCidadeFragment;
import br.com.zalmetro.passenger.drivermachine.passageiro.SobrePassageiroActivity;
import br.com.zalmetro.passenger.drivermachine.passageiro.TermosUsoPrivacidadeActivity;
import br.com.zalmetro.passenger.drivermachine.passageiro.ValidacaoSmsFragment;
import br.com.zalmetro.passenger.drivermachine.servico.ConfiguracaoCadastroService;
import br.com.zalmetro.passenger.drivermachine.servico.ObterCidadesBandeiraService;
import br.com.zalmetro.passenger.drivermachine.servico.ObterTermoAtualService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback2;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.EnderecoUtil;
import br.com.zalmetro.passenger.drivermachine.util.EnvironmentUtil;
import br.com.zalmetro.passenger.drivermachine.util.ISimpleCallback;
import br.com.zalmetro.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.zalmetro.passenger.drivermachine.util.LoginFacade;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.ModalBottomSheet;
import br.com.zalmetro.passenger.drivermachine.util.RefreshDataUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Implements ICallbackLocalization so that locRet can deliver location fixes to measurementTaken
 * while the new-user flow waits for a position.
 */
public class LoginActivity extends BaseFragmentActivity implements ICallbackLocalization {

    /**
     * Upper bound on the wait for a location fix in obterLocalizacaoEAvancar; once 5000 ms pass,
     * the runnable stops retrieval and shows city selection without a fix.
     */
    private static final int TIMEOUT_OBTENCAO_LOCALIZACAO_MS = 5000;

    /**
     * Intent extra key; when it is true, onCreate logs in with the Facebook SDK's current token,
     * or starts the Facebook permission request if there is no token.
     */
    public static final String LOGIN_AUTOMATICO_FACEBOOK = "login_automatico_facebook";
    /**
     * Duration of the slide transition used by every full-screen step (permission, city and SMS).
     */
    private static final int ANIMACAO_DURACAO_MS = 200;
    /**
     * Values for etapa; onBackPressed maps each one to the step before it, and prosseguirParaEtapa
     * reuses the location and city values to replay a step that was postponed while paused.
     */
    private static final int ETAPA_BOAS_VINDAS = 0;
    private static final int ETAPA_LOGIN = 1;
    private static final int ETAPA_SENHA = 2;
    private static final int ETAPA_SMS = 3;
    private static final int ETAPA_PERMISSAO_LOCALIZACAO = 4;
    private static final int ETAPA_SELECAO_CIDADE = 5;

    /**
     * Current step; each exibir or configurar method sets it when it shows its step, and
     * atualizarVersaoAmbiente only shows the version label once etapa is past the welcome step.
     */
    private int etapa = 0;
    /**
     * Facebook SDK callback manager; onActivityResult forwards every result that is not the GPS
     * request code to it, which is how the FacebookCallback registered in onCreate gets invoked.
     */
    private CallbackManager callbackManager;
    private ConstraintLayout clRoot;
    private TextView txtHeader;
    private View incHeader;
    private LoginEmailFragment loginEmailFragment;
    private LoginSenhaFragment loginSenhaFragment;
    private ValidacaoSmsFragment validacaoSmsFragment;
    private ImageButton btnVoltar;
    private BoasVindasFragment boasVindasFragment;
    private FragmentContainerView containerBoasVindas;
    /**
     * Persisted client setup loaded in onCreate; the flows below read and change the bandeira id,
     * e-mail, phone and password here, and call salvar when a change must persist.
     */
    private ClienteSetupObj cliObj;
    private LocationGooglePlayRetriever locRet;
    private ConstraintLayout clAmbiente;
    private TextView txtVersaoApp;
    private TextView txtPoliticaPrivacidade;
    private LinearLayout layFaleConosco;
    /**
     * Set when a login succeeds while the activity is paused; onResume then opens
     * MainPassageiroActivity and clears the flag.
     */
    private boolean prosseguirLogin = false;
    /**
     * Progress dialog for the login request; showPdLogin creates it lazily and hidePdLogin
     * dismisses it and drops the reference.
     */
    private ProgressDialog pdLogin = null;
    /**
     * Step that could not be shown because the activity was paused or finishing, with -1 meaning
     * none; onResume shows that step and resets this to -1.
     */
    private int prosseguirParaEtapa = -1;
    /**
     * Non-cancelable progress dialog shown while cities, registration settings or a location fix
     * are being fetched; only configurarPdObtendoDados creates, shows and discards it.
     */
    private ProgressDialog pdObtendoDados;
    /**
     * Last login value (e-mail or phone) captured from the login fragment; it is later handed to
     * the SMS fragment, the password step, Facebook password creation, the login request and
     * registration.
     */
    private String login;
    /**
     * Facebook token kept when the login answer carries an fb_email validation error, so that city
     * selection starts registration with the token instead of the typed login;
     * exibirFragmentLoginEmail clears it.
     */
    private String fbToken;
    private ConfiguracaoCadastroService configuracaoCadastroService;
    /**
     * Cities returned by obterCidadesEAvancar; they are handed to the city fragment each time that
     * step opens.
     */
    private ObterCidadesBandeiraObj.CidadeBandeira[] cidades;
    private FragmentContainerView containerTelaCheia;
    private PermissaoLocalizacaoFragment permissaoLocalizacaoFragment;
    private SelecaoCidadeFragment selecaoCidadeFragment;
    private ActivityResultLauncher<Intent> esqueceuSenhaResultLaucher;
    /**
     * Guard against stacking permission or GPS dialogs: it is set when one is launched and cleared
     * when onRequestPermissionsResult or the GPS onActivityResult comes back.
     */
    boolean permissaoRequisitada;
    /**
     * Settings prompt shown after an earlier denial; it stays non-null while open so that
     * exibirModalErroGps shows at most one, and its dismiss listener resets it.
     */
    private BottomSheetDialog dialogAvisoGps;
    /**
     * Timeout action for the location wait, created once and reused; a non-null value also tells
     * measurementTaken that a wait has been started.
     */
    private Runnable aguardandoLocalizacaoRunnable;
    private ActivityResultLauncher<Intent> cadastroResultLauncher;
    /**
     * Environment list loaded asynchronously in atualizarVersaoAmbiente; until that load succeeds
     * it is null and the environment button only shows a toast.
     */
    private EnvironmentResponseJson[] ambientes = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ManagerUtil.setStatusBarTransparente(this, false);
        // Keeps the keyboard from resizing or panning the window, so the footer links and the
        // stacked containers stay in place when a field gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        locRet = LocationGooglePlayRetriever.getInstance(this);

        btnVoltar = findViewById(R.id.layVoltarModalBtn);
        txtHeader = findViewById(R.id.layModalTitle);
        txtVersaoApp = findViewById(R.id.txtVersaoApp);
        containerBoasVindas = findViewById(R.id.fragmentBoasVindas);
        containerTelaCheia = findViewById(R.id.containerTelaCheia);
        incHeader = findViewById(R.id.incHeader);
        clAmbiente = findViewById(R.id.clAmbiente);
        clRoot = findViewById(R.id.clRoot);
        txtPoliticaPrivacidade = findViewById(R.id.txtPoliticaPrivacidade);
        layFaleConosco = findViewById(R.id.layFaleConosco);

        // Loaded before any listener is attached, because the listeners and the choice of first
        // step below all read it.
        cliObj = ClienteSetupObj.carregar(LoginActivity.this);

        txtHeader.setText(R.string.app_name);

        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        txtPoliticaPrivacidade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches the current privacy terms for the saved bandeira and opens them on
                // success; a null result or a response that is not a success shows the
                // legal-unavailable error screen instead.
                ObterTermoAtualService service = new ObterTermoAtualService(LoginActivity.this, new ICallback() {
                    @Override
                    public void callback(String msg, Serializable result) {
                        ObterTermoAtualObj obtereTermoAtualObj = null;
                        boolean sucess = false;
                        if (result != null) {
                            obtereTermoAtualObj = (ObterTermoAtualObj) result;
                            sucess = obtereTermoAtualObj.isSuccess();
                        }
                        if (sucess) {
                            TermosUsoPrivacidadeActivity.abrirTelaPoliticaPrivacidade(LoginActivity.this, obtereTermoAtualObj.getResponse(), true, false, false);
                        } else {
                            MensagemErroModalActivity.irParaTela(LoginActivity.this, R.string.termos_de_uso_titulo, R.string.algoDeuErrado, R.string.legal_indisponivel, false, true);
                        }
                    }
                });
                ObterTermoAtualObj obtereTermoAtualObj = new ObterTermoAtualObj();
                obtereTermoAtualObj.setBandeira_id(cliObj.getBandeiraConfiguracaoId());
                obtereTermoAtualObj.setCliente_id(null);
                service.enviar(obtereTermoAtualObj);
            }
        });

        layFaleConosco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the about/contact screen with a fade; the link itself is only visible when
                // a sobre URL is configured (see exibirFragmentLoginEmail).
                Intent it = new Intent(LoginActivity.this, SobrePassageiroActivity.class);
                startActivity(it);
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        // The callback is registered before any login below can start, so that results routed
        // through callbackManager in onActivityResult reach it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // A successful Facebook login that carries a token goes straight to the
                        // backend login; a null result or a null token is ignored without
                        // feedback.
                        if (loginResult != null) {
                            AccessToken accessToken = loginResult.getAccessToken();
                            if (accessToken != null) {
                                String fbAccessToken = accessToken.getToken();
                                chamarLoginViaFacebook(fbAccessToken);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling only offers password creation when the stored setup flags an
                        // earlier Facebook login error; otherwise a cancel does nothing.
                        if (cliObj.getError_facebook_login()) {
                            showDefinirSenhaDialog();
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        // Any SDK error is logged and then always offers password creation as an
                        // alternative way in.
                        CrashUtil.logException(error);

                        showDefinirSenhaDialog();
                    }
                });

        // On first launch the welcome screen is shown once and the flag is persisted right away,
        // so every later launch opens directly on the login field.
        if (cliObj.getPrimeiraVez()) {
            cliObj.setPrimeiraVez(false);
            cliObj.salvar(LoginActivity.this);

            exibirFragmentBoasVindas();
        } else {
            // Hides the SMS step before the login field is shown; with no SMS fragment yet this
            // only hides the full-screen container.
            configurarFragmentSms(false);
            exibirFragmentLoginEmail();
        }

        Intent it = getIntent();
        // Automatic Facebook login: reuse the SDK's current token when it is non-empty, otherwise
        // request public_profile and email, whose result comes back through the FacebookCallback
        // above.
        boolean logarAutomaticamenteFacebook = it.getBooleanExtra(LOGIN_AUTOMATICO_FACEBOOK, false);
        if (logarAutomaticamenteFacebook) {
            AccessToken acessToken = AccessToken.getCurrentAccessToken();
            String token = null;
            if (acessToken != null) {
                token = acessToken.getToken();
            }
            if (!Util.ehVazio(token)) {
                chamarLoginViaFacebook(token);
            } else {
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
            }
        }

        // Launchers are registered in onCreate, as the Activity Result API requires them to be
        // registered before the activity starts. After a successful registration, city selection
        // is closed, the stored password is dropped and the login field is shown again.
        cadastroResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == RESULT_OK) {
                    configurarFragmentSelecaoCidade(false);
                    cliObj.setSenha(null);
                    exibirFragmentLoginEmail();
                }
            }
        });

        esqueceuSenhaResultLaucher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
            // Forgot-password result: only RESULT_OK with a LOGIN_ATUALIZADO extra is handled, and
            // a destroyed activity ignores it. A non-null value becomes the stored e-mail, with
            // phone and password cleared and saved.
            if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().hasExtra("LOGIN_ATUALIZADO")) {
                if (isDestroyed()) {
                    return;
                }
                login = result.getData().getStringExtra("LOGIN_ATUALIZADO");
                if (login != null) {
                    cliObj.setEmail(login);
                    cliObj.setTelefone(null);
                    cliObj.setSenha(null);
                    cliObj.salvar(this);
                }
                // Runs whether or not the extra held a value, and then refreshes whichever of the
                // two login fragments is currently visible.
                LoginEmailFragment.atualizarLogin(this);
                if (loginEmailFragment != null && loginEmailFragment.isVisible()) {
                    loginEmailFragment.atualizarDados();
                } else if (loginSenhaFragment != null && loginSenhaFragment.isVisible()) {
                    loginSenhaFragment.atualizarView(login);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back follows the step: password returns to the login field, login returns to welcome,
        // SMS asks for confirmation first, permission returns to login, and the welcome step (or
        // any other value) finishes the activity.
        if (etapa == ETAPA_SENHA) {
            // The fragment is dismissed and its reference dropped so that the next password step
            // builds a fresh one with the current login.
            loginSenhaFragment.dismiss();
            loginSenhaFragment = null;

            configurarFragmentSms(false);
            exibirFragmentLoginEmail();
        } else if (etapa == ETAPA_LOGIN) {
            loginEmailFragment.dismiss();
            loginEmailFragment = null;

            exibirFragmentBoasVindas();
        } else if (etapa == ETAPA_SMS) {
            // Only the go-back-anyway action leaves the SMS step; the other button just closes the
            // sheet and the code wait continues.
            ModalBottomSheet.show(this, getString(R.string.temCertezaDesejaVoltar), getString(R.string.avisoSaidaTelaSms), 0, 0, getString(R.string.aguardarCodigoSms),
                    null, getString(R.string.voltarMesmoAssim), () -> {
                        configurarFragmentSms(false);
                        exibirFragmentLoginEmail();
                    });
        } else if (etapa == ETAPA_PERMISSAO_LOCALIZACAO) {
            configurarFragmentPermissaoLocalizacao(false);
            exibirFragmentLoginEmail();
        } else if (etapa == ETAPA_SELECAO_CIDADE) {
            // From city selection, back goes to the login field when location is usable; otherwise
            // the permission step is shown again. Location retrieval is stopped in both cases.
            if (possuiPermissaoLocalizacao()) {
                configurarFragmentSelecaoCidade(false);
                exibirFragmentLoginEmail();
            } else {
                configurarFragmentPermissaoLocalizacao(true);
            }
            locRet.stopRetrieval();
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays actions postponed while paused: a successful login that could not open the main
        // screen, and a permission or city step that configurar refused to show. The pending step
        // is cleared after a single attempt.
        if (prosseguirLogin) {
            prosseguirLogin = false;
            Intent it = new Intent(LoginActivity.this, MainPassageiroActivity.class);
            startActivity(it);
        }
        if (prosseguirParaEtapa == ETAPA_PERMISSAO_LOCALIZACAO) {
            configurarFragmentPermissaoLocalizacao(true);
        } else if (prosseguirParaEtapa == ETAPA_SELECAO_CIDADE) {
            configurarFragmentSelecaoCidade(true);
        }
        prosseguirParaEtapa = -1;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the activity as paused; chamarServicoLogin and the configurar methods check this
        // flag and defer their work to onResume.
        isPaused = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops location updates whenever the screen is no longer visible;
        // obterLocalizacaoEAvancar and the permission flow start them again when a fix is needed.
        locRet.stopRetrieval();
    }

    private void exibirFragmentBoasVindas() {
        etapa = ETAPA_BOAS_VINDAS;

        boasVindasFragment = BoasVindasFragment.newInstance();

        // The welcome step hides the header, environment panel and footer links and uses a
        // coloured status bar; avancarTelaLogin reverses these changes.
        containerBoasVindas.setVisibility(View.VISIBLE);
        incHeader.setVisibility(View.GONE);
        clAmbiente.setVisibility(View.GONE);
        txtPoliticaPrivacidade.setVisibility(View.GONE);
        layFaleConosco.setVisibility(View.GONE);
        ManagerUtil.setStatusBarColorida(this);

        FragmentManager supportFragmentManager = getSupportFragmentManager();

        // Added rather than replaced because the welcome fragment has its own container;
        // avancarTelaLogin dismisses it before the login field appears.
        supportFragmentManager.beginTransaction()
                .setReorderingAllowed(true)
                .add(R.id.fragmentBoasVindas, boasVindasFragment)
                .commit();
    }

    /**
     * Public exit from the welcome step: restores the transparent status bar, dismisses the
     * welcome fragment if there is one, hides its container, hides the SMS step and opens the
     * login field.
     */
    public void avancarTelaLogin() {
        ManagerUtil.setStatusBarTransparente(this, false);

        if (boasVindasFragment != null) {
            boasVindasFragment.dismiss();
            boasVindasFragment = null;
        }
        containerBoasVindas.setVisibility(View.GONE);

        configurarFragmentSms(false);

        exibirFragmentLoginEmail();
    }

    private void exibirFragmentLoginEmail() {
        etapa = ETAPA_LOGIN;
        incHeader.setVisibility(View.VISIBLE);
        txtPoliticaPrivacidade.setVisibility(View.VISIBLE);
        // The contact link is shown only when the setup has a non-empty sobre URL.
        layFaleConosco.setVisibility(Util.ehVazio(cliObj.getUrlSobre()) ? View.GONE : View.VISIBLE);
        loginEmailFragment = LoginEmailFragment.newInstance();

        atualizarVersaoAmbiente();

        // Clears any pending Facebook token so that registration started from this step uses the
        // typed login instead.
        fbToken = null;

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // Four callbacks: back to welcome; continue with a login type and value; Facebook login
        // for the typed value; and a request to show the data progress dialog.
        loginEmailFragment.setCallbacks(() -> {
            loginEmailFragment.dismiss();
            loginEmailFragment = null;

            exibirFragmentBoasVindas();
        }, (tipoLogin, login) -> {
            // The login type picks the next step: SMS opens code validation, Facebook shows the
            // linked-account warning, cadastro fetches cities for registration, and any other type
            // goes to the password step. Only the cadastro path leaves the progress dialog up, and
            // null input hides it.
            boolean obtendoDados = false;
            if (tipoLogin != null && login != null) {
                this.login = login;
                fbToken = null;
                if (TipoLoginEnum.isSms(tipoLogin)) {
                    loginEmailFragment.removerFocoEdtLogin();
                    configurarFragmentSms(true);
                } else if (TipoLoginEnum.isFacebook(tipoLogin)) {
                    exibirAvisoFacebook();
                } else if (TipoLoginEnum.isCadastro(tipoLogin)) {
                    obtendoDados = true;
                    loginEmailFragment.removerFocoEdtLogin();
                    obterCidadesEAvancar(login, null);
                } else {
                    loginEmailFragment.dismiss();
                    loginEmailFragment = null;

                    configurarFragmentSms(false);
                    exibirFragmentLoginSenha(login);
                }
            }
            configurarPdObtendoDados(obtendoDados);
        }, (login) -> {
            this.login = login;
            // Keeps the typed login, then starts the Facebook permission request; the outcome
            // arrives at the FacebookCallback registered in onCreate.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        }, () -> configurarPdObtendoDados(true));

        // replace puts the login field in containerCampos, the same slot the password fragment
        // uses, so only one of the two is attached at a time.
        supportFragmentManager
                .beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.containerCampos, loginEmailFragment)
                .commit();
    }

    /**
     * Offers two ways forward for an e-mail tied to Facebook: continue with the Facebook SDK
     * login, or open password creation prefilled with the current login.
     */
    private void exibirAvisoFacebook() {
        ModalBottomSheet.showAvisoFacebook(this, getString(R.string.emailVinculadoFacebook), getString(R.string.descricaoErroFacebook),
                getString(R.string.continuarFacebook), () -> {
                    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
                }, getString(R.string.criarSenha), () -> {
                    Intent it = new Intent(LoginActivity.this, EsqueceuSenhaActivity.class);
                    it.putExtra("DEFINIR_NOVA_SENHA", true);
                    it.putExtra("LOGIN_ESQUECEU_SENHA", login);
                    startActivity(it);
                    overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
                });
    }

    /**
     * Password step: the login travels to the fragment as the LOGIN argument, the footer links are
     * hidden, and the fragment's forgot-password request goes to chamarEsqueciSenha.
     */
    private void exibirFragmentLoginSenha(String loginFinal) {
        etapa = ETAPA_SENHA;
        incHeader.setVisibility(View.VISIBLE);
        txtPoliticaPrivacidade.setVisibility(View.GONE);
        layFaleConosco.setVisibility(View.GONE);
        loginSenhaFragment = LoginSenhaFragment.newInstance();

        Bundle b = new Bundle();
        b.putString("LOGIN", loginFinal);
        loginSenhaFragment.setArguments(b);

        loginSenhaFragment.setCallback((login) -> chamarEsqueciSenha(login));
        atualizarVersaoAmbiente();

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        supportFragmentManager
                .beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.containerCampos, loginSenhaFragment)
                .commit();
    }

    private void configurarFragmentPermissaoLocalizacao(boolean visivel) {
        // A step cannot be shown while paused, destroyed or finishing, so it is recorded in
        // prosseguirParaEtapa for onResume to show; hiding always goes ahead.
        if (visivel && (isPaused || isDestroyed() || isFinishing())) {
            prosseguirParaEtapa = ETAPA_PERMISSAO_LOCALIZACAO;
            return;
        }

        Slide transition = new Slide(Gravity.END);
        transition.setDuration(ANIMACAO_DURACAO_MS);
        transition.addTarget(containerTelaCheia);

        // beginDelayedTransition must come before the visibility change so that the change is
        // captured and animated as a slide from the end edge.
        TransitionManager.beginDelayedTransition(clRoot, transition);

        containerTelaCheia.setVisibility(visivel ? View.VISIBLE : View.GONE);

        if (visivel) {
            etapa = ETAPA_PERMISSAO_LOCALIZACAO;
            txtHeader.setText(R.string.localizacao);
            ManagerUtil.hideSoftKeyboard(this);

            // The fragment and its callback are created once and reused; allowing location leads
            // to the permission request and a fix, while declining goes straight to city
            // selection.
            if (permissaoLocalizacaoFragment == null) {
                permissaoLocalizacaoFragment = new PermissaoLocalizacaoFragment();
                permissaoLocalizacaoFragment.setOnOpcaoSelecionadaCallback(new ISimpleCallback<Boolean>() {
                    @Override
                    public void callback(Boolean permitir) {
                        if (permitir) {
                            requisitarPermissaoLocalizacaoEAvancar();
                        } else {
                            configurarFragmentSelecaoCidade(true);
                        }
                    }
                });
            }

            // commitNow attaches the fragment synchronously instead of waiting for the next frame.
            getSupportFragmentManager()
                    .beginTransaction()
                    .setReorderingAllowed(true)
                    .replace(R.id.containerTelaCheia, permissaoLocalizacaoFragment)
                    .setCustomAnimations(R.anim.anim_slide_left, R.anim.anim_slide_exit_left)
                    .commitNow();
        }
    }

    private void configurarFragmentSelecaoCidade(boolean visivel) {
        if (visivel && (isPaused || isDestroyed() || isFinishing())) {
            prosseguirParaEtapa = ETAPA_SELECAO_CIDADE;
            return;
        }

        Slide transition = new Slide(Gravity.END);
        transition.setDuration(ANIMACAO_DURACAO_MS);
        transition.addTarget(containerTelaCheia);

        TransitionManager.beginDelayedTransition(clRoot, transition);

        containerTelaCheia.setVisibility(visivel ? View.VISIBLE : View.GONE);

        if (visivel) {
            etapa = ETAPA_SELECAO_CIDADE;
            txtHeader.setText(R.string.cidade);
            ManagerUtil.hideSoftKeyboard(this);

            // Created once; on selection a positive id becomes the saved bandeira id, and a zero
            // or negative id is only logged. Registration then starts with the Facebook token if
            // one is pending, otherwise with the typed login.
            if (selecaoCidadeFragment == null) {
                selecaoCidadeFragment = new SelecaoCidadeFragment();
                selecaoCidadeFragment.setOnCidadeSelecionadaCallback(new ISimpleCallback<Integer>() {
                    @Override
                    public void callback(Integer idBandeiraSelecionada) {
                        if (idBandeiraSelecionada > 0) {
                            cliObj.setBandeiraConfiguracaoId(String.valueOf(idBandeiraSelecionada));
                            cliObj.salvar(LoginActivity.this);
                        } else {
                            CrashUtil.logException(new Exception("Bandeira selecionada inválida: " + idBandeiraSelecionada));
                        }

                        if (Util.ehVazio(fbToken)) {
                            irParaCadastro(login, null);
                        } else {
                            irParaCadastro(null, fbToken);
                        }
                    }
                });
            }

            getSupportFragmentManager()
                    .beginTransaction()
                    .setReorderingAllowed(true)
                    .setCustomAnimations(R.anim.anim_slide_left, R.anim.anim_slide_exit_left)
                    .replace(R.id.containerTelaCheia, selecaoCidadeFragment)
                    .commitNow();

            // Cities are passed and the previous choice reset after commitNow, so the fragment is
            // attached when it receives them, and this is repeated each time the step opens.
            selecaoCidadeFragment.setCidades(cidades);
            selecaoCidadeFragment.resetCidadeSelecionada();
        }
    }

    private void atualizarVersaoAmbiente() {
        // Outside production and past the welcome step, shows the panel with the version: the
        // first character of getAppVersion is replaced by "v", so a value such as "12.3" is shown
        // as "v2.3".
        if (!EnvironmentUtil.isProd(Util.getPropertiesURL(this)) && etapa > ETAPA_BOAS_VINDAS) {
            clAmbiente.setVisibility(View.VISIBLE);
            String versao = ManagerUtil.getAppVersion(this);
            String tipoAmbiente = "v" + versao.substring(1);
            txtVersaoApp.setText(tipoAmbiente);
        }

        Button btnAlterarAmbiente = findViewById(R.id.btnAlterarAmbiente);

        // When switching environments is not allowed, the panel is hidden even if the check above
        // showed it, and no button setup or list load takes place.
        if (!EnvironmentUtil.permiteAlterarAmbiente(this)) {
            clAmbiente.setVisibility(View.GONE);
            return;
        }

        String prefixoUrl = EnvironmentUtil.getBackendUrlPrefix(this);
        // Capitalises the URL prefix for display, so "homolog" becomes "Homolog"; the prefix must
        // have at least one character or substring(0, 1) throws.
        String nomeAmbienteBase = prefixoUrl.substring(0, 1).toUpperCase() + prefixoUrl.substring(1);

        String bandeiraAtual = EnvironmentUtil.getEnvironmentBandeira(this);
        boolean temBandeiraAtual = !Util.ehVazio(bandeiraAtual);

        // Button label is the environment name over the bandeira name, or "..." until the bandeira
        // is known.
        btnAlterarAmbiente.setText(nomeAmbienteBase + "\n" + (Util.ehVazio(bandeiraAtual) ? "..." : bandeiraAtual));
        btnAlterarAmbiente.setVisibility(View.VISIBLE);

        btnAlterarAmbiente.setOnClickListener((it) -> {
            if (ambientes != null) {
                onClickBotaoAmbiente();
            } else {
                Toast.makeText(LoginActivity.this, R.string.mensagem_erro_obter_ambientes, Toast.LENGTH_SHORT).show();
            }
        });

        // Loads the environment list on every call and keeps it for the switch dialog. With no
        // stored bandeira, the current URL and app key are matched case-insensitively against the
        // list, and the match is saved and put on the button.
        EnvironmentUtil.loadEnvironmentsList(this, (msgErro, result) -> {
            EnvironmentResponseObj listaAmbientes = (EnvironmentResponseObj) result;
            if (listaAmbientes != null && listaAmbientes.isSuccess()) {
                ambientes = listaAmbientes.getResponse();
                if (!temBandeiraAtual) {
                    String urlAtual = Util.getURL(this);
                    String appKeyAtual = Util.getAppKey(this);
                    // Name derived from the app key, kept if nothing matches; when several entries
                    // match, the last one wins because the loop does not stop.
                    String nomeBandeiraAtual = EnvironmentUtil.getBandeiraPelaAppKey(this);
                    for (EnvironmentResponseJson ambiente : ambientes) {
                        if (urlAtual.equalsIgnoreCase(ambiente.getUrl())) {
                            for (EnvironmentBandeira bandeira : ambiente.getBandeiras()) {
                                if (appKeyAtual.equalsIgnoreCase(bandeira.getAppkey())) {
                                    nomeBandeiraAtual = bandeira.getNome();
                                    EnvironmentUtil.setEnvironment(this, ambiente.getUrl(), bandeira);
                                }
                            }
                        }
                    }
                    String nomeAmbienteFinal = nomeAmbienteBase + "\n" + nomeBandeiraAtual;
                    // The label is posted to the handler rather than set directly inside the load
                    // callback.
                    handler.post(() -> btnAlterarAmbiente.setText(nomeAmbienteFinal));
                }
            }
        });
    }

    /**
     * Shows or hides the SMS code step in the full-screen container. The fragment is created and
     * added once with the current login; later shows reuse it, updating the phone, requesting a
     * new code and clearing the inputs. Hiding unregisters its SMS broadcast receiver.
     */
    private void configurarFragmentSms(boolean exibir) {

        Slide transition = new Slide(Gravity.END);
        transition.setDuration(ANIMACAO_DURACAO_MS);
        transition.addTarget(containerTelaCheia);

        TransitionManager.beginDelayedTransition(clRoot, transition);

        containerTelaCheia.setVisibility(exibir ? View.VISIBLE : View.GONE);

        if (exibir) {
            etapa = ETAPA_SMS;

            ManagerUtil.hideSoftKeyboard(this);

            if (validacaoSmsFragment == null) {
                validacaoSmsFragment = ValidacaoSmsFragment.newInstance(login);
                // The first callback switches to password login; the second sends the code and SMS
                // token as a login of type "T" through chamarServicoLogin.
                validacaoSmsFragment.setCallbacks(() -> {
                    configurarFragmentSms(false);
                    exibirFragmentLoginSenha(login);
                }, (smsCode, smsToken) -> {
                    LoginObj logObj = new LoginObj();
                    logObj.setLogin(login);
                    logObj.setTipoLogin("T");
                    logObj.setSmsCode(smsCode);
                    logObj.setTxmSmsToken(smsToken);
                    chamarServicoLogin(logObj);
                });

                FragmentManager supportFragmentManager = getSupportFragmentManager();
                supportFragmentManager
                        .beginTransaction()
                        .setReorderingAllowed(true)
                        .add(R.id.containerTelaCheia, validacaoSmsFragment)
                        .setCustomAnimations(R.anim.anim_slide_left, R.anim.anim_slide_exit_right)
                        .commit();
            } else {
                txtHeader.setText(R.string.codigoDeVerificacao);
                validacaoSmsFragment.setTelefone(login);
                validacaoSmsFragment.solicitarCodigo();
                validacaoSmsFragment.esvaziarInputs();
            }
        } else if (validacaoSmsFragment != null) {
            validacaoSmsFragment.removerSmsBroadcastReceiver();
        }
    }

    /**
     * Index 0 of the options is manual entry, so environment i sits at i + 1; with 3 environments
     * the dialog shows 4 options and choice 2 maps to ambientes[1].
     */
    private void onClickBotaoAmbiente() {
        if (ambientes == null || ambientes.length == 0) {
            Toast.makeText(this, "Lista de ambientes vazia", Toast.LENGTH_SHORT).show();
            return;
        }

        String[] ambientesString = new String[ambientes.length + 1];

        for (int i = 0; i < ambientes.length; i++) {
            ambientesString[i + 1] = ambientes[i].getNome();
        }
        ambientesString[0] = "Inserir manualmente";

        Util.showMultipleOptionsDialogWithMessage(this, "Escolha o ambiente desejado", "", ambientesString, (msg, result) -> {
            int indexAmbienteEscolhido = (int)result;

            if (indexAmbienteEscolhido == 0) { //inserir manualmente
                showCustomEnvironmentDialog(
                        "Insira o endereço",
                        "Para Docker, conecte-se na mesma rede que o computador servidor e insira abaixo o IP de rede e a porta alocada.\n\n" +
                                "Após confirmar, o endereço será formatado para:\n" +
                                "http://<endereco>/api/",
                        EnvironmentUtil.loadSavedInputIP(this),
                        (onClickIp) -> {
                            String ip = (String) onClickIp.getTag();
                            if (!ip.startsWith("http://") && !ip.startsWith("https://")) {
                                ip = "http://" + ip;
                            }

                            if (!ip.endsWith("/")) {
                                ip = ip + "/";
                            }
                            if (!ip.endsWith("api/")) {
                                ip = ip + "api/";
                            }
                            String endereco = ip;
                            showCustomEnvironmentDialog(
                                    "Insira a chave de app",
                                    "A chave pode ser encontrada na aba API ao acessar a configuração da bandeira pelo Admin geral (chefão)." +
                                            "\n\nCaso demore para carregar o servidor, verifique se o endereço foi inserido corretamente.",
                                    EnvironmentUtil.loadSavedInputAppKey(this),
                                    (onClickAppKey) -> {
                                        // The app key from the second dialog arrives as the
                                        // clicked button's tag, set by
                                        // addCustomEnvironmentTextContentView.
                                        String chave = (String) onClickAppKey.getTag();
                                        changeEnvironmennt(endereco, new EnvironmentBandeira(chave));
                                    });
                        });
                return;
            }

            // Choices outside the environment range show an error toast. Otherwise a second dialog
            // lists the chosen environment's bandeiras in array order, so the picked index maps
            // directly into getBandeiras().
            if (indexAmbienteEscolhido >= 1 && indexAmbienteEscolhido <= ambientes.length) {
                EnvironmentResponseJson ambienteSelecionado = ambientes[indexAmbienteEscolhido - 1];
                String[] bandeirasString = new String[ambienteSelecionado.getBandeiras().length];
                for (int i = 0; i < bandeirasString.length; i++) {
                    bandeirasString[i] = ambienteSelecionado.getBandeiras()[i].getNome();
                }

                Util.showMultipleOptionsDialogWithMessage(this, "Escolha uma bandeira do ambiente " + ambienteSelecionado.getNome(), "", bandeirasString, (msg2, result2) -> {
                    int indexBandeiraSelecionada = (int) result2;
                    EnvironmentBandeira bandeiraSelecionada = ambienteSelecionado.getBandeiras()[indexBandeiraSelecionada];
                    changeEnvironmennt(ambienteSelecionado.getUrl(), bandeiraSelecionada);
                });
            } else {
                Toast.makeText(this, R.string.mensagem_erro_alterar_ambiente, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Applies the new URL and app key, then refreshes the configuration; only when the refresh
     * succeeds are the typed inputs saved and the activity restarted without animation, by
     * finishing and starting its own intent.
     */
    private void changeEnvironmennt(String newBackendUrl, EnvironmentBandeira newAppKeyInfo) {
        EnvironmentUtil.setEnvironment(this, newBackendUrl, newAppKeyInfo);
        RefreshDataUtil.refreshConfigData(this, true, (msgErro, result) -> {
            if(!result) {
                return;
            }
            EnvironmentUtil.saveInputIpAndAppKey(this);
            finish();
            overridePendingTransition(0, 0);
            startActivity(getIntent());
            overridePendingTransition(0, 0);
        });
    }

    /**
     * Builds a single-field input dialog; OK hands the non-empty text to the listener through the
     * clicked view's tag, and once the dialog is shown the keyboard is opened through a post to
     * the handler.
     */
    public void showCustomEnvironmentDialog(String title, String message, String predefinedText, View.OnClickListener onClickOkListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_CustomDialogTxm);
        View view = addCustomEnvironmentTextContentView(builder, title, message, predefinedText, onClickOkListener);
        AlertDialog dialog = builder.create();
        addCancelButtonClick(view, dialog);
        dialog.setOnShowListener(dialogInterface -> {
            EditText editText = view.findViewById(R.id.editText);
            handler.post(() -> ManagerUtil.showSoftKeyboard(this, editText));
        });
        dialog.show();
    }

    private View addCustomEnvironmentTextContentView(AlertDialog.Builder builder, String title, String message, String predefinedText, View.OnClickListener onClickOkListener) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the builder takes the view through setView.
        View view = inflater.inflate(R.layout.txm_dialog, null);
        builder.setView(view);
        TextView txtTitle = view.findViewById(R.id.title);
        txtTitle.setText(title);
        TextView txtMessage = view.findViewById(R.id.message);
        txtMessage.setText(message);

        EditText editText = view.findViewById(R.id.editText);
        editText.setVisibility(View.VISIBLE);
        // Prefilled text puts the cursor at its end so that the user can keep typing.
        if (!Util.ehVazio(predefinedText)) {
            editText.setText(predefinedText);
            editText.setSelection(predefinedText.length());
        }

        View viewButton = view.findViewById(R.id.viewButton);
        viewButton.setVisibility(View.VISIBLE);
        Button btnOk = view.findViewById(R.id.btnOK);
        btnOk.setText(R.string.confirmar);
        btnOk.setVisibility(View.VISIBLE);
        // Empty input is ignored and the dialog stays open; otherwise the text is set as the
        // button's tag for the listener, and OK itself never dismisses the dialog.
        btnOk.setOnClickListener(it -> {
            String input = editText.getText().toString();
            if (Util.ehVazio(input)) {
                return;
            }

            it.setTag(input);
            onClickOkListener.onClick(it);
        });
        // Only the label is set here; addCancelButtonClick attaches the action once the dialog
        // exists.
        Button btnCancel = view.findViewById(R.id.btnCancelar);
        btnCancel.setText(R.string.voltar);
        return view;
    }

    private void addCancelButtonClick(View view, AlertDialog alertDialog) {
        Button btnCancel = view.findViewById(R.id.btnCancelar);
        int shortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // Cancel dismisses after the platform's short animation duration, posted on the button
        // itself.
        btnCancel.setOnClickListener(v -> v.postDelayed(alertDialog::dismiss, shortAnimationDuration));
    }

    /**
     * Prefills the forgot-password screen only when the login is a valid e-mail or a masked phone;
     * the result comes back to esqueceuSenhaResultLaucher.
     */
    public void chamarEsqueciSenha(String login) {
        Intent it = new Intent(LoginActivity.this, EsqueceuSenhaActivity.class);
        if (Util.ehEmailValido(login) || Util.isTelefoneComMascara(login)) {
            it.putExtra("LOGIN_ESQUECEU_SENHA", login);
        }
        esqueceuSenhaResultLaucher.launch(it);
        overridePendingTransition(0, 0);
    }

    /**
     * Facebook login sends only the token; chamarServicoLogin adds the FCM token and the app
     * version.
     */
    private void chamarLoginViaFacebook(String fbAccessToken) {
        LoginObj logObj = new LoginObj();
        logObj.setFb_access_token(fbAccessToken);

        chamarServicoLogin(logObj);
    }

    /**
     * Adds the FCM token as user_id and the app version, shows the verifying dialog and calls
     * LoginFacade. The Facebook and SMS tokens are read before the call so they can be stored with
     * the client after a success.
     */
    private void chamarServicoLogin(LoginObj logObj) {
        String fbAccessToken = logObj.getFbAccessToken();
        String txmSmsToken = logObj.getTxmSmsToken();
        String userID = FcmConfigObj.carregar(LoginActivity.this).getToken();
        logObj.setUser_id(userID);
        logObj.setVersao(ManagerUtil.getAppVersion(this));

        LoginFacade loginFacade = LoginFacade.getInstance(this);
        showPdLogin();
        loginFacade.doLogin(logObj, new ICallback2() {
            @Override
            public void callback(final String msgErro, final Serializable result, final boolean connFailed) {
                // Handling is posted to the handler so that dialogs and navigation run there
                // instead of on the facade's callback thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hidePdLogin();
                        // Local flag shadowing the field: true means the login succeeded or
                        // registration goes on after an fb_email error. When it stays false, the
                        // Facebook session is logged out and an error is shown if one applies.
                        boolean prosseguirLogin = false;
                        boolean obtendoDados = false;
                        if (result instanceof LoginObj) {
                            LoginObj logObj = (LoginObj)result;
                            if (logObj.isSuccess()) {
                                prosseguirLogin = true;
                                // Stores the login answer in the client setup together with the
                                // typed login and both tokens before moving on.
                                cliObj.carregarFromLoginObj(LoginActivity.this, logObj, login, null, fbAccessToken, txmSmsToken);

                                EnderecoUtil.setMeusEnderecos(getApplicationContext());

                                // The main screen is not started while paused; the field is set
                                // instead and onResume opens it.
                                if (isPaused) {
                                    LoginActivity.this.prosseguirLogin = true;
                                } else {
                                    Intent it = new Intent(LoginActivity.this, MainPassageiroActivity.class);
                                    startActivity(it);
                                }
                            } else if (logObj.getValidationErrors() != null && logObj.getValidationErrors().length > 0 && logObj.getValidationErrors()[0] != null && "fb_email".equalsIgnoreCase(logObj.getValidationErrors()[0].getField())) {
                                fbToken = fbAccessToken;
                                prosseguirLogin = true;
                                obtendoDados = true;
                                obterCidadesEAvancar(null, fbAccessToken);
                            }
                        } else if (result != null) {
                            // A non-null result that is not a LoginObj is logged and handled as a
                            // failed login.
                            CrashUtil.logException(new Exception("SegurancaLogin: Resposta não é do machine e não veio nula"));
                        }
                        configurarPdObtendoDados(obtendoDados);
                        if (!prosseguirLogin) {
                            LoginManager.getInstance().logOut();
                            // A connection failure shows the generic connection message; otherwise
                            // the server message is shown, and only if it is non-empty.
                            if (connFailed) {
                                Util.showMessageAviso(LoginActivity.this, R.string.mensagem_erro_falha_conexão);
                            } else if (!Util.ehVazio(msgErro)) {
                                Util.showMessageAviso(LoginActivity.this, msgErro);
                            }
                        }
                    }
                });
            }
        });
    }

    private void showPdLogin()
    {
        // No dialog is shown for a finishing activity; otherwise the dialog is created on first
        // use and reused.
        if (!isFinishing()) {
            if (pdLogin == null) {
                pdLogin = Util.getProgressDialog(LoginActivity.this);
                pdLogin.setMessage(getString(R.string.verificando));
                pdLogin.setIndeterminate(true);
            }
            pdLogin.show();
        }
    }

    private void hidePdLogin()
    {
        // Only a showing dialog is dismissed and released; one that exists but is not showing is
        // kept for reuse.
        if (pdLogin != null && pdLogin.isShowing())
        {
            pdLogin.dismiss();
            pdLogin = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // GPS-settings result: clears the request guard and retries the permission-and-location
        // flow only on RESULT_OK. Every other result goes to the Facebook SDK.
        if (requestCode == MainPassageiroActivity.GPS_DESATIVADO_REQUEST_CODE) {
            permissaoRequisitada = false;
            if (resultCode == RESULT_OK) {
                requisitarPermissaoLocalizacaoEAvancar();
            }
        }
        else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean negado = true;

        // Permission counts as granted only when both the fine and the coarse results are granted.
        // The outcome is saved as PERMISSION_DENIED_BY_USER so the next attempt shows the settings
        // prompt instead of asking again; an empty result array, as the platform returns for an
        // interrupted request, counts as denied.
        if (requestCode == Util.PERMISSION_REQUEST_ACCESS_LOCATION) {
            permissaoRequisitada = false;
            SharedPreferences prefs = getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults.length >= 2 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    negado = false;
                }
                editor.putBoolean("PERMISSION_DENIED_BY_USER", negado);
            } else {
                editor.putBoolean("PERMISSION_DENIED_BY_USER", true);
            }
            editor.apply();
        }

        // negado stays true for any other request code, so only a granted location request
        // continues the flow.
        if (!negado) {
            requisitarPermissaoLocalizacaoEAvancar();
        }
    }

    /**
     * Shown when a denial was recorded; its action opens this app's system details page.
     */
    private void exibirModalErroGps() {
        if (dialogAvisoGps == null) {
            dialogAvisoGps = ModalBottomSheet.show(this,
                    getString(R.string.habilitarAcessoGps), getString(R.string.descricaoHabilitarGpsPermissoes),
                    null, 0, 0, getString(R.string.abrirPermissoes),
                    this::abrirDetalhesDoApp, getString(R.string.agoraNao), null, true,
                    (dialog) -> dialogAvisoGps = null);
        }
    }

    private void abrirDetalhesDoApp() {
        Intent it = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        it.setData(uri);
        int requestCode = 2508;
        startActivityForResult(it, requestCode);
    }

    /**
     * With both permissions, a provider count of 2 or less starts retrieval and shows the GPS
     * dialog once, guarded by permissaoRequisitada; a higher count goes straight to waiting for a
     * fix. Without permission it shows the settings prompt after an earlier denial, otherwise it
     * requests both permissions.
     */
    private void requisitarPermissaoLocalizacaoEAvancar() {
        int erroPresente = locRet.getActiveProviders();

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            if (erroPresente <= 2) {
                if (permissaoRequisitada == false) {
                    locRet.startRetrieval(this, this);
                    locRet.showDialog(this, MainPassageiroActivity.GPS_DESATIVADO_REQUEST_CODE);
                    permissaoRequisitada = true;
                }
            } else {
                obterLocalizacaoEAvancar();
            }
        } else if (permissaoRequisitada == false) {
            SharedPreferences prefs = getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            boolean permisaoNegada = prefs.getBoolean("PERMISSION_DENIED_BY_USER", false);

            if (permisaoNegada) {
                exibirModalErroGps();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        1508);
                permissaoRequisitada = true;
            }
        }
    }

    /**
     * Location is usable only with both permissions and more than 2 active providers, the same
     * threshold that requisitarPermissaoLocalizacaoEAvancar uses.
     */
    private boolean possuiPermissaoLocalizacao() {
        return (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                locRet.getActiveProviders() > 2);
    }

    /**
     * Starts retrieval and shows the progress dialog; whichever comes first, a fix in
     * measurementTaken or the 5000 ms timeout, hides the dialog and opens city selection. The
     * pending timeout is removed before reposting, so repeated calls keep a single timer.
     */
    private void obterLocalizacaoEAvancar() {
        if (aguardandoLocalizacaoRunnable == null) {
            aguardandoLocalizacaoRunnable = new Runnable() {
                @Override
                public void run() {
                    locRet.stopRetrieval();
                    configurarFragmentSelecaoCidade(true);
                    configurarPdObtendoDados(false);
                }
            };
        }
        locRet.startRetrieval(this, this);
        handler.removeCallbacks(aguardandoLocalizacaoRunnable);
        handler.postDelayed(aguardandoLocalizacaoRunnable, TIMEOUT_OBTENCAO_LOCALIZACAO_MS);

        configurarPdObtendoDados(true);
    }

    /**
     * Showing creates the dialog on first need and reuses it; hiding dismisses and discards it,
     * and hiding with no dialog does nothing.
     */
    private void configurarPdObtendoDados(boolean mostrar) {
        if (mostrar) {
            if (pdObtendoDados == null) {
                pdObtendoDados = Util.getProgressDialog(LoginActivity.this);
                pdObtendoDados.setMessage(getString(R.string.verificando));
                pdObtendoDados.setIndeterminate(true);
                pdObtendoDados.setCancelable(false);
            }
            pdObtendoDados.show();
        } else if (pdObtendoDados != null) {
            pdObtendoDados.dismiss();
            pdObtendoDados = null;
        }
    }

    /**
     * Fetches the bandeira's cities to begin registration for either a typed login or a Facebook
     * token.
     */
    private void obterCidadesEAvancar(String login, String fbToken) {
        ObterCidadesBandeiraService obterCidadesBandeiraService = new ObterCidadesBandeiraService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                boolean prosseguir = false;
                ObterCidadesBandeiraObj obj = null;
                if (resposta != null) {
                    obj = (ObterCidadesBandeiraObj) resposta;
                    prosseguir = obj.isSuccess();
                }
                boolean exibirErro = !prosseguir;

                if (prosseguir) {
                    cidades = obj.getResponse();
                    // Zero or one city skips selection: a single city with a positive id becomes
                    // the saved bandeira, anything else is logged, and registration starts
                    // directly. With two or more cities, a fix is awaited if location is usable,
                    // otherwise the permission step is shown.
                    if (Util.ehVazio(cidades) || cidades.length <= 1) {
                        if (!Util.ehVazio(cidades) && cidades.length == 1 && cidades[0] != null && cidades[0].getId() > 0) {
                            cliObj.setBandeiraConfiguracaoId(String.valueOf(cidades[0].getId()));
                            cliObj.salvar(LoginActivity.this);
                        } else {
                            CrashUtil.logException(new Exception("Erro ao obter cidades: " + (cidades == null ? "null" : Arrays.toString(cidades))));
                        }
                        irParaCadastro(login, fbToken);
                        prosseguir = false;
                    } else if (possuiPermissaoLocalizacao()) {
                        obterLocalizacaoEAvancar();
                        //Mantém prosseguir como true para configurarPdObtendoDados acompanhar a obtenção
                    } else {
                        configurarFragmentPermissaoLocalizacao(true);
                        prosseguir = false;
                    }
                }

                // The dialog stays up only while a location fix is pending; a null or failed
                // response shows the server message or a generic connection error.
                configurarPdObtendoDados(prosseguir);
                if (exibirErro) {
                    ModalBottomSheet.show(LoginActivity.this, getString(R.string.aviso), Util.ehVazio(msgErro) ? getString(R.string.mensagem_erros_conexao): msgErro);
                }
            }
        });
        ObterCidadesBandeiraObj cidadesBandeira = new ObterCidadesBandeiraObj();
        // The value returned by enviar sets the initial dialog state, and the callback corrects it
        // when the answer arrives.
        configurarPdObtendoDados(obterCidadesBandeiraService.enviar(cidadesBandeira));
    }

    /**
     * Offers password creation after a failed Facebook login; the result comes back to
     * esqueceuSenhaResultLaucher like a forgot-password flow.
     */
    private void showDefinirSenhaDialog() {
        ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.errorLoginFacebook), 0, 0,
                getString(R.string.definirSenha), () -> {
            Intent it = new Intent(LoginActivity.this, EsqueceuSenhaActivity.class);
            it.putExtra("DEFINIR_NOVA_SENHA", true);
            esqueceuSenhaResultLaucher.launch(it);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
        }, getString(R.string.ok), null);
    }

    /**
     * Loads the registration settings for the saved bandeira, stores them in cliObj and opens
     * CadastroActivity with one prefill extra: the Facebook token when present, otherwise the
     * login under the phone key when isTelefoneComMascara accepts it, and under the e-mail key in
     * all other cases.
     */
    private void irParaCadastro(String login, String facebookAccessToken) {
        configuracaoCadastroService = new ConfiguracaoCadastroService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                boolean prosseguir = false;
                ConfiguracaoCadastroObj obj = null;
                if (resposta != null) {
                    obj = (ConfiguracaoCadastroObj) resposta;
                    prosseguir = obj.isSuccess();
                }

                if (prosseguir) {
                    cliObj.carregarFromConfiguracaoCadastroObj(LoginActivity.this, obj);
                    boolean isPreenchidoComTelefone = Util.isTelefoneComMascara(login);
                    boolean isPreenchidoComFacebookAccessToken = !Util.ehVazio(facebookAccessToken);
                    Intent it = new Intent(LoginActivity.this, CadastroActivity.class);
                    String nomeAtributo = isPreenchidoComFacebookAccessToken ? "FACEBOOK_ACCESS_TOKEN" :
                            isPreenchidoComTelefone ? "INTENT_AUTO_PREENCHER_TELEFONE" : "INTENT_AUTO_PREENCHER_EMAIL";
                    String valorAtributo = isPreenchidoComFacebookAccessToken ? facebookAccessToken : login;
                    it.putExtra(nomeAtributo, valorAtributo);
                    cadastroResultLauncher.launch(it);
                } else {
                    // A null or failed response shows the server message, or a generic connection
                    // error when there is none, and registration does not open.
                    ModalBottomSheet.show(LoginActivity.this, getString(R.string.aviso), Util.ehVazio(msgErro) ? getString(R.string.mensagem_erros_conexao): msgErro);
                }
            }
        });

        ConfiguracaoCadastroObj obj = new ConfiguracaoCadastroObj();
        obj.setBandeiraId(cliObj.getBandeiraConfiguracaoId());
        configuracaoCadastroService.enviar(obj);
    }

    /**
     * Acts only once a location wait has been set up: it cancels the timeout, hides the progress
     * dialog and opens city selection. The runnable stays non-null, so later fixes also pass the
     * first check, and the visibility test keeps the step from being committed again while it is
     * already showing.
     */
    @Override
    public void measurementTaken(GPSDataObj gpsDataObj, boolean inicial) {
        if (aguardandoLocalizacaoRunnable != null) {
            handler.removeCallbacks(aguardandoLocalizacaoRunnable);
            configurarPdObtendoDados(false);
            if (selecaoCidadeFragment == null || !selecaoCidadeFragment.isVisible() || containerTelaCheia.getVisibility() != View.VISIBLE) {
                configurarFragmentSelecaoCidade(true);
            }
        }
    }

    @Override
    public void measurementError(ConnectionResult result) {
    }
}
