/*
 * Runs the passenger login screen: it fills in saved credentials, signs in with a login and
 * password or a Facebook token, and opens the main passenger screen on success. Both sign-in
 * routes build a LoginObj and pass it to chamarServicoLogin, which calls LoginFacade and posts the
 * reply to the main thread through handler before it touches any view. cliObj is reloaded on every
 * onResume, is written back after a successful login, and controls which options are shown.
 * Outside production, the screen can also switch the backend: it loads a list of environments into
 * ambientes, lets the user choose one or type one in, and then restarts itself.
 */
package br.com.zalmetro.passenger.drivermachine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.zalmetro.passenger.drivermachine.obj.json.EnvironmentResponseObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.LoginObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.CadastroActivity;
import br.com.zalmetro.passenger.drivermachine.passageiro.EsqueceuSenhaActivity;
import br.com.zalmetro.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.zalmetro.passenger.drivermachine.passageiro.SobrePassageiroActivity;
import br.com.zalmetro.passenger.drivermachine.passageiro.TermosUsoPrivacidadeActivity;
import br.com.zalmetro.passenger.drivermachine.servico.EsqueciSenhaService;
import br.com.zalmetro.passenger.drivermachine.servico.LoginPassageiroService;
import br.com.zalmetro.passenger.drivermachine.servico.ObterTermoAtualService;
import br.com.zalmetro.passenger.drivermachine.servico.TokenAtivacaoService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback2;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.EnderecoUtil;
import br.com.zalmetro.passenger.drivermachine.util.EnvironmentUtil;
import br.com.zalmetro.passenger.drivermachine.util.IdentifierUtil;
import br.com.zalmetro.passenger.drivermachine.util.LoginFacade;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.RefreshDataUtil;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;
import br.com.calnovan.CustomTextWatcher;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.Serializable;
import java.util.Arrays;

public class LoginAntigoActivity extends BaseFragmentActivity {
    /**
     * Compared, ignoring case, with the trimmed server error message in chamarServicoLogin. A
     * match opens validacaoDialog, which offers to resend the activation token, instead of showing
     * the message itself.
     */
    private static final String ERROR_ATIVACAO = "email - CLIENTE_AGUARDANDO_ATIVACAO";
    /**
     * Reloaded in every inicializarView call, so settings saved by other screens take effect on
     * return. It is updated through carregarFromLoginObj after a successful login.
     */
    private ClienteSetupObj cliObj;
    private Button btnLogin;
    private Button btnCadastro;
    private Button btnEsqueceuSenha;
    private Button btnFacebook;
    private EditText edtEmail;
    private EditText edtSenha;
    private TokenAtivacaoService tokenAtivacao;
    private EsqueciSenhaService serviceEsqueciSenha;
    private LoginPassageiroService serviceLogin;
    private TextView txtPrecisaAjuda;
    private TextView txtFaleConosco;
    private View layFaleConosco;
    private View layFirstTime;
    /**
     * Created in onCreate, so it is bound to the main looper. Service callbacks post their view
     * updates through it.
     */
    private Handler handler;
    /**
     * Only receives results because onActivityResult forwards them here. The Facebook callback
     * registered in inicializarView depends on that forwarding.
     */
    private CallbackManager callbackManager;

    /**
     * Read once in onCreate. When true, the login field takes a CPF, which validarLogin checks,
     * and the registration and password recovery controls are hidden.
     */
    private Boolean loginCPF = false;
    /**
     * Set when a login succeeds while the screen is paused, so that onResume can open the main
     * screen once the activity is visible again.
     */
    private boolean prosseguirLogin = false;
    /**
     * Created on demand by showPdLogin and set back to null by hidePdLogin after it is dismissed,
     * so each login attempt builds a new dialog.
     */
    private ProgressDialog pdLogin = null;

    /**
     * Stays null until loadEnvironmentsList returns a successful reply. While it is null, the
     * environment button only shows an error toast.
     */
    private EnvironmentResponseObj.EnvironmentResponseJson[] ambientes = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No views are bound here. inicializarView does all binding in onResume, so it runs on
        // first start and again after every return to this screen.
        setContentView(R.layout.login_antigo);

        handler = new Handler();

        loginCPF = Util.getLoginCPF(this);

