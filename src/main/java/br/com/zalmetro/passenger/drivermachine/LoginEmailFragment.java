/*
 * Dialog where the user types an email or phone login, checks it with VerificarLoginService, and
 * hands the next step to the host. Phone input is masked while typing and unmasked again once it
 * stops looking like a phone. Continue validates the text, sends it, and the service callback
 * shows any error modal and calls onLoginDigitado. The static login value carries the typed text
 * across instances: onPause saves it, atualizarLogin reloads it from the saved client setup, and
 * atualizarDados writes it into the field. setCallbacks must be called before the user acts,
 * because onLoginDigitado and onFacebookLogin are called without a null check.
 */
package br.com.zalmetro.passenger.drivermachine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import br.com.zalmetro.passenger.drivermachine.obj.json.VerificarLoginObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.VerificarLoginService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.IBasicCallback;
import br.com.zalmetro.passenger.drivermachine.util.IDoubleCallback;
import br.com.zalmetro.passenger.drivermachine.util.ISimpleCallback;
import br.com.zalmetro.passenger.drivermachine.util.ModalBottomSheet;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.io.Serializable;

public class LoginEmailFragment extends DialogFragment {
    private IBasicCallback onBackPressed;
    private IDoubleCallback<String, String> onLoginDigitado;
    private ISimpleCallback<String> onFacebookLogin;
    private IBasicCallback onServicoChamado;

    private ClienteSetupObj cliObj;
    private TextView txtError;
    private TextView txtHeader;
    private Button btnContinuar;
    private ConstraintLayout clFacebook;
    private EditText edtLogin;
    private VerificarLoginService verificarLoginService;

    private boolean exibindoErro = false;
    private boolean isTelefone = false;
    private Handler handler;
    private Context ctx;

    /**
     * Static, so every instance of this fragment shares it, and it outlives a recreated fragment
     * while the process lives.
     */
    private static String login;


    public LoginEmailFragment() {
        // Required empty public constructor
    }

