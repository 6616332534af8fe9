/*
 * Shows a password step for a login already chosen elsewhere and signs the passenger in with it.
 * The login arrives as a fragment argument, and atualizarView pre-fills the saved password when
 * that login matches the stored client setup. Pressing the button builds a LoginObj, sends it
 * through LoginFacade and handles the reply on the main thread. On success it saves the
 * credentials and opens the passenger main screen, or defers that until onResume if the host is
 * paused. On failure it shows an inline error, a bottom sheet, an update dialog or an
 * account-activation dialog.
 */
package br.com.zalmetro.passenger.drivermachine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import br.com.zalmetro.passenger.drivermachine.obj.json.LoginObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.CadastroActivity;
import br.com.zalmetro.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.zalmetro.passenger.drivermachine.servico.LoginPassageiroService;
import br.com.zalmetro.passenger.drivermachine.servico.TokenAtivacaoService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback2;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.EnderecoUtil;
import br.com.zalmetro.passenger.drivermachine.util.ISimpleCallback;
import br.com.zalmetro.passenger.drivermachine.util.LoginFacade;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.ModalBottomSheet;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.facebook.login.LoginManager;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.Serializable;

/**
 * Dialog fragment holding the password form. The host must call setCallback before the "forgot
 * password" link is tapped, because the link calls that callback directly.
 */
public class LoginSenhaFragment extends DialogFragment {
    /**
     * Compared, trimmed and case-insensitively, with the error text of a failed login; a match
     * opens the activation dialog instead of a normal error.
     */
    private static final String ERROR_ATIVACAO = "Aguardando ativação. Verifique seu email e ative.";
    /**
     * Argument key under which the host passes the login (e-mail or masked phone) read in
     * onViewCreated.
     */
    public static final String INTENT_LOGIN = "LOGIN";

    private Button btnLogin;

    //Service
    private LoginPassageiroService serviceLogin;

    /**
     * Stored client setup loaded in onCreate; it supplies the saved password for autofill and is
     * overwritten after a successful login.
     */
    private ClienteSetupObj cliObj;

    /**
     * Set when login succeeds while the host activity is paused; onResume reads it, clears it and
     * opens the main screen.
     */
    private boolean prosseguirLogin = false;
    /**
     * Created lazily by showPdLogin and set back to null when dismissed, so each login attempt
     * builds a fresh dialog.
     */
    private ProgressDialog pdLogin = null;

    /**
     * Created in onCreate on the main thread, so every service callback posts its UI work through
     * it.
     */
    private Handler handler;
    private Context ctx;
    private TokenAtivacaoService tokenAtivacao;

    /**
     * Receives the current login when the "forgot password" link is tapped.
     */
    private ISimpleCallback onEsqueciSenha;
    private String login;

    private TextInputLayout txtFieldSenha;
    private TextInputEditText edtSenha;
    private TextView txtError, txtHeader;