        // Must exist before inicializarView registers the Facebook callback with it in onResume.
        callbackManager = CallbackManager.Factory.create();


    }

    @Override
    public void onResume() {
        super.onResume();
        // This can also send a login on its own, because inicializarView clicks btnLogin when
        // saved credentials qualify.
        inicializarView();
        // Resumes a login that succeeded while paused, since the callback held back startActivity
        // in that case.
        if (prosseguirLogin) {
            Intent intent = new Intent(this, MainPassageiroActivity.class);
            startActivity(intent);
        }
    }

    private void inicializarView() {
        cliObj = ClienteSetupObj.carregar(this);

        updateBotaoAmbiente();

        layFaleConosco = findViewById(R.id.layFaleConosco);
        // INVISIBLE hides the help link when no about URL is set, but keeps its space in the
        // layout.
        layFaleConosco.setVisibility(Util.ehVazio(cliObj.getUrlSobre()) == true ? View.INVISIBLE : View.VISIBLE);

        txtPrecisaAjuda = (TextView) findViewById(R.id.txtPrecisaAjuda);
        txtFaleConosco = (TextView) findViewById(R.id.txtFaleConosco);
        layFaleConosco.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginAntigoActivity.this, SobrePassageiroActivity.class);
                // The extra is keyed by the package name and carries true.
                intent.putExtra("br.com.zalmetro.passenger.drivermachine", true);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        layFirstTime = findViewById(R.id.layFirstTime);
        // The first-time overlay appears only once: the flag is cleared and saved before the
        // overlay is shown, so the next inicializarView hides it.
        if (cliObj.getPrimeiraVez() == true) {
            cliObj.setPrimeiraVez(false);
            cliObj.salvar(LoginAntigoActivity.this);

            layFirstTime.setVisibility(View.VISIBLE);
            layFirstTime.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    layFirstTime.setVisibility(View.GONE);

                }
            });
        } else {
            layFirstTime.setVisibility(View.GONE);
        }

        btnCadastro = (Button) findViewById(R.id.btnCadastrar);
        btnCadastro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layFirstTime.setVisibility(View.GONE);
                // A null token selects plain registration; the Facebook route passes a token from
                // the login response instead.
                String fbAccessToken = null;
                irParaCadaastroOuTermosDeUso(fbAccessToken);
            }
        });

        btnLogin = (Button) findViewById(R.id.btnLogin);
        StyleUtil.drawThemeColoredButton(LoginAntigoActivity.this, btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // validar shows its own warning, so a failed check only needs to stop here.
                if (!validar())
                    return;

                // Reads the current field values when the button is tapped, so automatic clicks
                // and manual taps follow the same path.
                chamarLoginViaCadastro();
            }
        });

        btnEsqueceuSenha = (Button) findViewById(R.id.btnEsqueceuSenha);
        btnEsqueceuSenha.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chamarServicoRecuperacaoSenha();

            }
        });

        btnFacebook = (Button) findViewById(R.id.btnFacebook);
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The result comes back through onActivityResult into callbackManager, and from
                // there to the callback registered further down in this method.
                LoginManager.getInstance()
                        .logInWithReadPermissions(
                                LoginAntigoActivity.this,
                                Arrays.asList("public_profile", "email"));
            }
        });

        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtEmail.addTextChangedListener(new CustomTextWatcher(edtEmail, Util.getCustomFontNextHeavy(LoginAntigoActivity.this), Util.getCustomFontMedium(LoginAntigoActivity.this)));

        // CPF mode reuses the email field with a CPF hint and hides every registration and
        // recovery entry point.
        if (loginCPF) {
            edtEmail.setHint(R.string.cpf);
            findViewById(R.id.naoEhCadastradoAinda).setVisibility(View.GONE);
            btnCadastro.setVisibility(View.GONE);
            btnEsqueceuSenha.setVisibility(View.GONE);
        }

        edtSenha = (EditText) findViewById(R.id.edtSenha);

        if (cliObj != null) {
            if (!Util.ehVazio(cliObj.getEmail()))
                edtEmail.setText(cliObj.getEmail().toString().trim());

            if (!Util.ehVazio(cliObj.getSenha()))
                edtSenha.setText(cliObj.getSenha().toString());

            // Automatic login runs only when activation is not required, a password and an email
            // are both saved, and no Facebook token is saved. Since this runs on every resume,
            // returning to the screen with such credentials sends the login again.
            if (cliObj.getExigirAtivacaoCliente() == false && Util.ehVazio(cliObj.getSenha()) == false
                    && Util.ehVazio(cliObj.getEmail()) == false
                    && Util.ehVazio(cliObj.getFb_access_token())) {
                btnLogin.performClick();

            }
        }
        // Runs after the CPF block, so either setting can hide the registration controls. This one
        // also hides the Facebook button and the first-time overlay.
        if (!cliObj.getExibir_cadastro_passageiro()) {
            btnCadastro.setVisibility(View.GONE);
            layFirstTime.setVisibility(View.GONE);
            btnEsqueceuSenha.setVisibility(View.GONE);
            btnFacebook.setVisibility(View.GONE);
            findViewById(R.id.naoEhCadastradoAinda).setVisibility(View.GONE);
        }


        // Registered again on every inicializarView call, using the same callbackManager created
        // in onCreate.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        // A result without an access token is ignored, with no message shown.
                        if (result == null || result.getAccessToken() == null)
                            return;

                        chamarLoginViaFacebook(result.getAccessToken().getToken());
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled login shows the set-password dialog only when the client
                        // setup asks for it. Any Facebook error always shows it.
                        if (cliObj.getError_facebook_login())
                            showDefinirSenhaDialog();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        showDefinirSenhaDialog();
                    }
                });

        TextView txtNaoEhCadastrado = (TextView) findViewById(R.id.naoEhCadastradoAinda);

        edtSenha.setTypeface(Util.getCustomFontMedium(LoginAntigoActivity.this));
        btnLogin.setTypeface(Util.getCustomFontBold(LoginAntigoActivity.this));
        btnCadastro.setTypeface(Util.getCustomFontBold(LoginAntigoActivity.this));
        btnFacebook.setTypeface(Util.getCustomFontBold(LoginAntigoActivity.this));
        btnEsqueceuSenha.setTypeface(Util.getCustomFontNextHeavy(LoginAntigoActivity.this));

        txtPrecisaAjuda.setTypeface(Util.getCustomFontMedium(LoginAntigoActivity.this));
        txtFaleConosco.setTypeface(Util.getCustomFontNextHeavy(LoginAntigoActivity.this));

        txtNaoEhCadastrado.setTypeface(Util.getCustomFontNextCondensedHeavy(LoginAntigoActivity.this));

    }

    private void showDefinirSenhaDialog() {
        // Reuses the generic txm_dialog layout: btnOK is relabelled as set password, and
        // btnCancelar becomes a plain OK that only closes the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_CustomDialogTxm);

        LayoutInflater inflate = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflate.inflate(R.layout.txm_dialog, null);
        alertDialogBuilder.setView(view);

        final AlertDialog alertDialog = alertDialogBuilder.create();

        TextView txtTitulo = (TextView) view.findViewById(R.id.title);
        txtTitulo.setTypeface(Util.getCustomFontNextHeavy(LoginAntigoActivity.this));
        txtTitulo.setText(R.string.aviso);

        TextView info = (TextView) view.findViewById(R.id.message);
        info.setText(R.string.errorLoginFacebook);

        Button btnDefinirSenha = (Button) view.findViewById(R.id.btnOK);
        Button btnOk = (Button) view.findViewById(R.id.btnCancelar);
        btnDefinirSenha.setText(R.string.definirSenha);
        btnOk.setText(R.string.ok);
        btnOk.setTypeface(Util.getCustomFontBold(LoginAntigoActivity.this));
        btnDefinirSenha.setTypeface(Util.getCustomFontBold(LoginAntigoActivity.this));
        view.findViewById(R.id.viewButton).setVisibility(View.VISIBLE);

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        btnDefinirSenha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(LoginAntigoActivity.this, EsqueceuSenhaActivity.class);
                // Opens the forgot-password screen with DEFINIR_NOVA_SENHA set to true, instead of
                // the plain entry used by chamarServicoRecuperacaoSenha.
                intent.putExtra("DEFINIR_NOVA_SENHA", true);

                startActivity(intent);
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);

            }
        });

        alertDialog.show();
    }

    private void updateBotaoAmbiente() {
        // The version label is shown outside production only. substring(1) drops the first
        // character, so a version string of "V3.4.0" would be shown as "v3.4.0".
        if (!EnvironmentUtil.isProd(Util.getPropertiesURL(this))) {
            TextView txtVersao = findViewById(R.id.txtVersaoApp);
            txtVersao.setVisibility(View.VISIBLE);
            String versao = ManagerUtil.getAppVersion(this).substring(1);
            txtVersao.setText("v" + versao);
        }

        Button btnAmbiente = findViewById(R.id.btnAlterarAmbiente);
        if (EnvironmentUtil.permiteAlterarAmbiente(this)) {
            String ambienteUrl = EnvironmentUtil.getBackendUrlPrefix(this);
            // Capitalises only the first letter of the prefix, so "staging" becomes "Staging".
            ambienteUrl = ambienteUrl.substring(0, 1).toUpperCase() + ambienteUrl.substring(1);
            String bandeira = EnvironmentUtil.getEnvironmentBandeira(this);
            boolean possuiBandeira = !Util.ehVazio(bandeira);
            // The button has two lines: the prefix, then the bandeira name, or "..." until one is
            // known.
            btnAmbiente.setText(ambienteUrl + "\n" + (Util.ehVazio(bandeira) ? "..." : bandeira));
            btnAmbiente.setVisibility(View.VISIBLE);

            // The click handler checks ambientes each time it runs, so the button starts working
            // once the asynchronous list has loaded.
            btnAmbiente.setOnClickListener((l) -> {
                if (ambientes != null) {
                    onClickBotaoAmbiente();
                } else {
                    Toast.makeText(this, R.string.mensagem_erro_obter_ambientes, Toast.LENGTH_SHORT).show();
                }
            });

            // ambienteUrl is reassigned above, so the lambda needs this copy, which is effectively
            // final.
            String textoAmbiente = ambienteUrl;
            // The reply may arrive off the main thread; that is why the button text update below
            // is posted through handler.
            EnvironmentUtil.loadEnvironmentsList(this, (msgErro, resposta) -> {
                EnvironmentResponseObj envResponseObj = (EnvironmentResponseObj) resposta;
                if (envResponseObj != null && envResponseObj.isSuccess()) {
                    ambientes = envResponseObj.getResponse();

                    // Without a saved flag, look up the current URL and app key among the loaded environments
                    if (!possuiBandeira) {
                        // The saved URL selects the environment, and then the saved app key
                        // selects its bandeira. Each match is stored through setEnvironment, and
                        // the last match wins. If nothing matches, the name from
                        // getBandeiraPelaAppKey is kept.
                        String urlSalva = Util.getURL(this);
                        String appKeySalva = Util.getAppKey(this);
                        String bandeiraSalva = EnvironmentUtil.getBandeiraPelaAppKey(this);
                        for (EnvironmentResponseObj.EnvironmentResponseJson environment : ambientes) {
                            if (urlSalva.equalsIgnoreCase(environment.getUrl())) {
                                for (EnvironmentResponseObj.EnvironmentBandeira bandeiraArr : environment.getBandeiras()) {
                                    if (appKeySalva.equalsIgnoreCase(bandeiraArr.getAppkey())) {
                                        bandeiraSalva = bandeiraArr.getNome();
                                        EnvironmentUtil.setEnvironment(this, environment.getUrl(), bandeiraArr);
                                    }
                                }
                            }
                        }
                        String finalTextoBotao = textoAmbiente + "\n" + bandeiraSalva;
                        // Posted so that the view is changed on the main thread.
                        handler.post(() -> {
                            btnAmbiente.setText(finalTextoBotao);
                        });
                    }
                }
            });

        } else {
            // When switching is not allowed, the button is hidden and the environment list is
            // never requested.
            btnAmbiente.setVisibility(View.GONE);
        }

    }

    private void onClickBotaoAmbiente() {
        if (ambientes == null || ambientes.length == 0) {
            Toast.makeText(this, "Lista de ambientes vazia", Toast.LENGTH_SHORT).show();
            return;
        }

        // Index 0 is kept for manual entry, so environment names move up by one. With 3
        // environments, opcoes has 4 entries, and picking index 2 selects ambientes[1].
        String[] opcoes = new String[ambientes.length + 1];
        for (int i = 0; i < ambientes.length; i++) {
            String nome = ambientes[i].getNome();
            opcoes[i + 1] = nome;
        }
        opcoes[0] = "Inserir manualmente";

        ICallback onClickListenerAmbiente = (msgErro, resposta) -> {
            // The options dialog passes the index of the chosen entry as an Integer in resposta.
            int ambienteIndex = (Integer) resposta;
            if (ambienteIndex == 0) {
                // Manual entry chains two dialogs, the address first and then the app key. Both
                // are prefilled with the values saved by the last successful switch.
                showCustomEnvironmentDialog("Insira o endere\u00e7o",
                        "Para Docker, conecte-se na mesma rede que o computador servidor e insira abaixo o IP de rede e a porta alocada.\n\nAp\u00f3s confirmar, o endere\u00e7o ser\u00e1 formatado para:\nhttp://<endereco>/api/",
                        EnvironmentUtil.loadSavedInputIP(this), infoIP -> {
                            String inputIP = (String) infoIP.getTag();
                            if (!inputIP.startsWith("http://") && !inputIP.startsWith("https://")) {
                                inputIP = "http://" + inputIP;
                            }
                            if (!inputIP.endsWith("/")) {
                                inputIP = inputIP + "/";
                            }
                            if (!inputIP.endsWith("api/")) {
                                inputIP = inputIP + "api/";
                            }

                            // inputIP is reassigned above, so the nested lambda captures this
                            // final copy.
                            String inputIPCopia = inputIP;

                            showCustomEnvironmentDialog("Insira a chave de app",
                                    "A chave pode ser encontrada na aba API ao acessar a configura\u00e7\u00e3o da bandeira pelo Admin geral (chef\u00e3o).\n\nCaso demore para carregar o servidor, verifique se o endere\u00e7o foi inserido corretamente.",
                                    EnvironmentUtil.loadSavedInputAppKey(this), infoAppKey -> {
                                String inputAppKey = (String) infoAppKey.getTag();

                                // A typed-in bandeira is built from its app key alone.
                                EnvironmentResponseObj.EnvironmentBandeira envBandeira = new EnvironmentResponseObj.EnvironmentBandeira(inputAppKey);
                                changeEnvironmennt(inputIPCopia, envBandeira);
                            });
                        });
                    // Ends the manual path here so that index 0 never reaches the list lookup
                    // below.
                    return;
                }

                EnvironmentResponseObj.EnvironmentResponseJson environment;
                // Accepts indices 1 to ambientes.length, which map to ambientes[index - 1]; any
                // other index shows an error toast.
                if(ambienteIndex >= 1 && ambienteIndex <= ambientes.length) {
                environment = ambientes[ambienteIndex - 1];
                } else {
                Toast.makeText(this, R.string.mensagem_erro_alterar_ambiente, Toast.LENGTH_SHORT).show();
                return;
                }

                // Bandeira names keep their array order, so the chosen index selects the bandeira
                // directly, with no offset.
                String[] opcoesBandeiras = new String[environment.getBandeiras().length];
                for(int i = 0; i < opcoesBandeiras.length; i++) {
                opcoesBandeiras[i] = environment.getBandeiras()[i].getNome();
                }

                ICallback onClickBandeiras = (msgErroBandeira, respostaBandeira) -> {
                int bandeiraIndex = (Integer) respostaBandeira;
                EnvironmentResponseObj.EnvironmentBandeira bandeira = environment.getBandeiras()[bandeiraIndex];
                changeEnvironmennt(environment.getUrl(), bandeira);

                };

                Util.showMultipleOptionsDialogWithMessage(this, "Escolha uma bandeira do ambiente " + environment.getNome(), "",
                        opcoesBandeiras, onClickBandeiras);
        };

        Util.showMultipleOptionsDialogWithMessage(this, "Escolha o ambiente desejado", "",
                opcoes, onClickListenerAmbiente);

    }

    /**
     * Stores the new environment before the config refresh, which then runs against it. If the
     * refresh fails, the method returns without restarting, and the environment stays set. On
     * success, the typed inputs are saved and the activity is restarted from its own intent, with
     * no transition animations.
     */
    private void changeEnvironmennt(String url, EnvironmentResponseObj.EnvironmentBandeira environmentBandeira) {

        EnvironmentUtil.setEnvironment(this, url, environmentBandeira);
        RefreshDataUtil.refreshConfigData(LoginAntigoActivity.this, true, (msgErro, isSuccess) -> {
            if (!isSuccess) {
                return;
            }

            EnvironmentUtil.saveInputIpAndAppKey(this);

            // Restart the screen so it picks up the new environment
            finish();
            overridePendingTransition(0, 0);
            startActivity(getIntent());
            overridePendingTransition(0, 0);
        });
    }

    protected void chamarServicoRecuperacaoSenha() {
        Intent intent = new Intent(LoginAntigoActivity.this, EsqueceuSenhaActivity.class);
        // Opens the forgot-password screen without the DEFINIR_NOVA_SENHA extra.
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each service's progress is hidden when the screen pauses; a service that is null is
        // skipped.
        if (serviceEsqueciSenha != null) {
            serviceEsqueciSenha.hideProgress();
        }
        if (serviceLogin != null) {
            serviceLogin.hideProgress();
        }

    }

    protected void chamarLoginViaCadastro() {
        LoginObj obj = new LoginObj();
        // The login is trimmed but the password is sent as typed, so spaces in the password count.
        obj.setLogin(edtEmail.getText().toString().trim());
        obj.setSenha(edtSenha.getText().toString());

        chamarServicoLogin(obj);
    }

    protected void chamarLoginViaFacebook(final String accessToken) {
        LoginObj obj = new LoginObj();
        // Only the token is set; login and password stay unset for the Facebook route.
        obj.setFb_access_token(accessToken);

        chamarServicoLogin(obj);
    }



    protected void chamarServicoLogin(final LoginObj obj) {

        // Both tokens are read before the asynchronous call so that the callback can pass them to
        // carregarFromLoginObj to be stored.
        final String fbAccessToken = obj.getFbAccessToken();
        final String smsTxmToken = obj.getTxmSmsToken();

        // Every login request carries the FCM token as user_id and the app version, whichever
        // route built it.
        obj.setUser_id(FcmConfigObj.carregar(LoginAntigoActivity.this).getToken());
        obj.setVersao(ManagerUtil.getAppVersion(LoginAntigoActivity.this));

        LoginFacade facade = LoginFacade.getInstance(LoginAntigoActivity.this);
        // The progress dialog opens before the request. The callback hides it first, on every
        // outcome.
        showPdLogin();
        facade.doLogin(obj, new ICallback2() {

            @Override
            public void callback(final String msgErro, final Serializable resposta, final boolean falhaConexao) {

                // The facade reply is moved to the main thread before any dialog or view is
                // touched.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        hidePdLogin();
                        if (resposta instanceof LoginObj) {
                            LoginObj respObj = (LoginObj) resposta;
                            if (respObj.isSuccess()) {
                                // Email and password are read from the fields again at reply time
                                // and stored along with the response data.
                                cliObj.carregarFromLoginObj(LoginAntigoActivity.this, respObj, edtEmail.getText().toString().trim(),
                                        edtSenha.getText().toString(), fbAccessToken, smsTxmToken);
                                EnderecoUtil.setMeusEnderecos(getApplicationContext());

                                // Opened later in onResume if the screen is paused
                                if (isPaused) {
                                    prosseguirLogin = true;
                                    return;
                                }
                                // Opened directly when the screen is visible; otherwise onResume
                                // opens it through prosseguirLogin.
                                Intent intentMain = new Intent(LoginAntigoActivity.this, MainPassageiroActivity.class);
                                startActivity(intentMain);
                                return;
                            } else {
                                if (respObj.getValidationErrors() != null && respObj.getValidationErrors().length > 0
                                        && respObj.getValidationErrors()[0] != null) {
                                    // A first validation error on field "fb_email" sends the user
                                    // to registration with the Facebook token from the response,
                                    // and no error is shown.
                                    if ("fb_email".equalsIgnoreCase(respObj.getValidationErrors()[0].getField())) {
                                        irParaCadaastroOuTermosDeUso(respObj.getFbAccessToken());
                                        return;
                                    }
                                }
                            }

                        } else if(resposta != null) {
                            // A reply of another type is logged, then handled like a failure
                            // below.
                            CrashUtil.logException(new Exception("SegurancaLogin: Resposta n\u00e3o \u00e9 do machine e n\u00e3o veio nula"));
                        }
                        // Every path that reaches this point is a failed login, so the Facebook
                        // session is logged out and the next Facebook tap starts fresh.
                        LoginManager.getInstance().logOut();

                        // A connection failure with no message shows the generic connection error.
                        // A message equal to ERROR_ATIVACAO opens the activation dialog. Any other
                        // message is shown as it is. No message and no connection failure shows
                        // nothing.
                        if (falhaConexao && Util.ehVazio(msgErro)) {
                            Util.showMessageAviso(LoginAntigoActivity.this, R.string.mensagem_erro_falha_conexão);
                        } else if (!Util.ehVazio(msgErro)) {
                            if (msgErro.toString().trim().equalsIgnoreCase(ERROR_ATIVACAO)) {
                                validacaoDialog();
                            } else {
                                Util.showMessageAviso(LoginAntigoActivity.this, msgErro);
                            }
                        }

                    }
                });

            }
        });

    }

    private void showPdLogin() {
        // Showing a dialog on a finishing activity can fail because its window is going away, so
        // the dialog is skipped.
        if(isFinishing()) {
            return;
        }
        if(pdLogin == null) {
            pdLogin = Util.getProgressDialog(this);
            pdLogin.setMessage(getString(R.string.verificando));
            pdLogin.setIndeterminate(true);
        }
        pdLogin.show();
    }

    private void hidePdLogin() {
        // Dismissing and clearing the dialog together means the next showPdLogin builds a fresh
        // one.
        if(pdLogin != null && pdLogin.isShowing()) {
            pdLogin.dismiss();
            pdLogin = null;
        }
    }

    /**
     * Sends the current field values with the FCM token to request a new activation token. On
     * success the reply shows the server's message; otherwise it shows msgErro or, when that is
     * empty, a generic unavailable notice.
     */
    protected void chamarTokenAtivacao() {
        tokenAtivacao = new TokenAtivacaoService(LoginAntigoActivity.this, new ICallback() {

            @Override
            public void callback(final String msgErro, final Serializable resposta) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        boolean sucesso = false;
                        LoginObj respObj = null;
                        if (resposta != null) {
                            // Any non-null reply is cast to LoginObj.
                            respObj = (LoginObj) resposta;
                            sucesso = respObj.isSuccess();
                        }

                        if (sucesso) {
                            Util.showMessageAviso(LoginAntigoActivity.this, respObj.getResponse().getMensagem().toString()
                                    .trim());

                        } else if (!Util.ehVazio(msgErro)) {
                            Util.showMessageAviso(LoginAntigoActivity.this, msgErro);
                        } else {
                            Util.showMessageAviso(LoginAntigoActivity.this, R.string.indisponivel);
                        }

                    }
                });

            }
        });

        FcmConfigObj fcmConfig = FcmConfigObj.carregar(LoginAntigoActivity.this);
        LoginObj loginObj = new LoginObj();

        loginObj.setUser_id(fcmConfig.getToken());
        loginObj.setLogin(edtEmail.getText().toString().trim());
        loginObj.setSenha(edtSenha.getText().toString());
        loginObj.setVersao(ManagerUtil.getAppVersion(LoginAntigoActivity.this));

        tokenAtivacao.enviar(loginObj);

    }

    protected boolean validar() {
        // The login is checked before the password, and the first failure shows its own message
        // and stops.
        if (validarLogin() == false)
            return false;

        if (validarSenha() == false)
            return false;

        return true;
    }

    protected boolean validarLogin() {
        // In CPF mode, only digits are checked, so "123.456.789-09" is validated as "12345678909".
        // Outside CPF mode, any login text passes here.
        if (loginCPF && IdentifierUtil.validaCPF(Util.extractOnlyNumbers(edtEmail.getText().toString().trim())) == false) {

            Util.showMessageAviso(LoginAntigoActivity.this, R.string.cpfinvalido);
            return false;
        }
        return true;
    }

    protected boolean validarEmail() {
        // Shows the required-email warning when the field is empty.
        if (Util.ehVazio(edtEmail.getText().toString())) {

            Util.showMessageAviso(LoginAntigoActivity.this, R.string.emailObrigatorios);
            return false;
        }
        return true;
    }

    protected boolean validarSenha() {
        // An empty password shows the required-fields warning.
        if (Util.ehVazio(edtSenha.getText().toString())) {

            Util.showMessageAviso(LoginAntigoActivity.this, R.string.camposObrigatorios);
            return false;
        }

        return true;
    }

    private void validacaoDialog() {
        // Not cancelable, so the user must answer. Yes requests the activation token; No only
        // closes the dialog.
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(LoginAntigoActivity.this);
        alt_bld.setMessage(getResources().getString(R.string.erroativacao)).setCancelable(false)

                .setPositiveButton(getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        chamarTokenAtivacao();
                        dialog.cancel();
                    }
                }).setNegativeButton(getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setTitle(R.string.aviso).setIcon(android.R.drawable.ic_dialog_email);

        AlertDialog alert = alt_bld.create();
        alert.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starting tracking on the first press lets onKeyUp see isTracking. The repeat-count check
        // ignores auto-repeat while the key is held.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only a tracked back press that was not cancelled leads to goBack. Other keys fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            goBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    // Back goes to the home screen instead of closing the login
    private void goBack() {
        // Starts the launcher home screen in a new task; this activity is not finished.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook login callback registered in inicializarView would
        // never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The dialog with a text field is shared by both manual environment steps. Confirm does not
     * dismiss the dialog, only Back does, so the address dialog stays open under the app key
     * dialog.
     */
    public void showCustomEnvironmentDialog(String titulo, String descricao, String stringInput, View.OnClickListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginAntigoActivity.this, R.style.AppTheme_CustomDialogTxm);

        LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflate.inflate(R.layout.txm_dialog, null);
        alertDialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = alertDialogBuilder.create();

        ((TextView) dialogView.findViewById(R.id.title)).setText(titulo);

        ((TextView) dialogView.findViewById(R.id.message)).setText(descricao);

        EditText editText = dialogView.findViewById(R.id.editText);
        editText.setVisibility(View.VISIBLE);
        // Prefilled text puts the cursor at the end, so the user can keep typing.
        if (!Util.ehVazio(stringInput)) {
            editText.setText(stringInput);
            editText.setSelection(stringInput.length());
        }

        // Back waits for the platform's short animation time before it dismisses the dialog.
        int animTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        View viewButton = dialogView.findViewById(R.id.viewButton);
        viewButton.setVisibility(View.VISIBLE);

        Button button = dialogView.findViewById(R.id.btnOK);
        button.setText(R.string.confirmar);
        button.setVisibility(View.VISIBLE);
        // The typed text is handed to the listener as the view's tag
        button.setOnClickListener((l) -> {
            String texto = editText.getText().toString();
            // Empty input leaves the dialog open and does not call the listener.
            if (Util.ehVazio(texto)) {
                return;
            }
            l.setTag(texto);
            listener.onClick(l);
        });

        button = dialogView.findViewById(R.id.btnCancelar);
        button.setText(R.string.voltar);
        button.setOnClickListener((l) -> {
            l.postDelayed(() -> {
                alertDialog.dismiss();
            }, animTime);
        });


        alertDialog.setOnShowListener(dialog -> {
            // Posted so that the keyboard request runs after the dialog has finished showing.
            handler.post(() -> {
                ManagerUtil.showSoftKeyboard(this, editText);
            });
        });

        alertDialog.show();

    }

    private void irParaCadaastroOuTermosDeUso(final String fbAccessToken) {
        // When terms of use are enabled, the current term is fetched first. On success, the terms
        // screen opens, carrying type "FACEBOOK_ACCESS_TOKEN" and the token when one is given, or
        // two nulls when not. On failure, an error modal reports that registration is unavailable.
        if(cliObj.getTermos_uso_habilitado()) {
            ICallback callback = new ICallback() {
                @Override
                public void callback(String msgErro, Serializable resp) {
                    ObterTermoAtualObj obj = null;
                    boolean sucesso = false;
                    if(resp != null) {
                        obj = ((ObterTermoAtualObj) resp);
                        sucesso = obj.isSuccess();
                    }

                    if(sucesso) {
                        boolean fbToken = !Util.ehVazio(fbAccessToken);

                        String tipo = fbToken ? "FACEBOOK_ACCESS_TOKEN" : null;
                        TermosUsoPrivacidadeActivity.abrirTelaDeTermosOuPoliticaPeloLogin(LoginAntigoActivity.this,
                                obj.getResponse(), tipo, fbToken ? fbAccessToken : null);

                    } else {
                        MensagemErroModalActivity.irParaTela(LoginAntigoActivity.this,
                                R.string.cadastro, R.string.cadastro_indisponivel_titulo,
                                R.string.cadastro_indisponivel_descricao, true, false);
                    }
                }
            };

            ObterTermoAtualService service = new ObterTermoAtualService(this, callback);
            ObterTermoAtualObj requestObj = new ObterTermoAtualObj();
            // The term is requested for the bandeira stored in the client setup.
            requestObj.setBandeira_id(cliObj.getBandeiraConfiguracaoId());

            service.enviar(requestObj);
            return;
        }

        // With terms disabled, registration opens directly, and the Facebook token is added as an
        // extra only when it is not empty.
        Intent intent = new Intent(this, CadastroActivity.class);
        intent.putExtra("android.intent.extra.INTENT", "br.com.zalmetro.passenger.drivermachine");
        if(!Util.ehVazio(fbAccessToken)) {
            intent.putExtra("FACEBOOK_ACCESS_TOKEN", fbAccessToken);
        }

        startActivity(intent);
        overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
    }

}