    public static LoginEmailFragment newInstance() {
        LoginEmailFragment fragment = new LoginEmailFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login_email, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        handler = new Handler();
        // Looked up in the host activity, not in this fragment's view, so it may be absent; hence
        // the null check below.
        txtHeader = requireActivity().findViewById(R.id.layModalTitle);
        btnContinuar = view.findViewById(R.id.btnContinuar);
        clFacebook = view.findViewById(R.id.clFacebook);
        edtLogin = view.findViewById(R.id.edtLogin);
        txtError = view.findViewById(R.id.txtError);

        ctx = getContext();
        // Returning here leaves every listener unwired and cliObj unset, and atualizarDados needs
        // cliObj.
        if (ctx == null) {
            CrashUtil.logException(new Exception("getContext é nulo"));
            return;
        }

        // Carrega objeto do cliente
        cliObj = ClienteSetupObj.carregar(ctx);

        if (txtHeader != null) {
            txtHeader.setText(R.string.app_name);
        }

        clFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFacebookLogin.callback(edtLogin.getText().toString().trim());
            }
        });

        edtLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (edtLogin.getText().length() > 0) {
                    btnContinuar.setEnabled(true);
                    ocultarErroLogin();
                } else {
                    btnContinuar.setEnabled(false);
                }
            }
        });

        edtLogin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit clears the error state and restores the focused border, even when no
                // error was shown, and enables Continue only for non-empty text.
                if (exibindoErro) {
                    ocultarErroLogin();
                }
                txtError.setVisibility(View.GONE);
                edtLogin.setBackgroundResource(R.drawable.edit_text_border_focused);
                btnContinuar.setEnabled(charSequence.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String texto = editable.toString().trim();

                // Masking edits the Editable, which fires this watcher again; isTelefone records
                // that a mask was applied so it can be removed later.
                if (Util.isTelefoneComMascara(texto)) {
                    isTelefone = true;
                    Util.aplicarMascaraTelefone(editable);
                } else if (isTelefone) {
                    // Strips parentheses, whitespace and hyphens once the text stops matching a
                    // masked phone, e.g. "(11) 9999-" becomes "119999".
                    String numberWithoutMask = texto.replaceAll("[()\\s\\-]", "");
                    // The replace is skipped when nothing changes, because each replace fires the
                    // watcher again.
                    if (!editable.toString().equals(numberWithoutMask)) {
                        editable.replace(0, editable.length(), numberWithoutMask);
                    }
                    isTelefone = false;
                }

            }
        });

        verificarLoginService = new VerificarLoginService(ctx, new ICallback() {
            @Override
            public void callback(String error, Serializable response) {
                // Both failure paths show a modal, log the error and call onLoginDigitado with two
                // nulls, so the host learns the check ended without a next step.
                if (response == null) {
                    ModalBottomSheet.show(ctx, ctx.getString(R.string.nao_foi_possivel_conectar), ctx.getString(R.string.mensagem_erros_conexao));
                    CrashUtil.logException(new Exception("VerificarLogin: resposta nula"));
                    onLoginDigitado.callback(null, null);
                } else {
                    if (!Util.ehVazio(error)) {
                        ModalBottomSheet.show(ctx, ctx.getString(R.string.aviso), ctx.getString(R.string.mensagem_erros_conexao));
                        CrashUtil.logException(new Exception("VerificarLogin - Erro: " + error));
                        onLoginDigitado.callback(null, null);
                    } else {
                        VerificarLoginObj resposta = (VerificarLoginObj) response;

                        int bandeiraId = resposta.getResponse().getBandeiraId();

                        // A zero or negative id leaves the stored bandeira setting as it was.
                        if (bandeiraId > 0) {
                            cliObj.setBandeiraConfiguracaoId(String.valueOf(bandeiraId));
                            cliObj.salvar(ctx);
                        }

                        // Passes the next step from the server together with the trimmed login.
                        onLoginDigitado.callback(resposta.getResponse().getProximaEtapa(), edtLogin.getText().toString().trim());
                    }
                }
            }
        });

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!verificarLoginDigitado()) return;

                chamarServicoLogin();
            }
        });

        atualizarDados();
    }

    /**
     * Chooses the saved phone when the login type is "T" and a phone is stored, otherwise the
     * saved email, otherwise null.
     */
    public static void atualizarLogin(Context context) {
        ClienteSetupObj cliSetupObj = ClienteSetupObj.carregar(context);
        if ("T".equals(cliSetupObj.getTipoLogin()) && !Util.ehVazio(cliSetupObj.getTelefone())) {
            login = cliSetupObj.getTelefone();
        } else if (!Util.ehVazio(cliSetupObj.getEmail())) {
            login = cliSetupObj.getEmail();
        } else {
            login = null;
        }
    }

    public void atualizarDados() {
        ctx = getContext();
        if (ctx == null) {
            CrashUtil.logException(new Exception("getContext é nulo"));
            return;
        }

        // The shared login value takes priority; the client's stored phone or email is used only
        // if the field is still empty.
        if (login != null) {
            edtLogin.setText(login);
        }

        if (Util.ehVazio(edtLogin.getText().toString())) {
            if ("T".equals(cliObj.getTipoLogin()) && !Util.ehVazio(cliObj.getTelefone())) {
                edtLogin.setText(cliObj.getTelefone().trim());
                btnContinuar.setEnabled(true);
            } else if (!Util.ehVazio(cliObj.getEmail())) {
                edtLogin.setText(cliObj.getEmail().trim());
                btnContinuar.setEnabled(true);
            } else {
                btnContinuar.setEnabled(false);
            }
        } else 
            btnContinuar.setEnabled(true);

    }

    @Override
    public void onPause() {
        // Saved trimmed so the next atualizarDados restores what the user had typed.
        login = edtLogin.getText().toString().trim();

        super.onPause();
    }

    public void removerFocoEdtLogin(){
        edtLogin.clearFocus();
    }

    private boolean verificarLoginDigitado() {
        String loginDigitado = edtLogin.getText().toString().trim();
        if (Util.ehVazio(loginDigitado)) {
            exibirErroLogin(R.string.campo_nao_pode_ser_vazio);
            return false;
        }

        // Accepted if it is a valid email, or a masked phone that also passes validation; plain
        // text such as "abc" fails both and shows the invalid-login error.
        if (!Util.ehEmailValido(loginDigitado) &&
                (!Util.isTelefoneComMascara(loginDigitado) || !Util.validarTelefoneFormatado(loginDigitado))) {
            exibirErroLogin(R.string.telefoneOuEmailInvalido);
            return false;
        }

        return true;
    }

    private void chamarServicoLogin() {
        VerificarLoginObj verificarLoginObj = new VerificarLoginObj();
        String loginDigitado = edtLogin.getText().toString().trim();
        verificarLoginObj.setLogin(loginDigitado);
        // The type is "T" for a masked phone and "E" otherwise, the same codes atualizarLogin
        // reads back.
        verificarLoginObj.setTipoLogin(Util.isTelefoneComMascara(loginDigitado) ? "T" : "E");

        // The service's own error and progress display is turned off, because the callback above
        // shows its own modal.
        verificarLoginService.setShowError(false);
        verificarLoginService.setShowProgress(false);

        // The host is told the request started only when enviar returns true.
        if (verificarLoginService.enviar(verificarLoginObj)) {
            if (onServicoChamado != null) {
                onServicoChamado.callback();
            }
        }
    }

    /**
     * Undoes exibirErroLogin; exibindoErro tells the text watcher whether an error is showing.
     */
    private void ocultarErroLogin() {
        txtError.setVisibility(View.GONE);
        edtLogin.setBackgroundResource(R.drawable.edit_text_selector_bigger_radius);
        txtError.setText("");
        exibindoErro = false;
    }

    private void exibirErroLogin(int errorMessage) {
        edtLogin.setBackgroundResource(R.drawable.edit_text_selector_bigger_radius_error);
        txtError.setVisibility(View.VISIBLE);
        txtError.setText(errorMessage);
        exibindoErro = true;
    }

    /**
     * Stores the host's handlers; onServicoChamado may be null, since it is the only one checked
     * before use.
     */
    public void setCallbacks(IBasicCallback _onBackPressed, IDoubleCallback<String, String> _onLoginDigitado, ISimpleCallback<String> _onFacebookLogin, IBasicCallback _onServicoChamado) {
        onBackPressed = _onBackPressed;
        onLoginDigitado = _onLoginDigitado;
        onFacebookLogin = _onFacebookLogin;
        onServicoChamado = _onServicoChamado;
    }
}
