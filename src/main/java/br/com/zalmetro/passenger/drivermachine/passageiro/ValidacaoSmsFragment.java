/*
 * Drives a four-box SMS verification screen. When the view is created, it starts the SMS
 * Retriever, registers a receiver and asks the backend service to send a code to the phone number
 * from the arguments. Typed or auto-filled digits are joined into a code and sent to the same
 * service object for verification, and the service's callback is switched from the request handler
 * to the validation handler. A 60-second countdown keeps the resend link disabled. Failures show
 * either as red input borders or as a bottom sheet offering password login, and the host must call
 * setCallbacks to learn of success or of the password choice.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.sms.SmsResponseObj;
import br.com.zalmetro.passenger.drivermachine.servico.SolicitacaoValidacaoTelefoneService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback3;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.IBasicCallback;
import br.com.zalmetro.passenger.drivermachine.util.IDoubleCallback;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.ModalBottomSheet;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidacaoSmsFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the phone number and onCreate reads it back.
     */
    private static final String ARG_TELEFONE = "ARG_TELEFONE";
    /**
     * Length of the resend lockout; contarTempoReenvio subtracts the whole elapsed seconds from
     * it.
     */
    private static final int TEMPO_REENVIO_SEGUNDOS = 60;

    private TextView txtInstrucoes;
    private TextView txtReenviarCodigo;
    private AppCompatButton btnEntrarComSenha;
    private ConstraintLayout clRoot;
    private TextView txtErro;

    /**
     * Parallel arrays indexed 0 to 3: clDigitos[i] is the bordered container of edtDigitos[i], and
     * this index order is the order in which montarCodigo joins the digits.
     */
    private ConstraintLayout[] clDigitos;
    private EditText[] edtDigitos;
    private ProgressDialog pdValidandoSms;
    private SolicitacaoValidacaoTelefoneService solicitacaoSmsService;
    private Handler handler;
    private Runnable contarTempoReenvioRunnable;
    private boolean exibindoErro; // quando true, o style dos inputs não será alterado com base em focus
    private BroadcastReceiver localBroadcastReceiver;
    /**
     * One service instance uses one of these at a time: requisitarCodigoCallback while the SMS is
     * requested, and validacaoSmsCallback once a code is verified.
     */
    private ICallback3 requisitarCodigoCallback;
    private ICallback3 validacaoSmsCallback;

    private String telefone;
    /**
     * elapsedRealtime value taken when the resend link was last disabled; set to 0 when the link
     * is enabled again.
     */
    private long inicioEnvioCodigo;

    private IBasicCallback entrarComSenhaCallback;
    private IDoubleCallback<String, String> smsValidadoCallback;
    /**
     * Set when a bottom sheet is shown and cleared by its dismiss listener, so the error paths
     * never stack a second sheet.
     */
    private boolean bottomSheetAberta;
    /**
     * Set by the receiver when the retriever broadcast arrives; after that, an unsuccessful send
     * response is ignored instead of opening the error sheet.
     */
    private boolean smsReceived;

    // Usado quando um código é recuperado automaticamente pelo broadcast receiver para impedir que ao colocar
    // um código em um campo o foco seja direcionado para o próximo
    private boolean impedirFocoAutomatico;


    /**
     * Keeps the phone in the fragment arguments so that onCreate can read it again when the system
     * recreates the fragment.
     */
    public static ValidacaoSmsFragment newInstance(String telefone) {
        ValidacaoSmsFragment validacaoSmsFragment = new ValidacaoSmsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TELEFONE, telefone);
        validacaoSmsFragment.setArguments(args);
        return validacaoSmsFragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            telefone = getArguments().getString(ARG_TELEFONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_validacao_sms, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) requireActivity().findViewById(R.id.layModalTitle)).setText(R.string.codigoDeVerificacao);

        txtInstrucoes = view.findViewById(R.id.txtInstrucoes);
        txtInstrucoes.setText(getString(R.string.insiraCodigo4Digitos, telefone));
        txtReenviarCodigo = view.findViewById(R.id.txtReenviarCodigo);
        // Tapping repeats the whole request flow; the link is disabled during the countdown, so
        // taps only arrive while it is enabled.
        txtReenviarCodigo.setOnClickListener(v -> solicitarCodigo());
        txtErro = view.findViewById(R.id.txtErro);

        btnEntrarComSenha = view.findViewById(R.id.btnEntrarComSenha);
        btnEntrarComSenha.setOnClickListener(v -> {
            if (entrarComSenhaCallback != null)
                entrarComSenhaCallback.callback();
        });

        clRoot = view.findViewById(R.id.clRoot);

        // Evento disparado quando o usuário pressiona a tecla backspace
        View.OnKeyListener onKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a backspace press on an empty box other than the first is handled; every
                // path returns false, so the EditText still processes the key itself.
                if ((keyCode == KeyEvent.KEYCODE_DEL) && event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (!(v instanceof EditText)) {
                        return false;
                    }

                    EditText edtFocado = ((EditText) v);
                    if (edtFocado.equals(edtDigitos[0])) { // ignorar se o campo de digito é o primeiro
                        return false;
                    }
                    boolean campoVazio = Util.ehVazio(edtFocado.getText().toString());
                    if (!campoVazio) { // não alterar o digito caso tenha digitos. O evento TextListener que efetuará a limpeza
                        return false;
                    }
                    if (getActivity() == null) {
                        CrashUtil.logException(new Exception("Activity nula ao obter input focado"));
                        return false;
                    }

                    // Mover o foco para o campo anterior
                    View next = FocusFinder.getInstance().findNextFocus(clRoot, getActivity().getCurrentFocus(), View.FOCUS_BACKWARD);
                    boolean focoPertenceAoInput = next != null && next.isFocusable();
                    if (focoPertenceAoInput) {
                        next.requestFocus();
                        // Sending the key again to the newly focused box lets one backspace both
                        // move back and delete that box's digit, e.g. boxes "1", "2", "" with
                        // focus on the third: focus moves to the second box and it becomes empty.
                        next.onKeyDown(keyCode, event); // dispara o evento novamente para apagar o dígito do campo anterior
                    }
                }

                return false;
            }
        };

        // Evento disparado quando o valor é alterado em um dos campos de digitos de código
        // Movimenta o focus quando um dígito é informado
        TextWatcher textWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void afterTextChanged(Editable s) {
                // The non-digit-stripped value decides both what replaces the text and whether
                // focus moves.
                String txtLimpo = s.toString().replaceAll("[^0-9]", "");

                // Every edit, including the programmatic ones below and those from esvaziarInputs,
                // hides the error, resets all borders to normal and lifts the exibindoErro lock.
                descolorirInputs();

                // Se tiver mais de um digito, mantêm apenas o ultimo (o caso de digitação é a substituição do digito)
                // Ex.: o usuário tem "1" digitado e clica no campo, digitando "2", o campo ficará com "12". Essa regra
                // fará com que o campo contenha apenas "2", e a substituição seja efetuada
                if (s.length() > 1) {
                    String ultimoDigito = "";
                    if (txtLimpo.length() > 0) {
                        ultimoDigito += txtLimpo.charAt(txtLimpo.length() - 1);
                    }
                    // Replacing the Editable inside afterTextChanged fires this watcher again with
                    // the new text, so the nested call handles the single remaining digit; e.g.
                    // "3a" cleans to "3", becomes "3", and the nested call moves focus.
                    s.replace(0, s.length(), ultimoDigito);
                    return;
                }

                // remove caracteres não numéricos
                if (!s.toString().equals(txtLimpo)) {
                    // A lone non-digit such as "a" becomes empty here; the nested call then sees
                    // an empty box and neither moves focus nor validates.
                    s.replace(0, s.length(), txtLimpo);
                }

                if (txtLimpo.length() == 1) {
                    if (isActivityInativa() || getView() == null) {
                        CrashUtil.logException(new Exception("Activity ou view nula ao obter input focado"));
                    }
                    else {
                        // Se adicionou um valor, já direciona o cursor para o próximo caso não tenha acabado de importar o código recuperado do broadcast
                        if (!impedirFocoAutomatico) {
                            View next = FocusFinder.getInstance().findNextFocus(clRoot, getActivity().getCurrentFocus(), View.FOCUS_FORWARD);
                            boolean focoPertenceAoInput = next != null && next.isFocusable();
                            // verificarCodigoInserido runs first and has side effects: with all
                            // four boxes filled, it hides the keyboard, starts validation and
                            // returns true, which keeps focus in place; otherwise focus moves to
                            // the next box.
                            if (!verificarCodigoInserido() && focoPertenceAoInput) {
                                next.requestFocus();
                            }
                        }
                    }
                }
            }
        };

        // Evento disparado quando o cursor está focado em um dos inputs para definir o background adequado
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While an error is shown, the red borders set by exibirErroCodigo must survive
                // focus changes until an edit clears the flag.
                if (exibindoErro) {
                    return;
                }

                // Matches the view to its index so that only that box's container border changes.
                for (int i = 0; i < edtDigitos.length; i++) {
                    if (v.equals(edtDigitos[i])) {
                        clDigitos[i].setBackgroundResource(hasFocus ? R.drawable.bg_input_stroke_4dp_focado : R.drawable.bg_input_stroke_4dp_normal);
                    }
                }
            }
        };

        clDigitos = new ConstraintLayout[4];
        clDigitos[0] = view.findViewById(R.id.smsDigito1);
        clDigitos[1] = view.findViewById(R.id.smsDigito2);
        clDigitos[2] = view.findViewById(R.id.smsDigito3);
        clDigitos[3] = view.findViewById(R.id.smsDigito4);
        edtDigitos = new EditText[clDigitos.length];
        for (int i = 0; i < clDigitos.length; i++) { // configurar todos os campos
            // Each box's EditText has the same id edtDigito, so it is looked up inside its own
            // container.
            edtDigitos[i] = clDigitos[i].findViewById(R.id.edtDigito);
            // All boxes share these three listeners, which tell the boxes apart by the view they
            // receive.
            edtDigitos[i].addTextChangedListener(textWatcher);
            edtDigitos[i].setOnKeyListener(onKeyListener);
            edtDigitos[i].setOnFocusChangeListener(onFocusChangeListener);
        }

        // Main-looper handler, so countdown ticks run on the UI thread and can update
        // txtReenviarCodigo.
        handler = new Handler(Looper.getMainLooper());
        // Kept in a field so configurarReenviarCodigo can remove pending ticks by the same
        // reference.
        contarTempoReenvioRunnable = this::contarTempoReenvio;

        requisitarCodigoCallback = new ICallback3() {
            @Override
            public void httpStart() { }

            @Override
            public void httpFinish() { }

            @Override
            public void httpSuccess(int statusCode, String result) {
                if (isActivityInativa()) {
                    return;
                }

                SmsResponseObj obj = new Gson().fromJson(result, SmsResponseObj.class);
                // A successful send needs no action here, since the code arrives by SMS or manual
                // entry; a failure is shown only if no SMS has arrived yet.
                if (!smsReceived && !obj.isSuccess()) {
                    CrashUtil.logException(new Exception("SolicitacaoValidacaoSmsService - Erro ao requisitar SMS: " + obj.getMsg()));
                    exibirErroObtencaoSms();
                }
            }

            @Override
            public void httpFailure(int statusCode, String result, String errorMessage) {
                if (isActivityInativa()) {
                    return;
                }

                CrashUtil.logException(new Exception("SolicitacaoValidacaoSmsService - Erro ao requisitar SMS: " + errorMessage));
                // A network failure drops the receiver, so no later SMS is auto-filled until a new
                // request registers one.
                removerSmsBroadcastReceiver();
                exibirErroObtencaoSms();
            }
        };

        validacaoSmsCallback = new ICallback3() {
            @Override
            public void httpStart() {
                if (isActivityInativa()) {
                    return;
                }
                exibirProgressDialog();
            }

            @Override
            public void httpFinish() {
                // No activity check here because ocultarProgressDialog performs the same check
                // itself.
                ocultarProgressDialog();
            }

            @Override
            public void httpSuccess(int statusCode, String result) {
                if (isActivityInativa()) {
                    return;
                }

                SmsResponseObj obj = new Gson().fromJson(result, SmsResponseObj.class);

                if (obj.isSuccess()) {
                    if (smsValidadoCallback != null) {
                        // An empty data value is logged but still passed to the host together with
                        // the assembled code.
                        if (Util.ehVazio(obj.getData())) {
                            CrashUtil.logException(new Exception("Microsserviço de SMS retornou token nulo"));
                        }
                        smsValidadoCallback.callback(montarCodigo(), obj.getData());
                    }
                }
                else {
                    CrashUtil.logException(new Exception("SolicitacaoValidacaoSmsService - Erro em validação de SMS: " + obj.getMsg()));
                    // The server's message is shown under red borders; the next edit in any box
                    // clears it.
                    exibirErroCodigo(obj.getMsg());
                }
            }

            @Override
            public void httpFailure(int statusCode, String result, String errorMessage) {
                if (isActivityInativa()) {
                    return;
                }

                CrashUtil.logException(new Exception("SolicitacaoValidacaoSmsService - Erro em validação de SMS: " + errorMessage));

                if (statusCode > 0) { // >0 = erro que deve exibir sugestão de entrar com senha
                    // Enables resend at once and ends the countdown early, so the user can request
                    // a new code.
                    configurarReenviarCodigo(true);
                    if (!bottomSheetAberta) {
                        ModalBottomSheet.show(getContext(),
                                getString(R.string.erroinesperado),
                                getString(R.string.senhaOuTenteNovamente),
                                null,
                                0,
                                0,
                                getString(R.string.entrarComSenha),
                                () -> {
                                    if (entrarComSenhaCallback != null)
                                        entrarComSenhaCallback.callback();
                                },
                                getString(R.string.tentarNovamente),
                                null,
                                false,
                                dialog -> bottomSheetAberta = false
                        );
                        bottomSheetAberta = true;
                    }
                }
            }
        };

        // The first code is requested as soon as the view exists; the host does not need to call
        // anything.
        solicitarCodigo();
    }

    /**
     * Either callback may be null; every use checks it before calling.
     */
    public void setCallbacks(IBasicCallback entrarComSenhaCallback, IDoubleCallback<String, String> smsValidadoCallback) {
        this.entrarComSenhaCallback = entrarComSenhaCallback;
        this.smsValidadoCallback = smsValidadoCallback;
    }

    /**
     * Requires the view to exist, since it writes to txtInstrucoes; it only updates the text and
     * requests no new code.
     */
    public void setTelefone(String telefone) {
        this.telefone = telefone;

        txtInstrucoes.setText(getString(R.string.insiraCodigo4Digitos, telefone));
    }

    /**
     * Each setText runs the shared watcher, which also resets the borders and hides the error.
     */
    public void esvaziarInputs() {
        for (EditText edtDigito : edtDigitos) {
            edtDigito.setText("");
        }
    }

    /**
     * Disables resend and starts the countdown first, then waits for the retriever task; success
     * and failure both continue to iniciarEnvioSms, so the code is requested even without
     * automatic reading.
     */
    public void solicitarCodigo() {
        if (getContext() == null) {
            return;
        }
        configurarReenviarCodigo(false);

        // Inicia a recuperação automática de mensagens SMS
        Task<Void> task = SmsRetriever.getClient(getContext()).startSmsRetriever();

        task.addOnSuccessListener(x -> iniciarEnvioSms());

        task.addOnFailureListener(e -> {
            CrashUtil.logException(e);
            iniciarEnvioSms(); // mesmo que não tenha o reconhecimento automático de SMS, possivelmente ainda funcionará
        });
    }

    private void iniciarEnvioSms() { // chamado após a tentativa de reconhecimento de SMS
        // Reset for each request, so an SMS from an earlier request does not hide errors of this
        // one.
        smsReceived = false;
        // Remove o receiver existente se existir e cria um novo receiver para receber a mensagem com código a ser identificado
        removerSmsBroadcastReceiver();
        // Only one receiver is registered at a time, because the previous one is unregistered just
        // before this field is replaced.
        localBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                    smsReceived = true;

                    Bundle extras = intent.getExtras();
                    Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                    switch(smsRetrieverStatus.getStatusCode()) {
                        case CommonStatusCodes.SUCCESS:
                            String mensagem = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);

                            if (!Util.ehVazio(mensagem)) {
                                // find takes the first run of four digits, e.g. "Your code is
                                // 4821" fills 4, 8, 2, 1, and "123456" fills 1, 2, 3, 4.
                                Pattern pattern = Pattern.compile("\\d{4}"); // 4 digitos
                                Matcher matcher = pattern.matcher(mensagem);
                                if (matcher.find()) {
                                    String matchedString = matcher.toMatchResult().group(0);
                                    if (matchedString.length() >= 4) {
                                        // Set before filling, so the watcher calls caused by
                                        // setText neither move focus nor call
                                        // verificarCodigoInserido, and validation runs once, at
                                        // the end.
                                        impedirFocoAutomatico = true;
                                        // Preencher inputs
                                        for (int i = 0; i < edtDigitos.length; i++) {
                                            edtDigitos[i].setText(String.valueOf(matchedString.charAt(i)));
                                        }
                                    }
                                }
                            }
                            impedirFocoAutomatico = false;
                            // Runs after every successful retrieval, so a message without a
                            // four-digit run validates whatever the boxes hold and, if they are
                            // incomplete, shows the required-fields error.
                            validarCodigoSms();
                            break;
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        if (getActivity() != null) {
            // Exported so the broadcast sent by Play services can reach it; SEND_PERMISSION limits
            // delivery to senders holding that permission.
            ContextCompat.registerReceiver(
                    getActivity(),
                    localBroadcastReceiver,
                    filter,
                    SmsRetriever.SEND_PERMISSION,
                    null,
                    ContextCompat.RECEIVER_EXPORTED
            );
        }
        else {
            CrashUtil.logException(new Exception("Activity nula ao registrar broadcast receiver de SMS"));
        }

        // The stored phone is sanitized and then formatted internationally, and a new service
        // instance is built for each request.
        String phone164 = Util.formataNumeroTelefoneInternacionalSemZeros(getContext(), Util.sanitizaNumeroTelefone(telefone));
        solicitacaoSmsService = new SolicitacaoValidacaoTelefoneService(getContext(), phone164);
        solicitacaoSmsService.setCallback3(requisitarCodigoCallback);
        solicitacaoSmsService.requestVerification(30);
    }

    /**
     * Public so the host can drop the receiver; the field is cleared even when unregistering fails
     * or the activity is gone, so repeated calls do nothing.
     */
    public void removerSmsBroadcastReceiver() {
        if (localBroadcastReceiver != null) {
            if (getActivity() != null) {
                try {
                    getActivity().unregisterReceiver(localBroadcastReceiver);
                }
                catch (Exception ex) {
                    // unregisterReceiver throws for a receiver that is not registered; the
                    // exception is logged instead of propagating.
                    CrashUtil.logException(ex);
                }
            }
            localBroadcastReceiver = null;
        }
    }

    private void configurarReenviarCodigo(boolean habilitado) {
        if (getContext() == null) {
            return;
        }

        int corTema = StyleUtil.getThemeColorPrimary(getContext());
        if (ColorUtils.calculateContrast(corTema, Color.WHITE) < 1.75) {
            // Caso haja muito pouco contraste entre a cor de fundo do txtReenviarCodigo e sua cor de texto, utilizar o preto
            corTema = Color.BLACK;
        }
        int corReenviarCodigo = habilitado ? corTema : ContextCompat.getColor(getContext(), R.color.gray1_5); // caso já tenha requisitado código mas o tempo ainda não finalizou

        txtReenviarCodigo.setTextColor(corReenviarCodigo);
        txtReenviarCodigo.setEnabled(habilitado);

        // Pending ticks are removed in both branches, so repeated calls never run two countdowns
        // at once.
        handler.removeCallbacks(contarTempoReenvioRunnable);
        if (habilitado) {
            inicioEnvioCodigo = 0;
            txtReenviarCodigo.setText(getString(R.string.reenviarCodigo));
        }
        else {
            inicioEnvioCodigo = SystemClock.elapsedRealtime();
            contarTempoReenvio();
        }
    }

    /**
     * Reschedules itself every 500 ms until the lockout ends, and stops quietly once the context
     * or view is gone.
     */
    private void contarTempoReenvio() {
        if (getContext() == null || getView() == null) {
            return;
        }
        double segundosDecorridos = (SystemClock.elapsedRealtime() - inicioEnvioCodigo) / 1000.0;
        // Example: 12.7 s after the request, floor gives 12 and 48 remains, shown as "(48)"; at
        // 60.0 s the result is 0 and resend is enabled. The half-second tick keeps the shown
        // number at most half a second late.
        int segundosRestantes = TEMPO_REENVIO_SEGUNDOS - ((int) Math.floor(segundosDecorridos));

        if (segundosRestantes > 0) {
            txtReenviarCodigo.setText(getString(R.string.reenviarCodigo) + " (" + segundosRestantes + ")");
            handler.postDelayed(contarTempoReenvioRunnable, 500);
        }
        else {
            configurarReenviarCodigo(true);
        }
    }

    /**
     * Returns true only when all four boxes hold a digit, after hiding the keyboard and starting
     * validation; false lets the caller move focus.
     */
    private boolean verificarCodigoInserido() {
        if (getContext() == null) {
            return false;
        }
        String codigo = montarCodigo();
        if (codigo.length() < 4) {
            return false;
        }
        ManagerUtil.hideSoftKeyboard(getContext());
        validarCodigoSms();
        return true;
    }

    private void validarCodigoSms() {
        String codigo = montarCodigo();

        // Example: boxes "1", "", "3", "4" join to "134", which is shorter than 4 and shows the
        // required-fields error.
        if (codigo.length() < 4) {
            exibirErroCodigo(getString(R.string.camposObrigatorios));
            return;
        }

        colorirInputs();
        // Does nothing until iniciarEnvioSms has created the service; switching the callback sends
        // the response to validacaoSmsCallback.
        if (solicitacaoSmsService != null) {
            solicitacaoSmsService.setCallback3(validacaoSmsCallback);
            solicitacaoSmsService.verify(codigo, 15);
        }
    }

    private String montarCodigo() {
        StringBuilder builder = new StringBuilder();
        for (EditText edtDigito : edtDigitos) {
            String digito = edtDigito.getText().toString();
            builder.append(digito);
        }
        return builder.toString();
    }

    private void exibirProgressDialog() {
        if (isActivityInativa()) {
            return;
        }

        if (pdValidandoSms == null) {
            // Created once and reused while it exists; ocultarProgressDialog discards it, so the
            // next call builds a new one.
            pdValidandoSms = Util.getProgressDialog(getContext());
            pdValidandoSms.setMessage(getString(R.string.verificando));
            pdValidandoSms.setIndeterminate(true);
        }
        pdValidandoSms.show();
    }

    private void ocultarProgressDialog() {
        if (isActivityInativa()) {
            return;
        }

        if (pdValidandoSms != null && pdValidandoSms.isShowing()) {
            pdValidandoSms.dismiss();
            pdValidandoSms = null;
        }
    }

    private boolean isActivityInativa() {
        // True when the fragment is detached or its activity is finishing or destroyed; the
        // callbacks use it to avoid touching views after leaving.
        return getContext() == null || getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed();
    }

    private void exibirErroCodigo(String msgErro) {
        for (ConstraintLayout clDigito : clDigitos) {
            clDigito.setBackgroundResource(R.drawable.bg_input_stroke_4dp_erro);
        }
        txtErro.setVisibility(View.VISIBLE);
        txtErro.setText(msgErro);
        // Locks the borders against focus changes until colorirInputs or descolorirInputs clears
        // the flag.
        exibindoErro = true;
    }

    /**
     * Shows all boxes as focused while a code is being verified, and clears any error shown.
     */
    private void colorirInputs() {
        txtErro.setVisibility(View.GONE);
        exibindoErro = false;
        for (ConstraintLayout clDigito : clDigitos) {
            clDigito.setBackgroundResource(R.drawable.bg_input_stroke_4dp_focado);
        }
    }

    private void descolorirInputs() {
        txtErro.setVisibility(View.GONE);
        exibindoErro = false;
        for (ConstraintLayout clDigito : clDigitos) {
            clDigito.setBackgroundResource(R.drawable.bg_input_stroke_4dp_normal);
        }
    }

    private void exibirErroObtencaoSms() {
        if (!bottomSheetAberta) {
            ModalBottomSheet.show(getContext(),
                    getString(R.string.naoFoiPossivelEnviarSms),
                    getString(R.string.senhaOuTenteNovamente),
                    null,
                    0,
                    0,
                    getString(R.string.entrarComSenha),
                    () -> {
                        if (entrarComSenhaCallback != null)
                            entrarComSenhaCallback.callback();
                    },
                    getString(R.string.tentarNovamente),
                    this::solicitarCodigo,
                    false,
                    dialog -> bottomSheetAberta = false
            );
            bottomSheetAberta = true;
        }
    }
}
