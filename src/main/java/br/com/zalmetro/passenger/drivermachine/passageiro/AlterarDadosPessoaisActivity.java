/*
 * Lets the passenger edit name, email, phone, CPF and gender, comparing each field with the stored
 * ClienteSetupObj profile and enabling the save button only when at least one field differs and
 * every changed field is valid. Text watchers validate locally on each edit, while losing focus on
 * email, phone or CPF starts a remote existence check through VerificarCamposCadastroService,
 * coordinated by per-field sent and cancelled flags. Saving runs a full local validation and, when
 * a changed phone still needs confirmation, first goes through ValidacaoTelefoneActivity, whose
 * result in onActivityResult leads to chamarServico. A successful save reloads the profile and
 * returns to MainPassageiroActivity.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.LoginEmailFragment;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.SexoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.TratarPassageiroObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ValidationErrors;
import br.com.zalmetro.passenger.drivermachine.obj.json.VerificarCamposCadastroObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.servico.AtualizarDadosPessoaisService;
import br.com.zalmetro.passenger.drivermachine.servico.VerificarCamposCadastroService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.CheckApp;
import br.com.zalmetro.passenger.drivermachine.util.ISimpleCallback;
import br.com.zalmetro.passenger.drivermachine.util.Util;
import br.com.calnovan.PhoneTextWatcher;

import com.facebook.CallbackManager;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.Serializable;

import static br.com.zalmetro.passenger.drivermachine.util.Util.ehEmailValido;
import static br.com.zalmetro.passenger.drivermachine.util.Util.ehVazio;
import static br.com.zalmetro.passenger.drivermachine.util.Util.formatarEditTextCpf;

/**
 * Screen state lives in paired flags per field: an "Alterado" flag says the text differs from the
 * stored profile, an "OK" flag holds the latest validation outcome, and configurarBotao combines
 * them to enable or disable the save button.
 */
public class AlterarDadosPessoaisActivity extends BaseFragmentActivity {

    private TextInputLayout txtFieldNome, txtFieldEmail, txtFieldTelefone, txtFieldCpf, txtFieldGenero;
    private TextInputEditText edtNome, edtEmail, edtTelefone, edtCpf, edtGenero;
    private Button btnSalvar;

    /**
     * Stored profile used as the baseline by every isXxxAlterado comparison; it is refreshed from
     * the server response after a successful save.
     */
    private ClienteSetupObj cliObj;

    /**
     * These four options are read once in onCreate from the stored profile and decide which fields
     * are locked and whether phone changes need SMS confirmation.
     */
    private boolean exigirCPF;
    private boolean confirmarTelefone;
    private boolean emailVinculadoFB;
    private boolean permiteAlterarEmail;

    private AtualizarDadosPessoaisService service;
    private VerificarCamposCadastroService verificarEmailExisteService, verificarTelefoneExisteService, verificarCpfExisteService;

    /**
     * Recomputed from the text by the watchers, focus listeners and checarTodasValidacoes;
     * checarAlteracoes reads the cached values without revalidating.
     */
    private boolean nomeAlterado, emailAlterado, telefoneAlterado, cpfAlterado, generoAlterado;
    private boolean nomeOK, emailOK, telefoneOK, cpfOK, generoOK;

    /**
     * Enviado is true while a remote check for that field is in flight and blocks a second
     * request; Cancelado tells the pending response to be dropped because the field became locally
     * invalid or went back to its stored value.
     */
    private boolean serviceEmailEnviado = false;
    private boolean serviceEmailCancelado = false;
    private boolean serviceTelefoneEnviado = false;
    private boolean serviceTelefoneCancelado = false;
    private boolean serviceCpfEnviado = false;
    private boolean serviceCpfCancelado = false;

    private CallbackManager callbackManager;

    /**
     * Filled from the ValidacaoTelefoneActivity result; chamarServico sends the code and token
     * instead of the phone number once telefoneConfirmado is set.
     */
    private String telefoneConfirmado;
    private String smsCode;
    private String txmSmsToken;

    /**
     * Guards against stacking several gender sheets, since the touch listener fires for more than
     * one touch event per tap.
     */
    private boolean exibindoBottomSheetGenero = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The profile and its options must be loaded before inicializarView, which fills the
        // fields and decides their locking from them.
        cliObj = ClienteSetupObj.carregar(this);
        exigirCPF = cliObj.getExigirCpfPassageiroExistente();
        confirmarTelefone = cliObj.getExigir_confirmacao_telefone();
        emailVinculadoFB = !ehVazio(cliObj.getFb_access_token());
        permiteAlterarEmail = cliObj.getPermite_alterar_email();

