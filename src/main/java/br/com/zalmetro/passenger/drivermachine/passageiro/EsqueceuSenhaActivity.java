/*
 * Lets the user request a password-recovery email using an email address or a phone number as the
 * login. The login field can be prefilled from the LOGIN_ESQUECEU_SENHA extra, applies a phone
 * mask as the user types, and is checked before a request is sent. A send builds an
 * EsqueciSenhaObj with the FCM token and the trimmed login and hands it to EsqueciSenhaService. A
 * successful reply opens PassosFullScreenModalActivity for a result. In that modal, the positive
 * action returns the login to the caller and closes this screen, and the negative action sends the
 * email again.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.PassosFullScreenModalActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.PassosModalObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.EsqueciSenhaObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.servico.EsqueciSenhaService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.io.Serializable;

public class EsqueceuSenhaActivity extends BaseFragmentActivity {

    /**
     * Key of the incoming extra whose login prefills the field. LOGIN_ATUALIZADO is the key under
     * which the trimmed login is returned with RESULT_OK.
     */
    public static final String LOGIN_ESQUECEU_SENHA = "LOGIN_ESQUECEU_SENHA";
    public static final String LOGIN_ATUALIZADO = "LOGIN_ATUALIZADO";
    public static final String DEFINIR_NOVA_SENHA = "DEFINIR_NOVA_SENHA";

    /**
     * Request code used when opening the steps modal. onActivityResult only reacts to results that
     * carry this code.
     */
    public static final int PASSOS_FULL_SCREEN_ACTIVITY_RESULT_CODE = 1;

    private LinearLayout layFaleConosco;
    private EditText edtLogin;
    private Button btnBackHeader;
    private Button enviar;
    private ScrollView layScrollEsqueceuSenha;
    /**
     * Created in onCreate on the main thread, so the Runnables the service callback posts here run
     * on the UI thread.
     */
    private Handler handler;
    /**
     * True while the text last matched the masked-phone pattern. afterTextChanged uses it to strip
     * the mask characters once the text stops matching.
     */
    private boolean isTelefone;
    /**
     * Null until the first send. Each send replaces it, and onPause hides the progress display of
     * the latest instance.
     */
    private EsqueciSenhaService serviceEsqueciSenha;
    private ClienteSetupObj cliObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.esqueceusenha);
        handler = new Handler();
        inicializarView();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    private void inicializarView() {

        layScrollEsqueceuSenha = (ScrollView) findViewById(R.id.layScrollEsqueceuSenha);
        cliObj = ClienteSetupObj.carregar(this);

        TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.definir_nova_senha_titulo);
        txtHeader.setTextSize(15f);

        layFaleConosco = (LinearLayout) findViewById(R.id.layFaleConosco);
        // The contact entry appears only when the setup has a non-empty about URL. INVISIBLE keeps
        // its space in the layout.
        layFaleConosco.setVisibility(Util.ehVazio(cliObj.getUrlSobre()) ? View.INVISIBLE : View.VISIBLE);

        btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
        btnBackHeader.setVisibility(View.VISIBLE);
        btnBackHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        enviar = (Button) findViewById(R.id.btnEnviarLogin);
        StyleUtil.drawThemeColoredButton(this,enviar);
        enviar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The format check runs only on this button path. enviarEmail repeats just the
                // non-empty check, because the resend path from onActivityResult calls it
                // directly.
                if (!isLoginDigitadoValido()) {
                    return;
                }
                enviarEmail();
            }

        });

        edtLogin = (EditText) findViewById(R.id.edtLogin);
        edtLogin.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The bold font marks a field with content and the medium font marks an empty one.
                // This mirrors the prefill branch further down.
                if(!s.toString().isEmpty()){
                    edtLogin.setTypeface(Util.getCustomFontNextBold(EsqueceuSenhaActivity.this));
                }
                else{
                    edtLogin.setTypeface(Util.getCustomFontMedium(EsqueceuSenhaActivity.this));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The trimmed copy is only used for matching; edits go to the raw editable.
                String str = editable.toString().trim();

                if (Util.isTelefoneComMascara(str)) {
                    isTelefone = true;
                    Util.aplicarMascaraTelefone(editable);
                    // Returning here keeps the strip branch below from undoing the mask that was
                    // just applied.
                    return;
                }
                else if (isTelefone) {
                    // Removes parentheses, whitespace and hyphens, so leftover text such as '(11)
                    // 9-x' becomes '119x'. The replace call fires this watcher again while
                    // isTelefone is still true. On that pass the text already equals its stripped
                    // form, so the equality check prevents another replace.
                    String s2 = str.replaceAll("[()\\s\\-]", "");
                    if (!editable.toString().equals(s2)) {
                        editable.replace(0, editable.length(), s2);
                    }
                    isTelefone = false;
                }
            }
        });


        // setText also fires the watcher above, so a prefilled phone login is masked right away.
        if(!Util.ehVazio(getIntent().getStringExtra(LOGIN_ESQUECEU_SENHA))) {
            edtLogin.setText(getIntent().getStringExtra(LOGIN_ESQUECEU_SENHA));
            edtLogin.setTypeface(Util.getCustomFontNextBold(this));
        }
        else{
            edtLogin.setTypeface(Util.getCustomFontMedium(this));
        }

        txtHeader.setTypeface(Util.getCustomFontNextCondensedHeavy(this));
        enviar.setTypeface(Util.getCustomFontBold(this));

        layFaleConosco.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(EsqueceuSenhaActivity.this, SobrePassageiroActivity.class);
                i.putExtra("br.com.zalmetro.passenger.drivermachine", true);
                startActivity(i);
                overridePendingTransition(R.anim.anim_fade_in,
                        R.anim.anim_fade_out);
            }

        });

        final View activityRootView = findViewById(R.id.layContainerEsqueceuSenha);

        // Runs on every layout pass. The height difference between the window root and this
        // container is taken as the space covered by the soft keyboard. When it passes the
        // threshold, the form scrolls down toward its bottom.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        DisplayMetrics dm = getResources().getDisplayMetrics();

                        int heightDiff = activityRootView.getRootView().getHeight()
                                - activityRootView.getHeight();

                        // 200 dp in pixels: at density 2.0 the threshold is 400 px, and at density
                        // 3.0 it is 600 px.
                        float heightDP = dm.density * 200;

                        if (heightDiff > heightDP) { // if more than 200 dp, its
                            // probably a keyboard...

                            layScrollEsqueceuSenha.scrollTo(0, layScrollEsqueceuSenha.getBottom());
                        }
                    }
                });
    }

    /**
     * Each call creates a new service with its own callback. The callback treats only a non-null
     * EsqueciSenhaObj with isSuccess as success and opens the modal with the returned email, which
     * may be null. Any other outcome shows msgErro, but only when that message is non-empty, so a
     * failure without a message shows nothing.
     */
    protected void chamarServicoRecuperacaoSenha() {

        serviceEsqueciSenha = new EsqueciSenhaService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(resposta != null) {
                            EsqueciSenhaObj respostaObj = (EsqueciSenhaObj) resposta;
                            if (respostaObj.isSuccess()) {
                                String email = null;
                                if (respostaObj.getResponse() != null) {
                                    email = respostaObj.getResponse().getEmail();
                                }
                                apresentarModalEmailEnviado(email);
                                return;
                            }
                        }

                        if (!Util.ehVazio(msgErro)) {
                            Util.showMessageAviso(EsqueceuSenhaActivity.this, msgErro);
                        }
                    }
                });

            }
        });

        FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(this);
        EsqueciSenhaObj esqueciSenhaObj = new EsqueciSenhaObj();

        // user_id carries the FCM token, not an account id.
        esqueciSenhaObj.setUser_id(fcmConfigObj.getToken());
        esqueciSenhaObj.setLogin(edtLogin.getText().toString().trim());
        // 'T' is sent when the trimmed login matches the masked-phone pattern; every other login
        // is sent as 'E'.
        esqueciSenhaObj.setTipoLogin(Util.isTelefoneComMascara(esqueciSenhaObj.getLogin()) ? 'T' : 'E');

        serviceEsqueciSenha.enviar(esqueciSenhaObj);
    }

    /**
     * Accepts a valid email, or a masked phone that also passes formatted-phone validation. An
     * empty login and an invalid login each get their own warning message.
     */
    private boolean isLoginDigitadoValido() {
        String login = edtLogin.getText().toString().trim();
        if (Util.ehVazio(login)) {
            Util.showMessageAviso(this, R.string.insira_email_ou_telefone);
            return false;
        }

        if (Util.ehEmailValido(login) || (Util.isTelefoneComMascara(login) && Util.validarTelefoneFormatado(login))) {
            return true;
        }

        Util.showMessageAviso(this, R.string.telefoneOuEmailInvalido);
        return false;
    }

    public void onPause() {
        super.onPause();
        if (serviceEsqueciSenha != null) {
            // Skipped when no request has been made yet.
            serviceEsqueciSenha.hideProgress();
        }
    }

    /**
     * Checks only that the untrimmed field text is non-empty. The format check lives in
     * isLoginDigitadoValido.
     */
    protected boolean validarEmail() {
        if (Util.ehVazio(edtLogin.getText().toString())) {
            Util.showMessageAviso(this, R.string.emailObrigatorios);
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back key-down is consumed and tracked so that the action happens on key-up.
        // Repeats from a held key fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only a tracked, uncanceled back release closes the screen. goBack sets no result, so the
        // caller gets the default result.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            goBack();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * The trimmed login must be set as the result before finish so that the caller receives it
     * with RESULT_OK.
     */
    private void salvarLogin() {
        Intent intent = new Intent();
        intent.putExtra(LOGIN_ATUALIZADO, edtLogin.getText().toString().trim());
        setResult(Activity.RESULT_OK, intent);
        goBack();
    }

    private void goBack() {
        finish();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result can arrive after the activity is destroyed. Returning early keeps it from
        // starting a new request or setting a result on a dead screen.
        if(isDestroyed())
            return;
        
        super.onActivityResult(requestCode, resultCode, data);
        // A null data Intent, or one with neither flag set, leaves the screen open with no action.
        if(requestCode == PASSOS_FULL_SCREEN_ACTIVITY_RESULT_CODE && data != null) {
            boolean pressionouAcaoPositiva = data.getBooleanExtra("PRESSIONOU_ACAO_POSITIVA", false);
            boolean pressionouAcaoNegativa = data.getBooleanExtra("PRESSIONOU_ACAO_NEGATIVA", false);

            if(pressionouAcaoPositiva) {
                salvarLogin();
            }
            else if(pressionouAcaoNegativa) {
                enviarEmail();
            }
        }
    }

    private void enviarEmail() {
        if (!validarEmail()) {
            return;
        }

        chamarServicoRecuperacaoSenha();
    }

    /**
     * Fills the three-step modal. The destination email is the secondary description and may be
     * null when the reply had no response body. Only the first step has a sub-hint.
     */
    private void apresentarModalEmailEnviado(String emailDestino) {
        PassosModalObj passosModalObj = new PassosModalObj();
        passosModalObj.setDescricaoPrimaria(getResources().getString(R.string.email_enviado_descricao));
        passosModalObj.setDescricaoSecundaria(emailDestino);

        passosModalObj.setAcaoPositivaTitulo(getResources().getString(R.string.troquei_senha));
        passosModalObj.setAcaoNegativaTitulo(getResources().getString(R.string.reenviar_email));
        passosModalObj.setTitulo(getResources().getString(R.string.email_enviado));

        passosModalObj.addPasso(getResources().getString(R.string.verifique_caixa_entrada), getResources().getString(R.string.verifique_caixa_spam));
        passosModalObj.addPasso(getResources().getString(R.string.siga_instrucoes_nova_senha), null);
        passosModalObj.addPasso(getResources().getString(R.string.tentar_nova_senha),null);

        Intent intentPassosFullScreen = new Intent(EsqueceuSenhaActivity.this, PassosFullScreenModalActivity.class);
        intentPassosFullScreen.putExtra("DADOS_ALIMENTAR_TELA", passosModalObj);

        startActivityForResult(intentPassosFullScreen, PASSOS_FULL_SCREEN_ACTIVITY_RESULT_CODE);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
    }
}