    public static LoginSenhaFragment newInstance() {
        return new LoginSenhaFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A no-argument Handler binds to the looper of the creating thread, here the UI thread.
        handler = new Handler();
        cliObj = ClienteSetupObj.carregar(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        if(serviceLogin != null)
            serviceLogin.hideProgress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_senha, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Defaults to null when the argument is absent.
            this.login = args.getString(INTENT_LOGIN, null);
        }
        // Looked up in the host activity rather than in this fragment's view, so it can be null;
        // the check below covers that.
        txtHeader = requireActivity().findViewById(R.id.layModalTitle);
        btnLogin = v.findViewById(R.id.btnLogin);
        TextView txtEsqueceuSenha = v.findViewById(R.id.txtEsqueceuSenha);
        edtSenha = v.findViewById(R.id.edtSenha);
        txtFieldSenha = v.findViewById(R.id.txtFieldSenha);
        txtError = v.findViewById(R.id.txtError);

        this.ctx = getContext();
        StyleUtil.corrigirContrasteTextoButton(ctx, btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty password stops here with the "required fields" message, and no request
                // is made.
                if (!validarSenha()) {
                    return;
                }
                chamarLoginViaCadastro();
            }
        });

        if (txtHeader != null) {
            txtHeader.setText(R.string.acesseSuaConta);
        }
        // Shows the password-visibility toggle; atualizarView removes it again when it fills in a
        // saved password.
        txtFieldSenha.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);

        txtEsqueceuSenha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEsqueciSenha.callback(login);
            }
        });
        edtSenha.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the previous error and resets the border, and the button stays
                // enabled only while the field has text.
                txtError.setVisibility(View.GONE);
                edtSenha.setBackgroundResource(R.drawable.edit_text_border_focused);
                btnLogin.setEnabled(s.length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Runs after the text watcher is attached, so its setText also triggers the watcher before
        // it sets the button state itself.
        atualizarView();
    }

    /**
     * Returns false and shows the inline error when the typed password is empty.
     */
    protected boolean validarSenha() {
        if (Util.ehVazio(edtSenha.getText().toString())) {
            txtError.setVisibility(View.VISIBLE);
            txtError.setText(R.string.camposObrigatorios);
            return false;
        }
        return true;
    }

    /**
     * Completes the request with the FCM token and app version, shows the progress dialog and
     * calls LoginFacade.doLogin. The reply is handled on the UI thread. Without a LoginObj
     * success, an error is shown unless a special validation field decided the next step.
     */
    protected void chamarServicoLogin(final LoginObj objetoEnviar) {
        if(isActivityInativa()){
            return;
        }
        objetoEnviar.setUser_id(FcmConfigObj.carregar(ctx).getToken());
        objetoEnviar.setVersao(ManagerUtil.getAppVersion(ctx));

        // Kept before the call so they can be saved with the credentials if the login succeeds.
        final String fbAccessToken = objetoEnviar.getFbAccessToken();
        final String smsTxmToken = objetoEnviar.getTxmSmsToken();

        LoginFacade facade = LoginFacade.getInstance(getContext());
        showPdLogin();
        facade.doLogin(objetoEnviar, new ICallback2() {
            @Override
            public void callback(@Nullable final String msgErro, @Nullable final Serializable resposta, final boolean falhaConexao) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the activity may finish while the request is still
                        // running.
                        if (isActivityInativa()) {
                            return;
                        }
                        hidePdLogin();
                        // Starts true. It is cleared only on success or on the "fb_email" and
                        // "versao" validation fields, which start their own flows.
                        boolean deveExibirMensagemErro = true;
                        String campoErro = null;
                        if (resposta instanceof LoginObj) {
                            final LoginObj objRetorno = (LoginObj) resposta;
                            if (objRetorno.isSuccess()) {
                                // Saves the login as typed and the password currently in the
                                // field, together with the captured tokens.
                                cliObj.carregarFromLoginObj(ctx, objRetorno, login, edtSenha.getText().toString(), fbAccessToken, smsTxmToken);
                                EnderecoUtil.setMeusEnderecos(ctx.getApplicationContext());
                                deveExibirMensagemErro = false;
                                // Starting an activity while the host is paused is deferred: the
                                // flag makes onResume do the navigation.
                                if(requireActivity() instanceof BaseFragmentActivity && ((BaseFragmentActivity) requireActivity()).isPaused) {
                                    prosseguirLogin = true;
                                } else {
                                    if (getContext() != null) {
                                        Intent it = new Intent(getContext(), MainPassageiroActivity.class);
                                        startActivity(it);
                                    }
                                }
                            } else if (objRetorno.getValidationErrors() != null && objRetorno.getValidationErrors().length > 0 && objRetorno.getValidationErrors()[0] != null) {
                                // Only the first validation error is read; its field name also
                                // picks the inline message below.
                                campoErro = objRetorno.getValidationErrors()[0].getField();
                                String msg = objRetorno.getValidationErrors()[0].getMessage();
                                // Opens the registration screen with the Facebook access token so
                                // the user can finish signing up.
                                if ("fb_email".equalsIgnoreCase(campoErro)) {
                                    deveExibirMensagemErro = false;
                                    Intent it = new Intent(ctx, CadastroActivity.class);
                                    it.putExtra(Intent.EXTRA_INTENT, "br.com.zalmetro.passenger.drivermachine");
                                    it.putExtra("FACEBOOK_ACCESS_TOKEN", fbAccessToken);
                                    startActivity(it);
                                } else if ("versao".equalsIgnoreCase(campoErro)) {
                                    // An outdated app version shows the update dialog with the
                                    // server's message instead of an error.
                                    deveExibirMensagemErro = false;
                                    Util.atualizacaoDialog(ctx, msg, null);
                                }
                            }
                        } else if (resposta != null) {
                            // A non-null reply of any other type is only logged, and the generic
                            // error path below still runs.
                            CrashUtil.logException(new Exception("SegurancaLogin: Resposta não é do machine e não veio nula"));
                        }

                        // Checked in this order: the activation message, then a connection
                        // failure, then an error on the "login" field, then any other message.
                        // Nothing is shown when msgErro is empty.
                        if (deveExibirMensagemErro) {
                            if (!falhaConexao) {
                                // The red border is kept for server rejections and not for
                                // connection failures.
                                edtSenha.setBackgroundResource(R.drawable.edit_text_border_error_red);
                            }
                            // Any failed attempt also logs out of the Facebook SDK session.
                            LoginManager.getInstance().logOut();
                            if (!Util.ehVazio(msgErro)) {
                                if (msgErro.toString().trim().equalsIgnoreCase(ERROR_ATIVACAO)) {
                                    txtError.setVisibility(View.GONE);
                                    validacaoDialog();
                                } else if (falhaConexao) {
                                    txtError.setVisibility(View.GONE);
                                    ModalBottomSheet.show(ctx, getString(R.string.nao_foi_possivel_conectar), getString(R.string.mensagem_erros_conexao));
                                }else if ("login".equals(campoErro)) {
                                    txtError.setVisibility(View.VISIBLE);
                                    txtError.setText(R.string.senhaInvalida);
                                } else{
                                    txtError.setVisibility(View.GONE);
                                    Util.showMessageAviso(ctx, msgErro);
                                }

                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Refreshes ctx and casts it to Activity, so the fragment must be attached to an Activity.
     */
    private void showPdLogin(){
        ctx = getContext();
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // Reuses a dialog that is still held; a dismissed one was already set to null.
        if(pdLogin == null){
            pdLogin = Util.getProgressDialog(ctx);
            pdLogin.setMessage(getString(R.string.verificando));
            pdLogin.setIndeterminate(true);
        }
        pdLogin.show();
    }

    private void hidePdLogin(){
        if(pdLogin != null && pdLogin.isShowing()) {
            pdLogin.dismiss();
            pdLogin = null;
        }
    }

    /**
     * If the login matches a masked phone number, it is normalized with
     * obterTelefoneFormatadoComZero and sent with type "T". Anything else, such as an e-mail
     * address, is sent unchanged with type "E".
     */
    private void chamarLoginViaCadastro() {
        LoginObj objetoEnviar = new LoginObj();
        boolean isLoginTelefone = Util.isTelefoneComMascara(login);
        objetoEnviar.setLogin(isLoginTelefone ? Util.obterTelefoneFormatadoComZero(login): login);
        objetoEnviar.setTipoLogin(isLoginTelefone ? "T" : "E");
        objetoEnviar.setSenha(edtSenha.getText().toString());

        chamarServicoLogin(objetoEnviar);
    }

    /**
     * Método para conectar ao web service que irá informar ao servidor que o usuário atual deseja
     * que seja enviado um token de ativação para ativar sua conta. Está função é apenas
     * chamada quando usuário não ativar sua conta e tentar logar no aplicativo.
     */
    private void chamarTokenAtivacao() {
        // Also refreshes ctx, which the service and dialogs below use.
        if(isActivityInativa()){
            return;
        }
        //Instanciando objeto
        this.tokenAtivacao = new TokenAtivacaoService(ctx, new ICallback() {
            @Override
            public void callback(@Nullable final String msgErro, @Nullable final Serializable resposta) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A reply that is present is treated as a LoginObj; on success only the
                        // server's message is shown.
                        if (resposta != null) {
                            LoginObj objRetorno = (LoginObj) resposta;
                            if (objRetorno.isSuccess()) {
                                ModalBottomSheet.show(ctx, getString(R.string.aviso), objRetorno.getResponse().getMensagem().toString().trim());
                                return;
                            }
                        }
                        // Without a success, the server error goes to the inline text; without any
                        // message, a "could not connect" sheet is shown.
                        if (!Util.ehVazio(msgErro)) {
                            txtError.setText(msgErro);
                        } else {
                            ModalBottomSheet.show(ctx, getString(R.string.nao_foi_possivel_conectar), getString(R.string.indisponivel));
                        }
                    }
                });
            }
        });

        //Montando objeto de login
        FcmConfigObj fcmObj = FcmConfigObj.carregar(ctx);
        // Sends the login exactly as received, with no phone normalization and no login type, plus
        // the typed password.
        final LoginObj objetoEnviar = new LoginObj();
        objetoEnviar.setUser_id(fcmObj.getToken());
        objetoEnviar.setLogin(login);
        objetoEnviar.setSenha(edtSenha.getText().toString());
        objetoEnviar.setVersao(ManagerUtil.getAppVersion(ctx));

        //Enviando objeto
        tokenAtivacao.enviar(objetoEnviar);
    }

    /**
     * Caixa de diálogo utilizado após tentativa frustrada de logar no sistema quando o usuário
     * não ativou sua conta, neste momento o usuário é perguntado sobre a necessidade de reenvio
     * de dados para ativar sua conta.
     */
    private void validacaoDialog() {
        if(isActivityInativa()){
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // Not cancelable, so the user must answer; "yes" requests a new activation token and both
        // buttons close the dialog.
        builder.setMessage(getResources().getString(R.string.erroativacao)).setCancelable(false).setPositiveButton(getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Chamando token para ativação.
                chamarTokenAtivacao();
                dialog.cancel();
            }
        }).setNegativeButton(getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setTitle(R.string.aviso)
                .setIcon(android.R.drawable.ic_dialog_email);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fills in the password when the stored setup has a password and an e-mail, and the current
     * login equals the stored e-mail or phone after trimming. Otherwise it clears the field,
     * focuses it and disables the button.
     */
    public void atualizarView() {
        super.onResume();
        ctx = getContext();
        // Without a context nothing is updated; the condition is only logged.
        if (ctx == null) {
            CrashUtil.logException(new Exception("getContext é nulo"));
            return;
        }
        /* Regras de preenchimento automático
        //  Se tiver senha inserida
        //      Se o e-mail for igual ao cadastrado, ou o telefone for igual ao cadastrado
        */
        if (cliObj != null && !Util.ehVazio(cliObj.getSenha()) && !Util.ehVazio(cliObj.getEmail())
                && (this.login.equals(cliObj.getEmail().trim()) || this.login.equals(cliObj.getTelefone().trim()))) {
            // The saved password is filled in and the button enabled, and the visibility toggle is
            // removed.
            edtSenha.setText(cliObj.getSenha().trim());
            this.btnLogin.setEnabled(true);
            txtFieldSenha.setEndIconMode(TextInputLayout.END_ICON_NONE);
        } else {
            edtSenha.setText("");
            edtSenha.requestFocus();
            // The soft keyboard is requested 300 ms after focus is requested on the field.
            edtSenha.postDelayed(() -> {
                ManagerUtil.showSoftKeyboard(ctx, edtSenha);
            }, 300);
            this.btnLogin.setEnabled(false);
        }

    }

    /**
     * Replaces the login only when a non-null value is given, then reapplies the autofill rule.
     */
    public void atualizarView(String email) {
        if (email != null) {
            login = email;
        }
        atualizarView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (prosseguirLogin) {
            if (getContext() != null) {
                // Cleared before starting the activity so that later resumes do not open the main
                // screen again.
                prosseguirLogin = false;
                Intent it = new Intent(getContext(), MainPassageiroActivity.class);
                startActivity(it);
            }
        }
    }

    /**
     * Refreshes ctx as a side effect and treats a missing, finishing or destroyed Activity as
     * inactive.
     */
    private boolean isActivityInativa(){
        ctx = getContext();
        return (ctx == null || ((Activity) ctx).isFinishing() || ((Activity) ctx).isDestroyed());
    }

    /**
     * Stores the callback fired by the "forgot password" link with the current login.
     */
    public void setCallback(ISimpleCallback<String> esqueceuASenhaCallback) {
        this.onEsqueciSenha = esqueceuASenhaCallback;
    }
}
