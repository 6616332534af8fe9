/*
 * Collects a new payment card's holder name, optional holder CPF, number, expiry and CVV, formats
 * each field as the user types, validates them, and sends them to the card registration service.
 * Setup in onCreate loads the client setup and messaging config and builds a non-cancelable
 * progress dialog before inicializarView wires the fields, so the watchers and salvarCartao can
 * rely on those fields. On save, the validators run in a fixed order and stop at the first
 * failure. The service callback then either shows an error or stores the returned card, shows a
 * confirmation, and closes the screen through back().
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.CadastroCartaoObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.servico.CadastrarCartaoService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback2;
import br.com.zalmetro.passenger.drivermachine.util.CheckApp;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;
import br.com.calnovan.CustomTextWatcher;

import java.io.Serializable;

public class CartaoActivity extends BaseFragmentActivity {
    /**
     * Intent extra key holding the position of a stored card in the ClienteCartoesObj array; read
     * only when EXTRA_CARREGAR_CARTAO is true.
     */
    public static String EXTRA_CARTAO_INDEX = "cartao_index_extra";
    /**
     * Intent extra key for a boolean flag; when true, onResume must find a valid card index or the
     * activity finishes.
     */
    public static String EXTRA_CARREGAR_CARTAO = "carregar_cartao_extra";

    private AppCompatTextView txtHeader;

    private LayoutInflater mInflater;

    EditText edtCpfTitularCartao, edtNomeCartao, edtNumeroCartao, edtValidade, edtCVV;

    Button salvarCartao;

    private Button btnAdicionarCartao;

    private Handler handler;

    ProgressDialog pd;

    ClienteSetupObj cliente;

    FcmConfigObj configObj;

    /**
     * Compared with the service's error message to tell a rate-limit reply apart from other
     * transport errors.
     */
    private static final String TENTATIVAS_EXCEDIDAS = "Too Many Requests";

    /**
     * Card picked from the stored list in onResume when the load flag is set; stays null
     * otherwise.
     */
    private ClienteCartoesObj.CartaoObj cartao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meus_cartoes_detalhes);
        // Used in the success path to post the confirmation dialog as a separate message instead
        // of showing it inside the service callback.
        handler = new Handler();
        cliente = ClienteSetupObj.carregar(this);
        configObj = FcmConfigObj.carregar(this);
        pd = Util.getProgressDialog(this);
        pd.setTitle(getResources().getString(R.string.tituloEnviando));
        pd.setMessage(getResources().getString(R.string.encriptandoCartao));
        pd.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss it while the request is in flight; only the
        // service callback dismisses it.
        pd.setCancelable(false);
        inicializarView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the setRunning(true) in onResume, so the flag is true only while this screen
        // is in the foreground.
        CheckApp.setRunning(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        CheckApp.setRunning(true);
        // Runs on every resume, not only the first. A missing index (default -1) or an index at or
        // beyond the array length finishes the activity. For example, index 2 with two stored
        // cards finishes it.
        if(getIntent().getBooleanExtra(EXTRA_CARREGAR_CARTAO, false)){
            int cartaoIndex = getIntent().getIntExtra(EXTRA_CARTAO_INDEX, -1);
            if(cartaoIndex >= 0){
                ClienteCartoesObj clienteCartoes = ClienteCartoesObj.getInstance(this);
                ClienteCartoesObj.CartaoObj[] cartoes = clienteCartoes.getCartoes();
                if(cartoes != null && cartoes.length > cartaoIndex){
                    this.cartao = cartoes[cartaoIndex];
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    public void inicializarView() {
        txtHeader = (AppCompatTextView) findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.adicionarCartao);
        Typeface fontMedium = Util.getCustomFontMedium(this);
        // Pega referência do botão Back
        final Button btnBack = (Button) findViewById(R.id.btnBackHeader);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                back();
            }
        });
        edtNumeroCartao = (EditText) findViewById(R.id.edtNumeroCartao);
        edtValidade = (EditText) findViewById(R.id.edtValidadeCartao);
        edtCVV = (EditText) findViewById(R.id.edtCvvCartao);
        edtNomeCartao = (EditText) findViewById(R.id.edtNomeCartao);
        edtCpfTitularCartao = (EditText) findViewById(R.id.edtCpfTitularCartao);
        edtNumeroCartao.setTypeface(fontMedium);
        edtValidade.setTypeface(fontMedium);
        edtNomeCartao.setTypeface(fontMedium);
        edtCVV.setTypeface(fontMedium);
        // The CPF field is shown only when the client setup demands it. Its formatting watcher
        // below is attached in both cases, and salvarCartao checks the same flag before validating
        // or sending the CPF.
        if(cliente.isExigirCpfPortadorCartao()){
            edtCpfTitularCartao.setVisibility(View.VISIBLE);
            edtCpfTitularCartao.setTypeface(fontMedium);
        } else {
            edtCpfTitularCartao.setVisibility(View.GONE);
        }
        edtCpfTitularCartao.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
                Util.formatarEditTextCpf(cs, arg1, arg2, arg3,  edtCpfTitularCartao, CartaoActivity.this);

            }

            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            public void afterTextChanged(Editable arg0) {
            }

        });
        // Name field style is handled by the library watcher, given a bold face and the medium
        // face.
        edtNomeCartao.addTextChangedListener(new CustomTextWatcher(edtNomeCartao, Util.getCustomFontSourceSansProBold(this), fontMedium));

        salvarCartao = (Button) findViewById(R.id.btnSalvarCartao);
        StyleUtil.drawThemeColoredButton(CartaoActivity.this, salvarCartao);
        salvarCartao.setTypeface(Util.getCustomFontBold(this));

        final TextView txtSlash = (TextView) findViewById(R.id.txtSlash);
        // onTextChanged switches to the bold face while the field has any text and back to the
        // medium face when empty; afterTextChanged reformats the digits.
        edtNumeroCartao.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
                final String val = cs.toString();
                if (val.length() > 0) {
                    edtNumeroCartao.setTypeface(Util.getCustomFontSourceSansProBold(CartaoActivity.this));
                } else {
                    edtNumeroCartao.setTypeface(fontMedium);
                }

            }

            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            public void afterTextChanged(Editable s) {
                String val = s.toString();

                String output = "";
                // All non-digits, including spaces from the previous pass, are stripped before
                // regrouping, so the grouping never depends on where the user typed or deleted.
                val = val.replaceAll("[^0-9]", "");

                // Builds at most four groups of four digits, so anything past the 16th digit is
                // dropped. For example, 4111111111111111 becomes "4111 1111 1111 1111", and 12345
                // becomes "1234 5".
                for (int i = 0; i < 4; i++) {
                    if (val.length() > 4 * i) {
                        String local = val.substring(4 * i, Math.min(4 * (i + 1), val.length()));
                        if (!Util.ehVazio(output)) {
                            output += " ";
                        }
                        output += local;
                    }
                }

                // Replacing the Editable calls this watcher again. The equality check makes that
                // second pass a no-op, which prevents endless recursion.
                if (!output.equals(s.toString())) {
                    s.replace(0, s.length(), output);
                }
            }
        });

        edtValidade.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
                String val = cs.toString();
                if (val.length() > 0) {
                    edtValidade.setTypeface(Util.getCustomFontSourceSansProBold(CartaoActivity.this));
                } else {
                    edtValidade.setTypeface(Util.getCustomFontMedium(CartaoActivity.this));
                }

            }

            // Snapshot of the text before each edit, used in afterTextChanged to detect a deletion
            // that removed only separator spaces.
            String beforeText;

            public void beforeTextChanged(CharSequence s, int arg1,
                                          int arg2, int arg3) {
                beforeText = s.toString();
            }

            public void afterTextChanged(Editable s) {
                String val = s.toString();
                // The slash label shows once more than two characters are present and hides at
                // exactly one. At length 0 or 2 it keeps its previous state.
                if (val.length() > 2) {
                    txtSlash.setVisibility(View.VISIBLE);
                } else if (val.length() > 0 && val.length() < 2) {
                    txtSlash.setVisibility(View.INVISIBLE);
                }

                // Handles a delete that landed inside the three-space separator: the old text had
                // its first space at index 2, the new text is shorter, and its last space moved
                // left by one. In that case the month's second digit is removed instead. For
                // example, "12   34" with one space deleted gives "12  34", which becomes "1  34",
                // then digits 134, then "13   4". Deleting the last digit leaves the last space in
                // place, so this branch is skipped.
                if (beforeText != null && beforeText.length() > s.length() && beforeText.indexOf(' ') == 2 && beforeText.lastIndexOf(' ') - 1 == val.lastIndexOf(' ')) {
                    int index = beforeText.indexOf(' ');
                    if (index > 1) {
                        val = val.substring(0, index - 1) + val.substring(index, val.length());
                    }
                }

                String output = "";
                val = val.replaceAll("[^0-9]", "");

                // Formats as MM plus three spaces plus the remainder. "1226" gives "12   26" and
                // "122026" gives "12   2026". With fewer than two digits the digits are shown as
                // typed, with no separator.
                if (val.length() >= 2) {
                    output += val.substring(0, 2) + "   ";
                    if (val.length() == 6) {
                        output += val.substring(2, 6);
                    } else {
                        output += val.substring(2, val.length());
                    }
                } else {
                    output += "" + val.substring(0, val.length());
                }

                // Same recursion guard as the card number watcher: the re-entrant call produces
                // identical text and stops.
                if (!output.equals(s.toString())) {
                    s.replace(0, s.length(), output);
                }
            }
        });

        edtCVV
                .addTextChangedListener(new TextWatcher() {
                    public void onTextChanged(CharSequence cs, int arg1,
                                              int arg2, int arg3) {

                        String val = cs.toString();

                        if (val.length() > 0) {
                            edtCVV.setTypeface(Util.getCustomFontSourceSansProBold(CartaoActivity.this));
                        } else {
                            edtCVV.setTypeface(Util.getCustomFontMedium(CartaoActivity.this));
                        }

                    }

                    public void beforeTextChanged(CharSequence arg0, int arg1,
                                                  int arg2, int arg3) {

                    }

                    // Strips every non-digit from the CVV. There is no length cap here, and
                    // verificaCVV only checks the minimum length.
                    public void afterTextChanged(Editable cs) {
                        String val = cs.toString();
                        val = val.replaceAll("[^0-9]", "");

                        if (!val.equals(cs.toString())) {
                            cs.replace(0, cs.length(), val);

                        }

                    }
                });

        salvarCartao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salvarCartao();
            }
        });
    }

    /**
     * Validation order is name, CPF (only if required), number, expiry, CVV. Each validator shows
     * its own message and focuses its field, so returning on the first non-OK result shows one
     * error at a time.
     */
    public void salvarCartao(){
        TipoErroInput response = verificaNome();
        if (response != TipoErroInput.OK) {
            return;
        }

        if(cliente.isExigirCpfPortadorCartao()){
            response = verificarCpf();
            if (response != TipoErroInput.OK) {
                return;
            }
        }

        response = verificaNumero();
        if (response != TipoErroInput.OK) {
            return;
        }

        response = verificaValidade();
        if (response != TipoErroInput.OK) {
            return;
        }
        response = verificaCVV();
        if (response != TipoErroInput.OK) {
            return;
        }
        final String nome = edtNomeCartao.getText().toString();
        String numero_cartao = edtNumeroCartao.getText().toString();
        // Formatting spaces are removed so the service receives only digits. The watchers already
        // keep the field digit-only apart from those spaces.
        numero_cartao = numero_cartao.replaceAll("[^0-9]", "");
        String mesAno = edtValidade.getText().toString();
        mesAno = mesAno.replaceAll("[^0-9]", "");
        // verificaValidade has already guaranteed at least four digits. The first two are the
        // month, and everything after them, two or four digits, is sent as the year.
        String mesStr = mesAno.substring(0, 2);
        String anoStr = mesAno.substring(2);
        String cod_verificacao = edtCVV.getText().toString();
        String cpfPortador = "";
        if(cliente.isExigirCpfPortadorCartao()) {
            cpfPortador = edtCpfTitularCartao.getText().toString();
        }
        // Shown before the request is built and dismissed first thing in the callback, whatever
        // the outcome.
        if(pd != null){
            pd.show();
        }
        CadastrarCartaoService service = new CadastrarCartaoService(CartaoActivity.this, new ICallback2() {
            @Override
            public void callback(final String msgErro, final Serializable result, boolean erro) {
                if(pd != null){
                    pd.dismiss();
                }
                // Success requires both a non-null result and its success flag. A null result with
                // erro false and an empty message shows nothing at all.
                boolean resultOk = false;
                CadastroCartaoObj cadastroCartaoObj = null;
                if(result != null) {
                    cadastroCartaoObj = (CadastroCartaoObj) result;
                    resultOk = cadastroCartaoObj.isSuccess();
                }
                if(!resultOk) {
                    if(erro){
                        // Transport-level errors map to one of two fixed messages: the rate-limit
                        // text for "Too Many Requests", and a connectivity message for anything
                        // else.
                        if(TENTATIVAS_EXCEDIDAS.equals(msgErro)){
                            Util.showMessageAviso(CartaoActivity.this, getResources().getString(R.string.limiteTentativasExcedido));
                        } else {
                            Util.showMessageAviso(CartaoActivity.this, getResources().getString(R.string.internetNOK));
                        }
                    } else if(!Util.ehVazio(msgErro)){
                        Util.showMessageAviso(CartaoActivity.this, msgErro);
                    }
                } else {
                    final ClienteCartoesObj.CartaoObj cartao = cadastroCartaoObj.getResponse();
                    ClienteCartoesObj clienteCartoes = ClienteCartoesObj.getInstance(CartaoActivity.this);
                    // The returned card is added to the shared card list and the list is persisted
                    // before the confirmation is shown, so it is stored even if the user leaves
                    // before dismissing the dialog.
                    clienteCartoes.addCartao(cartao, CartaoActivity.this);
                    clienteCartoes.salvar(CartaoActivity.this);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Message priority is the card's own message if non-empty, then the
                            // pending text when the status is "P", then the generic success text.
                            // Closing the dialog runs back().
                            String msg = !Util.ehVazio(cartao.getMensagem()) ? cartao.getMensagem() : "P".equals(cartao.getStatus()) ? getString(R.string.cartaoCriadoPendente) : getString(R.string.cartaoCriadoOk);
                            Util.showMessage(CartaoActivity.this, getString(R.string.aviso), 0, msg, new ICallback() {
                                @Override
                                public void callback(String msg, Serializable object) {
                                    back();
                                }
                            });
                        }
                    });

                }
            }
        });
        // The request body is filled after the service and its callback are created. enviar is the
        // last step, so every field is set before sending.
        CadastroCartaoObj cadastroCartaoObj = new CadastroCartaoObj();
        cadastroCartaoObj.setCliente_id(cliente.getClienteID());
        cadastroCartaoObj.setUser_id(configObj.getToken());
        cadastroCartaoObj.setNome_portador(nome);
        cadastroCartaoObj.setNumero_cartao(numero_cartao);
        cadastroCartaoObj.setMes_expiracao(mesStr);
        cadastroCartaoObj.setAno_expiracao(anoStr);
        cadastroCartaoObj.setCodigo_verificacao(cod_verificacao);
        cadastroCartaoObj.setCpfPortador(cpfPortador);
        service.enviar(cadastroCartaoObj);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first, non-repeated back press is consumed and tracked, so holding the key does
        // not act repeatedly.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The screen closes only if the matching key-down was tracked and the gesture was not
            // canceled.
            if (event.isTracking() && !event.isCanceled()) {
                // *** Back Button Event
                back();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Shared exit path for the header button, the hardware back key and the success dialog. It
     * plays a fade-out transition instead of the default one.
     */
    private void back(){
        CartaoActivity.this.finish();
        CartaoActivity.this.overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
    }

    /**
     * Result of each field validator. The numeric codes 1, 2 and 3 are exposed through getData.
     */
    public enum TipoErroInput {
        OK(1), VAZIO(2), INVALIDO(3);
        private int tipo;

        TipoErroInput(int tipo){
            this.tipo = tipo;
        }

        public int getData(){
            return tipo;
        }
    }


    /**
     * The name counts as filled if it has at least one non-whitespace character. Otherwise a
     * warning is shown, and dismissing it returns focus to the name field.
     */
    public TipoErroInput verificaNome(){
        ICallback callback = new ICallback() {
            @Override
            public void callback(String texto, Serializable object) {
                edtNomeCartao.requestFocus();
            }
        };
        String tip = edtNomeCartao.getText().toString().trim();
        // verifica o nome
        if (tip != null && tip.length() != 0) {
            return TipoErroInput.OK;
        }
        Util.showMessageAviso(CartaoActivity.this, "Por favor, preencha o nome", callback);
        return TipoErroInput.VAZIO;
    }

    public TipoErroInput verificarCpf(){
        ICallback callback = new ICallback() {
            @Override
            public void callback(String texto, Serializable object) {
                edtCpfTitularCartao.requestFocus();
            }
        };
        String cpf = edtCpfTitularCartao.getText().toString().trim();
        // Formatting characters are stripped before the length and checksum checks. Empty input
        // gives VAZIO and a failed check gives INVALIDO.
        cpf = cpf.replaceAll("[^0-9]", "");
        if (cpf.length() == 0) {
            Util.showMessageAviso(CartaoActivity.this, R.string.cpfVazio, callback);
            return TipoErroInput.VAZIO;
        } else if (!Util.validarCpf(CartaoActivity.this, cpf)) {
            Util.showMessageAviso(CartaoActivity.this, R.string.cpfinvalido, callback);
            return TipoErroInput.INVALIDO;
        }
        return TipoErroInput.OK;
    }

    /**
     * Counts digits only, ignoring the group spaces. Fewer than 13 digits gives INVALIDO. There is
     * no upper bound here, since the watcher already caps the field at 16 digits.
     */
    public TipoErroInput verificaNumero(){
        ICallback callback = new ICallback() {
            @Override
            public void callback(String texto, Serializable object) {
                edtNumeroCartao.requestFocus();
            }
        };
        // verifica o numero
        String nro = edtNumeroCartao.getText().toString();
        nro = nro.replaceAll("[^0-9]", "");
        if (nro == null || nro.length() == 0) {
            Util.showMessageAviso(CartaoActivity.this, R.string.numeroCartaoVazio, callback);
            return TipoErroInput.VAZIO;
        } else {
            int tam = nro.length();
            if (tam < 13) {
                Util.showMessageAviso(CartaoActivity.this, R.string.numeroCartaoInvalido, callback);
                return TipoErroInput.INVALIDO;
            } else {
                return TipoErroInput.OK;
            }
        }
    }

    /**
     * Fewer than four digits is reported as VAZIO, even when some digits are present. Otherwise
     * only the month range 01 to 12 is checked, so "1326" fails while "0126" passes. The year
     * digits are not compared against any date.
     */
    public TipoErroInput verificaValidade(){
        String msgValidade = edtValidade.getText().toString();
        msgValidade = msgValidade.replaceAll("[^0-9]", "");
        ICallback callback = new ICallback() {
            @Override
            public void callback(String texto, Serializable object) {
                edtValidade.requestFocus();
            }
        };
        // verifica a validade
        if (msgValidade.length() < 4) {
            Util.showMessageAviso(CartaoActivity.this, R.string.validadeCartaoInvalida, callback);
            return TipoErroInput.VAZIO;
        } else {
            String mesStr = msgValidade.substring(0, 2);
            String anoStr = msgValidade.substring(2, 4);
            // Safe to parse because the string was reduced to digits and has at least two
            // characters at this point.
            int num = Integer.parseInt(mesStr);

            if (num < 1 || num > 12) {
                Util.showMessageAviso(CartaoActivity.this, R.string.validadeCartaoMesInvalido, callback);
                return TipoErroInput.INVALIDO;
            }
        }
        return TipoErroInput.OK;
    }

    public TipoErroInput verificaCVV(){
        ICallback callback = new ICallback() {
            @Override
            public void callback(String texto, Serializable object) {
                edtCVV.requestFocus();
            }
        };
        // Length is checked on the raw text. Because the watcher keeps it digit-only, a CVV of
        // three or more digits passes and shorter input gives INVALIDO.
        String msgCVV = edtCVV.getText().toString();
        if (msgCVV == null || msgCVV.length() == 0) {
            Util.showMessageAviso(CartaoActivity.this, R.string.cvvCartaoVazio, callback);
            return TipoErroInput.VAZIO;
        } else {
            if (msgCVV.length() < 3) {
                Util.showMessageAviso(CartaoActivity.this, R.string.cvvCartaoInvalido, callback);
                return TipoErroInput.INVALIDO;
            } else {
                return TipoErroInput.OK;
            }
        }
    }
}
