/*
 * Registers a new passenger through a chain of steps, each calling the next on success: local
 * validation, a server check of email, phone and CPF, an optional referral code check, SMS phone
 * confirmation, photo choice, terms acceptance, the insert request, the photo upload, and leaving
 * the screen. The brand configuration in cliObj, refreshed from the server at startup, decides
 * which optional fields and steps apply. State gathered along the way (SMS code and token, photo
 * flag, terms ids) lives in fields that enviarCadastro reads when it builds the request. A
 * Facebook access token passed in the Intent replaces the password fields.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.MensagemErroModalActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.SexoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.ConfiguracaoCadastroObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.EnviarFotoPassageiroObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.TratarPassageiroObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ValidationErrors;
import br.com.zalmetro.passenger.drivermachine.obj.json.VerificarCamposCadastroObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.servico.ConfiguracaoCadastroService;
import br.com.zalmetro.passenger.drivermachine.servico.EnviarFotoPassageiroService;
import br.com.zalmetro.passenger.drivermachine.servico.ObterTermoAtualService;
import br.com.zalmetro.passenger.drivermachine.servico.TratarPassageiroService;
import br.com.zalmetro.passenger.drivermachine.servico.VerificarCamposCadastroService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.AnalyticsUtil;
import br.com.zalmetro.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.zalmetro.passenger.drivermachine.util.ISimpleCallback;
import br.com.zalmetro.passenger.drivermachine.util.ImageUtil;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.ModalBottomSheet;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;
import br.com.calnovan.PhoneTextWatcher;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.Serializable;

import static br.com.zalmetro.passenger.drivermachine.util.Util.ehEmailValido;
import static br.com.zalmetro.passenger.drivermachine.util.Util.ehVazio;
import static br.com.zalmetro.passenger.drivermachine.util.Util.formatarEditTextCpf;

/**
 * Cadastro de um novo passageiro. Os campos pedidos vêm da configuração de cadastro da bandeira
 * (CPF, confirmação de telefone por SMS, foto, código de indicação) e da configuração geral (gênero, termos de uso).
 */
public class CadastroActivity extends BaseFragmentActivity {

    /**
     * Intent extra keys; the two terms ids are also read back from the terms screen's result.
     */
    public static final String FACEBOOK_ACCESS_TOKEN = "FACEBOOK_ACCESS_TOKEN";
    public static final String INTENT_AUTO_PREENCHER_TELEFONE = "INTENT_AUTO_PREENCHER_TELEFONE";
    public static final String INTENT_AUTO_PREENCHER_EMAIL = "INTENT_AUTO_PREENCHER_EMAIL";
    public static final String TERMOS_USO_ID = "TERMOS_USO_ID";
    public static final String POLITICA_PRIVACIDADE_ID = "POLITICA_PRIVACIDADE_ID";
    public static final String USAR_ANIMACAO_SLIDE_LEFT = "USAR_ANIMACAO_SLIDE_LEFT";

    /**
     * Brand configuration and client data: the configuration decides which fields show, and a
     * successful registration is saved into this object.
     */
    private ClienteSetupObj cliObj;

    private TextInputLayout txtFieldNome, txtFieldEmail, txtFieldTelefone, txtFieldCpf, txtFieldGenero,
            txtFieldSenha, txtFieldConfirmarSenha, txtFieldCodigoIndicacao;
    private TextInputEditText edtNome, edtEmail, edtTelefone, edtCpf, edtGenero,
            edtSenha, edtConfirmarSenha, edtCodigoIndicacao;
    private Button btnCadastrar;

    /**
     * Non-empty when registering through Facebook, which hides and skips the password fields.
     */
    private String fbAccessToken;
    private String termosUsoId, politicaPrivacidadeId;
    /**
     * Filled from the SMS confirmation result; a non-empty token makes confirmarTelefone skip the
     * SMS step on later attempts.
     */
    private String smsCode, txmSmsToken;
    /**
     * Code of the chosen gender from the bottom sheet; the text field shows only its display name.
     */
    private String genero;
    /**
     * True only after the photo screen returns OK and a drawable is found in the cache.
     */
    private boolean fotoEscolhida = false;
    /**
     * Stops repeated taps from opening several gender sheets.
     */
    private boolean exibindoBottomSheetGenero = false;