        callbackManager = CallbackManager.Factory.create();

        nomeAlterado = emailAlterado = telefoneAlterado = cpfAlterado = false;

        // The callback posts its work to the inherited handler before touching any view or dialog.
        service = new AtualizarDadosPessoaisService(this, new ICallback() {
            @Override
            public void callback(final String msgErro, final Serializable resposta) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resposta != null) {
                            TratarPassageiroObj respObj = (TratarPassageiroObj) resposta;
                            if (respObj.isSuccess()) {
                                // Reloading the profile first makes later comparisons use the
                                // saved values; the dialog callback opens the main screen and
                                // finishes this one, while atualizarLogin runs right away without
                                // waiting for the dialog.
                                cliObj.carregarFromLoginJson(AlterarDadosPessoaisActivity.this, respObj.getResponse());
                                Util.showMessageAviso(AlterarDadosPessoaisActivity.this, R.string.alteracao_sucesso, new ICallback() {
                                    @Override
                                    public void callback(String msgErro, Serializable resposta) {
                                        Intent intent = new Intent(AlterarDadosPessoaisActivity.this, MainPassageiroActivity.class);
                                        startActivity(intent);
                                        AlterarDadosPessoaisActivity.this.finish();
                                    }
                                });
                                LoginEmailFragment.atualizarLogin(AlterarDadosPessoaisActivity.this);
                            } else {
                                ValidationErrors[] errors = respObj.getValidationErrors();
                                // Only the first validation error is inspected; when phone
                                // confirmation is required and the server rejected the phone, the
                                // message is shown and SMS validation starts after it is
                                // dismissed, and the return skips the generic error message below.
                                if (errors != null && errors.length > 0 && confirmarTelefone && "telefone".equalsIgnoreCase(errors[0].getField())) {
                                    Util.showMessageAviso(AlterarDadosPessoaisActivity.this, errors[0].getMessage(), new ICallback() {
                                        @Override
                                        public void callback(String msgErro, Serializable param) {
                                            chamarValidacaoTelefonePorSms();
                                        }
                                    });
                                    return;
                                }
                            }
                        }

                        // Reached on a null response, on success and on every other failure; the
                        // error text is shown only when it is not empty.
                        if (!ehVazio(msgErro)) Util.showMessageAviso(AlterarDadosPessoaisActivity.this, msgErro);
                    }
                });
            }
        });

        // The layout must be set before inicializarView, because every findViewById there depends
        // on it.
        setContentView(R.layout.activity_dados_pessoais);

        inicializarView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the app as running while this screen is in the foreground; onPause clears the mark
        // again.
        CheckApp.setRunning(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        CheckApp.setRunning(false);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the Facebook callback manager before checking for the SMS
        // validation result.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // The SMS result is accepted only with the request code, the OK result and all three
        // extras; setting the confirmed number fires the phone watchers, which revalidate it
        // before chamarServico sends the save.
        if (requestCode == ValidacaoTelefoneActivity.SMS_VALIDATION_REQUEST && resultCode == ValidacaoTelefoneActivity.SMS_RESULT_OK && data.hasExtra("telefone_result") && data.hasExtra("sms_code") && data.hasExtra("txm_sms_token")) {
            telefoneConfirmado = data.getStringExtra("telefone_result");
            smsCode = data.getStringExtra("sms_code");
            txmSmsToken = data.getStringExtra("txm_sms_token");
            if (telefoneConfirmado != null) {
                edtTelefone.setText(telefoneConfirmado);
                chamarServico();
            }
        }
    }

    public void inicializarView() {
        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.dadospessoais);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());

        txtFieldNome = findViewById(R.id.txtFieldNome);
        txtFieldEmail = findViewById(R.id.txtFieldEmail);
        txtFieldTelefone = findViewById(R.id.txtFieldTelefone);
        txtFieldCpf = findViewById(R.id.txtFieldCpf);
        txtFieldGenero = findViewById(R.id.txtFieldGenero);

        edtNome = findViewById(R.id.edtNome);
        edtEmail = findViewById(R.id.edtEmail);
        edtTelefone = findViewById(R.id.edtTelefone);
        edtCpf = findViewById(R.id.edtCpf);
        edtGenero = findViewById(R.id.edtGenero);

        btnSalvar = findViewById(R.id.btnSalvar);

        //Nome
        edtNome.setText(cliObj.getNome());
        edtNome.clearFocus();

        // Valores iniciais, antes de registrar os listeners
        edtEmail.setText(cliObj.getEmail());
        edtTelefone.setText(cliObj.getTelefone());
        // A missing stored CPF leaves the field empty, and the same stored value decides below
        // whether the field is locked.
        if (!ehVazio(cliObj.getCpf())) {
            edtCpf.setText(cliObj.getCpf());
        } else {
            edtCpf.setText("");
        }

        // Name watcher and focus listener share one rule: validate only when the text differs from
        // the stored name, otherwise clear the error and icon, then refresh the button.
        txtFieldNome.setEndIconVisible(false);
        edtNome.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (isNomeAlterado()) {
                    nomeAlterado = true;
                    nomeOK = validarNome();
                } else {
                    nomeAlterado = false;
                    txtFieldNome.setErrorEnabled(false);
                    txtFieldNome.setEndIconVisible(false);
                }

                configurarBotao();
            }
        });
        // Losing focus repeats the watcher's check and hides the keyboard; gaining focus only
        // clears the shown error.
        edtNome.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (isNomeAlterado()) {
                        nomeAlterado = true;
                        nomeOK = validarNome();
                    } else {
                        nomeAlterado = false;
                        txtFieldNome.setErrorEnabled(false);
                        txtFieldNome.setEndIconVisible(false);
                    }

                    configurarBotao();
                    Util.hideKeyboard(v);

                } else {
                    txtFieldNome.setErrorEnabled(false);
                }
            }
        });

        //Email
        txtFieldEmail.setEndIconVisible(false);
        // Email is editable only when the profile allows changes and no Facebook token is stored;
        // otherwise the field is greyed, made unfocusable, and a tap shows helper text, with a
        // Facebook-specific message when changes are allowed but the email is linked.
        if (permiteAlterarEmail && !emailVinculadoFB) {
            txtFieldEmail.setEnabled(true);
        } else {
            edtEmail.setBackgroundColor(getResources().getColor(R.color.cinza_claro2));
            txtFieldEmail.setFocusable(false);
            edtEmail.setFocusable(false);
            txtFieldEmail.setClickable(true);
            edtEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (emailVinculadoFB && permiteAlterarEmail)
                        txtFieldEmail.setHelperText(getString(R.string.email_fb_nao_pode_ser_alterado));
                    else
                        txtFieldEmail.setHelperText(getString(R.string.email_nao_pode_ser_alterado));
                }
            });
        }
        edtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Keystrokes run only local checks (verificar false), so no request is sent per
                // character; going back to the stored email marks any pending remote check as
                // cancelled.
                if (isEmailAlterado()) {
                    emailAlterado = true;
                    emailOK = validarEmail(false);
                } else {
                    emailAlterado = false;
                    txtFieldEmail.setErrorEnabled(false);
                    txtFieldEmail.setEndIconVisible(false);

                    if (serviceEmailEnviado)
                        serviceEmailCancelado = true;
                }

                configurarBotao();
            }
        });
        edtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // The remote check runs only on focus loss and only for a changed email; while
                    // it is pending validarEmail returns false, so emailOK stays false until the
                    // response arrives.
                    if (emailAlterado) {
                        emailOK = validarEmail(true);
                    }

                    configurarBotao();
                    Util.hideKeyboard(v);
                } else {
                    txtFieldEmail.setErrorEnabled(false);
                }
            }
        });

        //Telefone
        txtFieldTelefone.setEndIconVisible(false);
        // The phone formatter is registered before the validation watcher, so it runs first on
        // each change and the stored phone is compared with the formatted text.
        edtTelefone.addTextChangedListener(new PhoneTextWatcher(edtTelefone, edtTelefone.getTypeface(), edtTelefone.getTypeface()));
        edtTelefone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Same pattern as email: local validation per edit, and returning to the stored
                // number cancels a pending remote check.
                if (isTelefoneAlterado()) {
                    telefoneAlterado = true;
                    telefoneOK = validarTelefone(false);
                } else {
                    telefoneAlterado = false;
                    txtFieldTelefone.setErrorEnabled(false);
                    txtFieldTelefone.setEndIconVisible(false);

                    if (serviceTelefoneEnviado)
                        serviceTelefoneCancelado = true;
                }

                configurarBotao();
            }
        });
        edtTelefone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Remote phone check only on focus loss and only when the number changed.
                    if (telefoneAlterado) {
                        telefoneOK = validarTelefone(true);
                    }

                    configurarBotao();
                    Util.hideKeyboard(v);

                } else {
                    txtFieldTelefone.setErrorEnabled(false);
                }
            }
        });

        //CPF
        txtFieldCpf.setEndIconVisible(false);
        // A stored CPF locks the field: it is greyed and unfocusable, and a tap shows helper text
        // and disables the field.
        if (!ehVazio(cliObj.getCpf())) {
            edtCpf.setBackgroundColor(getResources().getColor(R.color.cinza_claro2));
            txtFieldCpf.setFocusable(false);
            edtCpf.setFocusable(false);
            txtFieldCpf.setClickable(true);
            edtCpf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    txtFieldCpf.setHelperText(getString(R.string.cpf) + " " + getString(R.string.nao_pode_ser_alterado) + " " + getString(R.string.caso_deseje_alterar_informacao));
                    edtCpf.setEnabled(false);
                }
            });
        }
        edtCpf.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Formats the CPF while it is typed; the validation below runs in
                // afterTextChanged, after this formatting call.
                formatarEditTextCpf(s, start, before, count, edtCpf, AlterarDadosPessoaisActivity.this);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same local-per-edit and cancel-on-revert pattern as the email and phone fields.
                if (isCpfAlterado()) {
                    cpfAlterado = true;
                    cpfOK = validarCpf(false);
                } else {
                    cpfAlterado = false;
                    txtFieldCpf.setEndIconVisible(false);
                    txtFieldCpf.setErrorEnabled(false);

                    if (serviceCpfEnviado) {
                        serviceCpfCancelado = true;
                    }
                }

                configurarBotao();
            }
        });
        edtCpf.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Remote CPF check only on focus loss and only for a changed CPF.
                    if (cpfAlterado) {
                        cpfOK = validarCpf(true);
                    }

                    configurarBotao();
                    Util.hideKeyboard(v);
                } else {
                    txtFieldCpf.setErrorEnabled(false);
                }
            }
        });

        //Gênero
        if (!cliObj.isExibirOpcaoGeneroCadastro()) {
            txtFieldGenero.setVisibility(View.GONE);
            edtGenero.setVisibility(View.GONE);
            findViewById(R.id.icArrowDropdown).setVisibility(View.GONE);
        } else if (!ehVazio(cliObj.getGenero())) {
            txtFieldGenero.setVisibility(View.VISIBLE);
            edtGenero.setVisibility(View.VISIBLE);
            edtGenero.setKeyListener(null);
            findViewById(R.id.icArrowDropdown).setVisibility(View.GONE);

            String genero = cliObj.getGenero();
            // The stored gender code is shown through its display name; isGeneroAlterado maps that
            // name back to compare codes.
            edtGenero.setText(SexoEnum.getNome(this, genero));

            edtGenero.setBackgroundColor(getResources().getColor(R.color.cinza_claro2));
            txtFieldGenero.setFocusable(false);
            edtGenero.setFocusable(false);
            txtFieldGenero.setClickable(true);
            edtGenero.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    txtFieldGenero.setHelperText(getString(R.string.genero) + " " + getString(R.string.nao_pode_ser_alterado) + " " + getString(R.string.caso_deseje_alterar_informacao));
                    edtGenero.setEnabled(false);
                }
            });
        } else {
            findViewById(R.id.icArrowDropdown).setVisibility(View.VISIBLE);
            // Consuming every touch (return true) keeps the field from being typed into; the sheet
            // opens instead, and the showing flag prevents duplicates.
            edtGenero.setOnTouchListener((v, event) -> {
                edtGenero.requestFocus();
                showBottomSheetGenero();
                return true;
            });
        }

        //Botão Salvar
        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the full local validation; a changed phone under mandatory confirmation
                // goes to SMS validation unless it matches, after sanitizing both, the number
                // confirmed earlier, and any failure disables the button.
                if (checarTodasValidacoes()) {
                    if (telefoneAlterado && confirmarTelefone && (ehVazio(telefoneConfirmado)
                            || !Util.sanitizaNumeroTelefone(edtTelefone.getText().toString()).equals(Util.sanitizaNumeroTelefone(telefoneConfirmado)))) {
                        chamarValidacaoTelefonePorSms();
                    } else {
                        chamarServico();
                    }
                } else {
                    btnSalvar.setEnabled(false);
                }
            }
        });
    }

    //Nome
    private boolean validarNome() {
        // Rejects empty names and any digit, e.g. "Ana2" fails at '2'; letters, spaces and
        // punctuation pass.
        String nome = edtNome.getText().toString();

        if (ehVazio(nome)) {
            txtFieldNome.setError(getString(R.string.campo_nao_pode_ser_vazio));
            return false;
        }

        char[] caracter = nome.toCharArray();

        for (char character : caracter) {
            if (Character.isDigit(character)) {
                txtFieldNome.setError(getString(R.string.nome_nao_pode_ter_numero));
                return false;
            }
        }

        txtFieldNome.setErrorEnabled(false);

        return true;
    }

    //Gênero
    private boolean validarGenero() {
        // An empty selection shows an error and hides the dropdown arrow; a filled one clears the
        // error and shows the arrow again.
        if (ehVazio(edtGenero.getText().toString().trim())) {
            txtFieldGenero.setError(getString(R.string.campo_nao_pode_ser_vazio));
            findViewById(R.id.icArrowDropdown).setVisibility(View.GONE);
            return false;
        }

        txtFieldGenero.setErrorEnabled(false);
        findViewById(R.id.icArrowDropdown).setVisibility(View.VISIBLE);
        return true;
    }

    //Email
    private boolean validarEmail(final boolean verificar) {
        // Local checks come first; each failure marks a pending remote check as cancelled so its
        // late response cannot overwrite the error.
        String email = edtEmail.getText().toString();

        if (ehVazio(email)) {
            txtFieldEmail.setError(getString(R.string.campo_nao_pode_ser_vazio));
            serviceEmailCancelado = true;
            txtFieldEmail.setHelperTextEnabled(false);
            return false;
        }

        if (!ehEmailValido(email)) {
            txtFieldEmail.setError(getString(R.string.emailInvalido));
            serviceEmailCancelado = true;
            txtFieldEmail.setHelperTextEnabled(false);
            return false;
        }

        serviceEmailCancelado = false;
        txtFieldEmail.setErrorEnabled(false);

        // With verificar false the method stops after the local checks, which is how the watchers
        // and checarTodasValidacoes use it.
        if (!verificar) return true;

        final VerificarCamposCadastroObj obj = new VerificarCamposCadastroObj();
        obj.setEmail(email);

        // Only one request is in flight at a time; if one is already sent, only the "verifying"
        // helper text is refreshed and the callback handles the newer text.
        if (!serviceEmailEnviado) {
            verificarEmailExisteService = new VerificarCamposCadastroService(this, new ICallback() {
                @Override
                public void callback(String msgErro, final Serializable resposta) {
                    // The callback first frees the slot, drops a cancelled response, and resends
                    // with the current text when the field changed since the request, so the
                    // answer always matches what is shown.
                    serviceEmailEnviado = false;

                    if (serviceEmailCancelado) {
                        serviceEmailCancelado = false;
                        txtFieldEmail.setHelperTextEnabled(false);
                        return;
                    }

                    String emailAux = edtEmail.getText().toString();
                    if (!emailAux.equals(obj.getEmail())) {
                        obj.setEmail(edtEmail.getText().toString());
                        serviceEmailEnviado = verificarEmailExisteService.enviar(obj);
                        if (!serviceEmailEnviado) txtFieldEmail.setHelperTextEnabled(false);
                        return;
                    }

                    if (resposta != null) {
                        DefaultObj defaultObj = (DefaultObj) resposta;
                        // Success, or a non-success response without an error message, counts as
                        // valid; a null response is also treated as valid.
                        emailOK = defaultObj.isSuccess() || ehVazio(msgErro);
                        if (!emailOK) txtFieldEmail.setError(msgErro);
                    } else {
                        emailOK = true;
                    }

                    txtFieldEmail.setHelperTextEnabled(false);
                    configurarBotao();
                }
            });
            // When the request cannot be sent the email is accepted on local validation alone and
            // true is returned.
            if (!verificarEmailExisteService.enviar(obj)) {
                txtFieldEmail.setErrorEnabled(false);
                return true;
            }
            serviceEmailEnviado = true;
        }

        txtFieldEmail.setHelperText(getString(R.string.verificando));

        // Returns false while the check is pending, unlike validarTelefone and validarCpf, which
        // return true at this point.
        return false;
    }

    //Telefone
    private boolean validarTelefone(final boolean verificar) {
        String telefone = edtTelefone.getText().toString();

        if (ehVazio(telefone)) {
            txtFieldTelefone.setError(getString(R.string.campo_nao_pode_ser_vazio));
            serviceTelefoneCancelado = true;
            txtFieldTelefone.setHelperTextEnabled(false);
            return false;
        }

        if (!Util.validarTelefoneFormatado(telefone)) {
            txtFieldTelefone.setError(getString(R.string.telefoneInvalido));
            serviceTelefoneCancelado = true;
            txtFieldTelefone.setHelperTextEnabled(false);
            return false;
        }

        serviceTelefoneCancelado = false;
        txtFieldTelefone.setErrorEnabled(false);

        if (!verificar) return true;

        final VerificarCamposCadastroObj obj = new VerificarCamposCadastroObj();
        // The request carries the sanitized number, and the callback compares it with the
        // sanitized current text.
        obj.setTelefone(Util.sanitizaNumeroTelefone(telefone));


        if (!serviceTelefoneEnviado) {
            verificarTelefoneExisteService = new VerificarCamposCadastroService(this, new ICallback() {
                @Override
                public void callback(String msgErro, final Serializable resposta) {
                    serviceTelefoneEnviado = false;

                    if (serviceTelefoneCancelado) {
                        serviceTelefoneCancelado = false;
                        txtFieldTelefone.setHelperTextEnabled(false);
                        return;
                    }

                    String telefoneAux = Util.sanitizaNumeroTelefone(edtTelefone.getText().toString());
                    if (!telefoneAux.equals(obj.getTelefone())) {
                        obj.setTelefone(telefoneAux);
                        serviceTelefoneEnviado = verificarTelefoneExisteService.enviar(obj);
                        if (!serviceTelefoneEnviado) txtFieldTelefone.setHelperTextEnabled(false);
                        return;
                    }

                    if (resposta != null) {
                        DefaultObj defaultObj = (DefaultObj) resposta;
                        telefoneOK = defaultObj.isSuccess() || ehVazio(msgErro);
                        if (!telefoneOK) txtFieldTelefone.setError(msgErro);
                    } else {
                        telefoneOK = true;
                    }

                    txtFieldTelefone.setHelperTextEnabled(false);
                    configurarBotao();
                }
            });
            if (!verificarTelefoneExisteService.enviar(obj)) {
                txtFieldTelefone.setErrorEnabled(false);
                return true;
            }
            serviceTelefoneEnviado = true;
        }

        txtFieldTelefone.setHelperText(getString(R.string.verificando));

        // Returns true while the check is pending, so telefoneOK is true until the response sets
        // it.
        return true;
    }

    //CPF
    private boolean validarCpf(final boolean verificar) {
        String cpf = edtCpf.getText().toString();

        // An empty CPF is an error only when CPF is required; otherwise the empty text still goes
        // through Util.validarCpf.
        if (ehVazio(cpf) && exigirCPF) {
            txtFieldCpf.setError(getString(R.string.campo_nao_pode_ser_vazio));
            serviceCpfCancelado = true;
            txtFieldCpf.setHelperTextEnabled(false);
            return false;
        }

        if (!Util.validarCpf(this, cpf)) {
            txtFieldCpf.setError(getString(R.string.cpfinvalido));
            serviceCpfCancelado = true;
            txtFieldCpf.setHelperTextEnabled(false);
            return false;
        }

        serviceCpfCancelado = false;
        txtFieldCpf.setErrorEnabled(false);

        if (!verificar) return true;

        final VerificarCamposCadastroObj obj = new VerificarCamposCadastroObj();
        obj.setCpf(cpf);

        if (!serviceCpfEnviado) {
            verificarCpfExisteService = new VerificarCamposCadastroService(this, new ICallback() {
                @Override
                public void callback(String msgErro, final Serializable resposta) {
                    serviceCpfEnviado = false;

                    if (serviceCpfCancelado) {
                        serviceCpfCancelado = false;
                        txtFieldCpf.setHelperTextEnabled(false);
                        return;
                    }

                    // Unlike the phone, the CPF is sent and compared as typed, including
                    // formatting.
                    String cpf = edtCpf.getText().toString();
                    if (!cpf.equals(obj.getCpf())) {
                        obj.setCpf(edtCpf.getText().toString());
                        serviceCpfEnviado = verificarCpfExisteService.enviar(obj);
                        if (!serviceCpfEnviado) txtFieldCpf.setHelperTextEnabled(false);
                        return;
                    }

                    if (resposta != null) {
                        DefaultObj defaultObj = (DefaultObj) resposta;
                        cpfOK = defaultObj.isSuccess() || ehVazio(msgErro);
                        if (!cpfOK) txtFieldCpf.setError(msgErro);
                    } else {
                        cpfOK = true;
                    }

                    txtFieldCpf.setHelperTextEnabled(false);
                    configurarBotao();
                }
            });
            if (!verificarCpfExisteService.enviar(obj)) {
                txtFieldCpf.setErrorEnabled(false);
                return true;
            }
            serviceCpfEnviado = true;
        }

        txtFieldCpf.setHelperText(getString(R.string.verificando));

        return true;
    }

    //Validação Geral
    private boolean checarTodasValidacoes() {
        // Recomputes every changed flag from the current text instead of trusting the watcher
        // state, then validates locally without remote checks.
        nomeAlterado = isNomeAlterado();
        emailAlterado = isEmailAlterado();
        telefoneAlterado = isTelefoneAlterado();
        cpfAlterado = isCpfAlterado();
        generoAlterado = isGeneroAlterado();

        boolean algummodificado = false;
        boolean algumerro = false;

        if (nomeAlterado) {
            algummodificado = true;
            if (!validarNome()) algumerro = true;
        }

        if (emailAlterado) {
            algummodificado = true;
            if (!validarEmail(false)) algumerro = true;
        }

        if (telefoneAlterado) {
            algummodificado = true;
            if (!validarTelefone(false)) algumerro = true;
        }

        if (cpfAlterado) {
            algummodificado = true;
            if (!validarCpf(false)) algumerro = true;
        }

        // When the gender option is shown, an empty gender counts as a modification, so leaving it
        // blank makes validarGenero fail and blocks saving.
        if (cliObj.isExibirOpcaoGeneroCadastro()) {
            if (generoAlterado || ehVazio(edtGenero.getText().toString())) {
                algummodificado = true;
                if (!validarGenero()) algumerro = true;
            }
        }

        // True only when something changed and nothing failed: a valid new name alone gives true,
        // no changes give false, and any error gives false.
        return algumerro ? false : algummodificado;
    }

    //Validação Alteração
    private boolean checarAlteracoes() {
        // Uses cached results only; the first changed field whose OK flag is false disables
        // saving, and with nothing changed it also returns false.
        boolean algummodificado = false;

        if (nomeAlterado) {
            algummodificado = true;
            if (!nomeOK) return false;
        }
        if (emailAlterado) {
            algummodificado = true;
            if (!emailOK) return false;
        }
        if (telefoneAlterado) {
            algummodificado = true;
            if (!telefoneOK) return false;
        }
        if (cpfAlterado) {
            algummodificado = true;
            if (!cpfOK) return false;
        }
        if (generoAlterado) {
            algummodificado = true;
            if (!generoOK) return false;
        }

        return algummodificado;
    }

    //Botão Salvar
    private void configurarBotao() {
        btnSalvar.setEnabled(checarAlteracoes());
    }

    //Chamar API
    protected void chamarServico() {
        Util.hideKeyboard(btnSalvar);

        // The login is the stored email before this change and user_id is the FCM token; name,
        // email, CPF and gender are added only when changed.
        FcmConfigObj fcm = FcmConfigObj.carregar(this);

        TratarPassageiroObj obj = new TratarPassageiroObj();
        obj.setLogin(cliObj.getEmail());
        obj.setUser_id(fcm.getToken());
        if (nomeAlterado) obj.setNome_razao(edtNome.getText().toString().trim());
        if (emailAlterado) obj.setEmail(edtEmail.getText().toString().trim());
        // After SMS confirmation the code and token are sent instead of the phone; otherwise the
        // phone is always sent, changed or not.
        if (confirmarTelefone && telefoneConfirmado != null) {
            obj.setSmsCode(smsCode);
            obj.setTxmAccessToken(txmSmsToken);
        } else if (Util.isInternacional(this)) {
            String telefone = edtTelefone.getText().toString();
            // On international setups an 8- or 9-character number gets the prefix from
            // Util.getInternacional, e.g. "987654321" is 9 long and gets it; the length is
            // measured before trimming.
            if (telefone.length() == 8 || telefone.length() == 9) {
                telefone = Util.getInternacional(this) + telefone;
            }
            obj.setTelefone(telefone.trim());
        } else {
            obj.setTelefone(edtTelefone.getText().toString().trim());
        }
        if (cpfAlterado) obj.setCpf(edtCpf.getText().toString().trim());
        // The displayed gender name is converted back to its code before sending.
        if (generoAlterado) obj.setGenero(SexoEnum.getTipo(edtGenero.getText().toString().trim(), this));

        service.enviar(obj);
    }

    //Validação Telefone por Sms
    private void chamarValidacaoTelefonePorSms() {
        // Clears the previous code and token so a stale confirmation is never sent; the result
        // returns through onActivityResult.
        smsCode = null;
        txmSmsToken = null;

        Intent intent = new Intent(this, ValidacaoTelefoneActivity.class);
        intent.putExtra("telefone_input", edtTelefone.getText().toString());
        startActivityForResult(intent, ValidacaoTelefoneActivity.SMS_VALIDATION_REQUEST);
    }

    //Variedade
    private boolean isNomeAlterado() {
        // Compares raw text, formatting included, with the stored value; the phone and email
        // checks work the same way.
        return !edtNome.getText().toString().equals(cliObj.getNome());
    }

    private boolean isEmailAlterado() {
        return !edtEmail.getText().toString().equals(cliObj.getEmail());
    }

    private boolean isCpfAlterado() {
        // A CPF counts as changed only when it differs from the stored one and is not empty, so
        // clearing it is never a change: stored null and empty text gives false.
        boolean b = edtCpf.getText().toString().equals(cliObj.getCpf());
        boolean b1 = ehVazio(edtCpf.getText().toString()) && ehVazio(edtCpf.getText().toString());
        if (!b && !b1)
            return true;
        else
            return false;
    }

    private boolean isTelefoneAlterado() {
        return !edtTelefone.getText().toString().equals(cliObj.getTelefone());
    }

    private boolean isGeneroAlterado() {
        // Compares gender codes; text with no matching code counts as changed only when a gender
        // is stored.
        String genero = edtGenero.getText().toString();
        if (SexoEnum.getTipo(genero, this) != null) {
            return !SexoEnum.getTipo(genero, this).equals(cliObj.getGenero());
        } else {
            return cliObj.getGenero() != null;
        }
    }

    private void showBottomSheetGenero() {
        // Returns at once while a sheet is already open; both callbacks reset the flag and clear
        // focus.
        if (exibindoBottomSheetGenero) return;

        exibindoBottomSheetGenero = true;

        ISimpleCallback sucessoCallback = new ISimpleCallback<String>() {
            @Override
            public void callback(String sexo) {
                // A pick shows the display name, recomputes the changed and OK flags, and
                // refreshes the button like the other fields' watchers.
                edtGenero.setText(SexoEnum.getNome(AlterarDadosPessoaisActivity.this, sexo));
                txtFieldGenero.setEndIconVisible(false);
                generoAlterado = isGeneroAlterado();
                generoOK = validarGenero();
                configurarBotao();
                exibindoBottomSheetGenero = false;
                edtGenero.clearFocus();
            }
        };

        ISimpleCallback cancelCallback = new ISimpleCallback<String>() {
            @Override
            public void callback(String entrada) {
                exibindoBottomSheetGenero = false;
                edtGenero.clearFocus();
            }
        };

        // The code of the gender currently shown is passed to the sheet; empty text passes
        // whatever getTipo returns for it.
        SelecaoGeneroBottomSheet selecaoGenero = SelecaoGeneroBottomSheet.newInstance(null, null, true, SexoEnum.getTipo(edtGenero.getText().toString().trim(), this));
        selecaoGenero.setCallbacks(sucessoCallback, cancelCallback);
        selecaoGenero.show(getSupportFragmentManager(), selecaoGenero.getTag());
    }
}