    private ActivityResultLauncher<Intent> fotoResultLauncher;
    private ActivityResultLauncher<Intent> termosResultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro);
        ManagerUtil.setStatusBarTransparente(this, false);

        cliObj = ClienteSetupObj.carregar(this);

        Intent intent = getIntent();
        fbAccessToken = intent.getStringExtra(FACEBOOK_ACCESS_TOKEN);
        termosUsoId = intent.getStringExtra(TERMOS_USO_ID);
        politicaPrivacidadeId = intent.getStringExtra(POLITICA_PRIVACIDADE_ID);

        // Launchers have to be registered during onCreate, before the activity starts, because the
        // Activity Result API throws for later registration.
        fotoResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
            // A cancelled photo screen stops the chain, and the user has to tap register again to
            // resume.
            if (result.getResultCode() == RESULT_OK) {
                fotoEscolhida = BitmapDrawableCache.getInstance(this).getDrawable(AdicionarFotoPassageiroActivity.DRAWABLE_FOTO_ESCOLHIDA) != null;
                aceitarTermos();
            }
        });

        termosResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
            // The terms result supplies the accepted ids, which enviarCadastro sends with
            // termo_enviado set to true.
            if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                termosUsoId = result.getData().getStringExtra(TERMOS_USO_ID);
                politicaPrivacidadeId = result.getData().getStringExtra(POLITICA_PRIVACIDADE_ID);
                enviarCadastro();
            }
        });

        inicializarView();
        carregarConfiguracaoCadastro();
    }

    private void inicializarView() {
        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.cadastro);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());

        txtFieldNome = findViewById(R.id.txtFieldNome);
        txtFieldEmail = findViewById(R.id.txtFieldEmail);
        txtFieldTelefone = findViewById(R.id.txtFieldTelefone);
        txtFieldCpf = findViewById(R.id.txtFieldCpf);
        txtFieldGenero = findViewById(R.id.txtFieldGenero);
        txtFieldSenha = findViewById(R.id.txtFieldSenha);
        txtFieldConfirmarSenha = findViewById(R.id.txtFieldConfirmarSenha);
        txtFieldCodigoIndicacao = findViewById(R.id.txtFieldCodigoIndicacao);

        edtNome = findViewById(R.id.edtNome);
        edtEmail = findViewById(R.id.edtEmail);
        edtTelefone = findViewById(R.id.edtTelefone);
        edtCpf = findViewById(R.id.edtCpf);
        edtGenero = findViewById(R.id.edtGenero);
        edtSenha = findViewById(R.id.edtSenha);
        edtConfirmarSenha = findViewById(R.id.edtConfirmarSenha);
        edtCodigoIndicacao = findViewById(R.id.edtCodigoIndicacao);

        btnCadastrar = findViewById(R.id.btnCadastrar);
        StyleUtil.corrigirContrasteTextoButton(this, btnCadastrar);
        // The server checks run only after every local check passes.
        btnCadastrar.setOnClickListener(v -> {
            Util.hideKeyboard(v);
            if (validarCampos()) {
                verificarCamposNoServidor();
            }
        });

        // Login informado na tela anterior
        if (!ehVazio(getIntent().getStringExtra(INTENT_AUTO_PREENCHER_EMAIL))) {
            edtEmail.setText(getIntent().getStringExtra(INTENT_AUTO_PREENCHER_EMAIL));
        }
        // The watcher is added before the prefill, so setText runs through it and the prefilled
        // number is formatted too.
        edtTelefone.addTextChangedListener(new PhoneTextWatcher(edtTelefone, edtTelefone.getTypeface(), edtTelefone.getTypeface()));
        if (!ehVazio(getIntent().getStringExtra(INTENT_AUTO_PREENCHER_TELEFONE))) {
            edtTelefone.setText(getIntent().getStringExtra(INTENT_AUTO_PREENCHER_TELEFONE));
        }

        edtCpf.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                formatarEditTextCpf(s, start, before, count, edtCpf, CadastroActivity.this);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Not focusable, so a tap opens the gender sheet instead of the keyboard.
        edtGenero.setFocusable(false);
        edtGenero.setOnClickListener(v -> showBottomSheetGenero());

        // Cadastro pelo Facebook não tem senha
        boolean pedirSenha = ehVazio(fbAccessToken);
        txtFieldSenha.setVisibility(pedirSenha ? View.VISIBLE : View.GONE);
        txtFieldConfirmarSenha.setVisibility(pedirSenha ? View.VISIBLE : View.GONE);

        // This first pass uses the configuration already stored in cliObj;
        // carregarConfiguracaoCadastro repeats it with the server's values.
        configurarCampos();
    }

    private void carregarConfiguracaoCadastro() {
        // Fetches the brand's registration settings by its configuration id, and copies the reply
        // into cliObj before the fields are configured again.
        ConfiguracaoCadastroService service = new ConfiguracaoCadastroService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                handler.post(() -> {
                    // On failure or with no reply, the stored configuration stays in effect.
                    if (resposta != null && ((ConfiguracaoCadastroObj) resposta).isSuccess()) {
                        cliObj.carregarFromConfiguracaoCadastroObj(CadastroActivity.this, (ConfiguracaoCadastroObj) resposta);
                        configurarCampos();
                    }
                });
            }
        });

        ConfiguracaoCadastroObj obj = new ConfiguracaoCadastroObj();
        obj.setBandeiraId(cliObj.getBandeiraConfiguracaoId());
        service.enviar(obj);
    }

    /**
     * Exibe apenas os campos que a bandeira pede no cadastro.
     */
    private void configurarCampos() {
        // The visibility set here is what later steps test to decide whether a field is validated
        // and sent.
        txtFieldCpf.setVisibility(Boolean.TRUE.equals(cliObj.getExigirCpfPassageiro()) ? View.VISIBLE : View.GONE);
        txtFieldGenero.setVisibility(cliObj.isExibirOpcaoGeneroCadastro() ? View.VISIBLE : View.GONE);
        txtFieldCodigoIndicacao.setVisibility(cliObj.isPermitirIndicacao() ? View.VISIBLE : View.GONE);
    }

    //Validação local
    private boolean validarCampos() {
        // Each validator is called before the &&, so all of them run and every field shows its
        // error at once; ok && validarEmail() would stop at the first failure.
        boolean ok = validarNome();
        ok = validarEmail() && ok;
        ok = validarTelefone() && ok;
        if (txtFieldCpf.getVisibility() == View.VISIBLE) ok = validarCpf() && ok;
        if (txtFieldGenero.getVisibility() == View.VISIBLE) ok = validarGenero() && ok;
        if (txtFieldSenha.getVisibility() == View.VISIBLE) ok = validarSenha() && ok;
        return ok;
    }

    private boolean validarNome() {
        String nome = edtNome.getText().toString().trim();
        if (ehVazio(nome)) {
            txtFieldNome.setError(getString(R.string.campo_nao_pode_ser_vazio));
            return false;
        }
        // Any digit anywhere rejects the name, for example "Ana 2".
        for (char character : nome.toCharArray()) {
            if (Character.isDigit(character)) {
                txtFieldNome.setError(getString(R.string.nome_nao_pode_ter_numero));
                return false;
            }
        }
        txtFieldNome.setErrorEnabled(false);
        return true;
    }

    private boolean validarEmail() {
        String email = edtEmail.getText().toString().trim();
        if (ehVazio(email)) {
            txtFieldEmail.setError(getString(R.string.campo_nao_pode_ser_vazio));
            return false;
        }
        if (!ehEmailValido(email)) {
            txtFieldEmail.setError(getString(R.string.emailInvalido));
            return false;
        }
        txtFieldEmail.setErrorEnabled(false);
        return true;
    }

    private boolean validarTelefone() {
        // Not trimmed; Util.validarTelefoneFormatado judges the text as the phone watcher
        // formatted it.
        String telefone = edtTelefone.getText().toString();
        if (ehVazio(telefone)) {
            txtFieldTelefone.setError(getString(R.string.campo_nao_pode_ser_vazio));
            return false;
        }
        if (!Util.validarTelefoneFormatado(telefone)) {
            txtFieldTelefone.setError(getString(R.string.telefoneInvalido));
            return false;
        }
        txtFieldTelefone.setErrorEnabled(false);
        return true;
    }

    private boolean validarCpf() {
        String cpf = edtCpf.getText().toString();
        if (ehVazio(cpf)) {
            txtFieldCpf.setError(getString(R.string.campo_nao_pode_ser_vazio));
            return false;
        }
        if (!Util.validarCpf(this, cpf)) {
            txtFieldCpf.setError(getString(R.string.cpfinvalido));
            return false;
        }
        txtFieldCpf.setErrorEnabled(false);
        return true;
    }

    private boolean validarGenero() {
        if (ehVazio(genero)) {
            txtFieldGenero.setError(getString(R.string.campo_nao_pode_ser_vazio));
            return false;
        }
        txtFieldGenero.setErrorEnabled(false);
        return true;
    }

    private boolean validarSenha() {
        String senha = edtSenha.getText().toString();
        String confirmacao = edtConfirmarSenha.getText().toString();
        // Both fields are checked independently, so both can show errors together.
        boolean ok = true;

        if (ehVazio(senha)) {
            txtFieldSenha.setError(getText(R.string.campo_nao_pode_ser_vazio));
            ok = false;
        } else if (senha.length() < 3) {
            txtFieldSenha.setError(getText(R.string.senha_tamanho_minimo));
            ok = false;
        } else {
            txtFieldSenha.setErrorEnabled(false);
        }

        if (ehVazio(confirmacao)) {
            txtFieldConfirmarSenha.setError(getText(R.string.campo_nao_pode_ser_vazio));
            ok = false;
        } else if (!confirmacao.equals(senha)) {
            txtFieldConfirmarSenha.setError(getText(R.string.senhasnaoconferem));
            ok = false;
        } else {
            txtFieldConfirmarSenha.setErrorEnabled(false);
        }
        return ok;
    }

    //E-mail, telefone e CPF ainda não cadastrados
    private void verificarCamposNoServidor() {
        final VerificarCamposCadastroObj obj = new VerificarCamposCadastroObj();
        obj.setEmail(edtEmail.getText().toString().trim());
        // The phone goes through Util.sanitizaNumeroTelefone here, while enviarCadastro sends the
        // field text with its own prefix rule.
        obj.setTelefone(Util.sanitizaNumeroTelefone(edtTelefone.getText().toString()));
        if (txtFieldCpf.getVisibility() == View.VISIBLE) {
            obj.setCpf(edtCpf.getText().toString());
        }

        VerificarCamposCadastroService service = new VerificarCamposCadastroService(this, new ICallback() {
            @Override
            public void callback(final String msgErro, final Serializable resposta) {
                handler.post(() -> {
                    VerificarCamposCadastroObj respObj = (VerificarCamposCadastroObj) resposta;
                    // Only a failed reply that carries a message stops the chain; no reply, a
                    // success, or a failure without a message all continue to the referral check.
                    if (respObj == null || respObj.isSuccess() || ehVazio(msgErro)) {
                        validarCodigoIndicacao();
                        return;
                    }

                    ValidationErrors[] errors = respObj.getValidationErrors();
                    // The field of the first validation error decides which input shows the
                    // message; an unknown or missing field falls back to a popup.
                    String campo = (errors != null && errors.length > 0 && errors[0] != null) ? errors[0].getField() : null;
                    if ("email".equalsIgnoreCase(campo)) {
                        txtFieldEmail.setError(msgErro);
                    } else if ("telefone".equalsIgnoreCase(campo)) {
                        txtFieldTelefone.setError(msgErro);
                    } else if ("cpf".equalsIgnoreCase(campo)) {
                        txtFieldCpf.setError(msgErro);
                    } else {
                        Util.showMessageAviso(CadastroActivity.this, msgErro);
                    }
                });
            }
        });
        service.setShowProgress(true);
        service.enviar(obj);
    }

    //Código de indicação (opcional)
    private void validarCodigoIndicacao() {
        final String codigo = edtCodigoIndicacao.getText().toString().trim();
        // A hidden field or a blank code skips the server check.
        if (txtFieldCodigoIndicacao.getVisibility() != View.VISIBLE || ehVazio(codigo)) {
            confirmarTelefone();
            return;
        }

        ValidarCodigoIndicacaoService service = new ValidarCodigoIndicacaoService(this, new ICallback() {
            @Override
            public void callback(final String msgErro, final Serializable resposta) {
                handler.post(() -> {
                    // Three outcomes: a valid code continues, a rejected code marks the field, and
                    // no reply shows a connection message.
                    if (resposta != null && ((CodigoIndicacaoObj) resposta).isSuccess()) {
                        txtFieldCodigoIndicacao.setErrorEnabled(false);
                        confirmarTelefone();
                    } else if (resposta != null) {
                        txtFieldCodigoIndicacao.setError(ehVazio(msgErro) ? getString(R.string.codigo_indicacao_invalido) : msgErro);
                    } else {
                        Util.showMessageAviso(CadastroActivity.this, ehVazio(msgErro) ? getString(R.string.internetNOK) : msgErro);
                    }
                });
            }
        });
        service.setShowProgress(true);

        CodigoIndicacaoObj obj = new CodigoIndicacaoObj();
        obj.setCodigoIndicacao(codigo);
        service.enviar(obj);
    }

    //Confirmação do telefone por SMS, quando a bandeira exige
    private void confirmarTelefone() {
        // The SMS step is asked for only when the brand requires it and no token is held yet.
        if (Boolean.TRUE.equals(cliObj.getExigir_confirmacao_telefone()) && ehVazio(txmSmsToken)) {
            Intent intent = new Intent(this, ValidacaoTelefoneActivity.class);
            intent.putExtra(ValidacaoTelefoneActivity.SMS_PHONE_INPUT, edtTelefone.getText().toString());
            startActivityForResult(intent, ValidacaoTelefoneActivity.SMS_VALIDATION_REQUEST);
            return;
        }
        escolherFoto();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the SMS request with that screen's own success code continues; any other result
        // leaves the chain stopped.
        if (requestCode == ValidacaoTelefoneActivity.SMS_VALIDATION_REQUEST && resultCode == ValidacaoTelefoneActivity.SMS_RESULT_OK && data != null) {
            smsCode = data.getStringExtra(ValidacaoTelefoneActivity.SMS_CODE);
            txmSmsToken = data.getStringExtra(ValidacaoTelefoneActivity.TXM_SMS_TOKEN);
            String telefoneConfirmado = data.getStringExtra(ValidacaoTelefoneActivity.SMS_PHONE_OUTPUT);
            if (telefoneConfirmado != null) {
                // Replaces the typed phone with the number the SMS screen confirmed, so the insert
                // sends that number.
                edtTelefone.setText(telefoneConfirmado);
            }
            escolherFoto();
        }
    }

    //Foto do perfil, quando a bandeira a exibe no cadastro
    private void escolherFoto() {
        // Brands that hide the photo go straight to the terms step.
        if (!cliObj.isExibirFotoCliente()) {
            aceitarTermos();
            return;
        }

        Intent intent = new Intent(this, AdicionarFotoPassageiroActivity.class);
        // Tells the photo screen whether a photo was already picked in an earlier pass.
        intent.putExtra(AdicionarFotoPassageiroActivity.FOTO_JA_INFORMADA_CADASTRO, fotoEscolhida);
        fotoResultLauncher.launch(intent);
        overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_slide_exit_left);
    }

    //Termos de uso, quando ainda não foram aceitos antes do cadastro
    private void aceitarTermos() {
        // Skips the fetch when terms are disabled or either id is already known, from the Intent
        // or from a previous pass.
        if (!cliObj.getTermos_uso_habilitado() || !ehVazio(termosUsoId) || !ehVazio(politicaPrivacidadeId)) {
            enviarCadastro();
            return;
        }

        ObterTermoAtualService service = new ObterTermoAtualService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                handler.post(() -> {
                    if (resposta != null && ((ObterTermoAtualObj) resposta).isSuccess()) {
                        // The terms screen reports back through termosResultLauncher, which then
                        // calls enviarCadastro.
                        TermosUsoPrivacidadeActivity.abrirTelaDeTermosOuPoliticaComResultLauncher(CadastroActivity.this,
                                ((ObterTermoAtualObj) resposta).getResponse(), termosResultLauncher);
                    } else {
                        // Registration cannot go on without the current terms, so an error screen
                        // is shown.
                        MensagemErroModalActivity.irParaTela(CadastroActivity.this,
                                R.string.cadastro, R.string.cadastro_indisponivel_titulo,
                                R.string.cadastro_indisponivel_descricao, true, false);
                    }
                });
            }
        });

        ObterTermoAtualObj obj = new ObterTermoAtualObj();
        obj.setBandeira_id(cliObj.getBandeiraConfiguracaoId());
        service.enviar(obj);
    }

    //Chamar API
    private void enviarCadastro() {
        // Read at send time, so the values reflect any edits made while the other screens were
        // open.
        final String email = edtEmail.getText().toString().trim();
        final String senha = edtSenha.getText().toString();

        TratarPassageiroObj obj = new TratarPassageiroObj();
        obj.setOp("insert");
        obj.setUser_id(FcmConfigObj.carregar(this).getToken());
        obj.setBandeiraId(cliObj.getBandeiraConfiguracaoId());
        obj.setNome_razao(edtNome.getText().toString().trim());
        obj.setEmail(email);
        // The login is the email.
        obj.setLogin(email);

        if (!ehVazio(txmSmsToken)) {
            obj.setSmsCode(smsCode);
            obj.setTxmAccessToken(txmSmsToken);
        }
        String telefone = edtTelefone.getText().toString();
        // In international mode a short number gets a prefix: field text of 8 or 9 characters,
        // such as 98765432, has Util.getInternacional's prefix put in front, while text of 10
        // characters is sent unchanged.
        if (Util.isInternacional(this) && (telefone.length() == 8 || telefone.length() == 9)) {
            telefone = Util.getInternacional(this) + telefone;
        }
        obj.setTelefone(telefone.trim());

        if (txtFieldCpf.getVisibility() == View.VISIBLE) obj.setCpf(edtCpf.getText().toString().trim());
        if (txtFieldGenero.getVisibility() == View.VISIBLE) obj.setGenero(genero);
        if (txtFieldCodigoIndicacao.getVisibility() == View.VISIBLE && !ehVazio(edtCodigoIndicacao.getText().toString().trim())) {
            obj.setCodigoIndicacao(edtCodigoIndicacao.getText().toString().trim());
        }

        // The Facebook token and the password are exclusive, and the token wins when present.
        if (!ehVazio(fbAccessToken)) {
            obj.setFbAccessToken(fbAccessToken);
        } else {
            obj.setSenha(senha);
        }

        // Terms count as sent when either id is set.
        obj.setTermo_enviado(!ehVazio(termosUsoId) || !ehVazio(politicaPrivacidadeId));
        obj.setTermos_uso_id(termosUsoId);
        obj.setPolitica_privacidade_id(politicaPrivacidadeId);

        TratarPassageiroService service = new TratarPassageiroService(this, new ICallback() {
            @Override
            public void callback(final String msgErro, final Serializable resposta) {
                handler.post(() -> {
                    TratarPassageiroObj respObj = (TratarPassageiroObj) resposta;
                    // On success the reply is merged into cliObj together with the credential
                    // used, then saved and logged. The photo step then runs with the reply's
                    // temporary access token.
                    if (respObj != null && respObj.isSuccess()) {
                        cliObj.carregarFromTratarPassageiroObj(CadastroActivity.this, respObj);
                        if (ehVazio(fbAccessToken)) {
                            cliObj.setSenha(senha);
                        } else {
                            cliObj.setFb_access_token(fbAccessToken);
                        }
                        cliObj.salvar(CadastroActivity.this);
                        AnalyticsUtil.logSignUpEvent(CadastroActivity.this);

                        enviarFoto(respObj.getResponse().getTemporaryAccessToken());
                        return;
                    }

                    ValidationErrors[] errors = respObj != null ? respObj.getValidationErrors() : null;
                    // A phone error while confirmation is required means the SMS confirmation was
                    // not accepted. The held token and code are cleared, and the SMS step restarts
                    // after the message closes.
                    if (errors != null && errors.length > 0 && errors[0] != null
                            && Boolean.TRUE.equals(cliObj.getExigir_confirmacao_telefone()) && "telefone".equalsIgnoreCase(errors[0].getField())) {
                        // Telefone precisa ser confirmado novamente
                        txmSmsToken = null;
                        smsCode = null;
                        Util.showMessageAviso(CadastroActivity.this, errors[0].getMessage(), new ICallback() {
                            @Override
                            public void callback(String msg, Serializable param) {
                                confirmarTelefone();
                            }
                        });
                        return;
                    }

                    // Any other failure shows the server message, or a generic connection message
                    // when there is none.
                    Util.showMessageAviso(CadastroActivity.this, ehVazio(msgErro) ? getString(R.string.mensagem_erros_conexao) : msgErro);
                });
            }
        });
        service.enviar(obj);
    }

    //Envia a foto escolhida no cadastro com o token temporário do novo passageiro
    private void enviarFoto(String temporaryAccessToken) {
        final BitmapDrawableCache drawableCache = BitmapDrawableCache.getInstance(this);
        BitmapDrawable foto = drawableCache.getDrawable(AdicionarFotoPassageiroActivity.DRAWABLE_FOTO_ESCOLHIDA);
        // With no photo to upload, the flow goes straight to the end.
        if (!fotoEscolhida || foto == null) {
            concluirCadastro();
            return;
        }

        EnviarFotoPassageiroService service = new EnviarFotoPassageiroService(this, new ICallback() {
            @Override
            public void callback(final String msgErro, final Serializable resposta) {
                handler.post(() -> {
                    // The cached photo is dropped whatever the outcome, so a later pass finds no
                    // photo to send.
                    drawableCache.apagarDrawable(AdicionarFotoPassageiroActivity.DRAWABLE_FOTO_ESCOLHIDA);
                    if (resposta != null && ((EnviarFotoPassageiroObj) resposta).isSuccess()) {
                        cliObj.setUrlFotoPassageiro(((EnviarFotoPassageiroObj) resposta).getResponse().getFotoPassageiroUrl());
                        cliObj.setFotoRemovida(false);
                        cliObj.salvar(CadastroActivity.this);
                        concluirCadastro();
                    } else {
                        // An upload failure does not undo the registration: the sheet explains it,
                        // and closing the sheet finishes anyway.
                        ModalBottomSheet.show(CadastroActivity.this, getString(R.string.suaFotoNaoFoiSalva),
                                ehVazio(msgErro) ? getString(R.string.internetNOK) : msgErro, false,
                                dialog -> concluirCadastro());
                    }
                });
            }
        });
        // The temporary token is handed to the service only when it is present.
        if (!ehVazio(temporaryAccessToken)) {
            service.enviarTemporaryAccessToken(temporaryAccessToken);
        }

        EnviarFotoPassageiroObj obj = new EnviarFotoPassageiroObj();
        obj.setUserId(FcmConfigObj.carregar(this).getToken());
        // The photo is sent as JPEG bytes of the cached bitmap.
        obj.setFotoPassageiro(ImageUtil.getJpegBytes(foto.getBitmap()));
        service.enviar(obj);
    }

    private void concluirCadastro() {
        // getCallingActivity is non-null only when this screen was started for a result.
        if (getCallingActivity() != null) {
            // Aberto pelo login: volta para ele entrar com o novo cadastro
            setResult(RESULT_OK);
        } else {
            Intent intent = new Intent(this, MainPassageiroActivity.class);
            // CLEAR_TOP removes any activities above an existing main screen in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    private void showBottomSheetGenero() {
        if (exibindoBottomSheetGenero) return;
        exibindoBottomSheetGenero = true;

        ISimpleCallback<String> sucessoCallback = new ISimpleCallback<String>() {
            @Override
            public void callback(String sexo) {
                genero = sexo;
                // Shows the display name while genero keeps the code that is sent; validating
                // again clears any earlier error.
                edtGenero.setText(SexoEnum.getNome(CadastroActivity.this, sexo));
                validarGenero();
                exibindoBottomSheetGenero = false;
            }
        };

        // Both callbacks clear the guard, so the sheet can be opened again after a choice or a
        // cancel.
        ISimpleCallback<String> cancelCallback = new ISimpleCallback<String>() {
            @Override
            public void callback(String entrada) {
                exibindoBottomSheetGenero = false;
            }
        };

        SelecaoGeneroBottomSheet selecaoGenero = SelecaoGeneroBottomSheet.newInstance(null, null, true, genero);
        selecaoGenero.setCallbacks(sucessoCallback, cancelCallback);
        selecaoGenero.show(getSupportFragmentManager(), selecaoGenero.getTag());
    }

    @Override
    public void onBackPressed() {
        // The exit animation is set right after finish; the extra picks slide-right for screens
        // that were entered with a slide-left.
        finish();
        if (getIntent().getBooleanExtra(USAR_ANIMACAO_SLIDE_LEFT, false)) {
            overridePendingTransition(R.anim.anim_slide_right, R.anim.anim_slide_exit_right);
        } else {
            overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
        }
    }
}
