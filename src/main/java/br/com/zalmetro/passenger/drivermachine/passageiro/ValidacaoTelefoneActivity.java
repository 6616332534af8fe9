/*
 * Verifies a passenger's phone number by SMS and returns the result to the calling activity. A tap
 * on the validate button strips the typed number to digits and checks it locally, then asks a
 * registration-check service about it; only on success does it start the SMS Retriever and ask the
 * backend to send a code. The four-digit code arrives through a broadcast receiver or is typed
 * into four single-digit fields, and both routes end in the same server verification on the
 * service object created for the send request. Two countdown timers bound the waits: one for the
 * SMS to arrive, one for the verify reply. Flags shared by the callbacks, receiver and timers
 * decide which messages show, and success finishes with the phone, code and access token as
 * extras.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.INetworkStatusChangeReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.json.VerificarCamposCadastroObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ConnectivityObj;
import br.com.zalmetro.passenger.drivermachine.obj.sms.SmsResponseObj;
import br.com.zalmetro.passenger.drivermachine.servico.SolicitacaoValidacaoTelefoneService;
import br.com.zalmetro.passenger.drivermachine.servico.VerificarCamposCadastroService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback3;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;
import br.com.calnovan.PhoneTextWatcher;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidacaoTelefoneActivity extends BaseFragmentActivity implements INetworkStatusChangeReceiver
{
    // Manager
    private ViewPropertyAnimator vpaProgress = null;

    // Private variables
    private String phoneNumber = null;
    /**
     * Four-digit code taken from the SMS or joined from the manual digit fields; it is sent to the
     * server and returned under SMS_CODE.
     */
    private String receivedCode = null;
    /**
     * Filled from the data of a successful verify reply and returned under TXM_SMS_TOKEN.
     */
    private String txmAccessToken = null;
    /**
     * Set by the SMS receiver once a retrieved-SMS broadcast arrives; the send-request handlers
     * read it to decide whether a late reply or failure still matters.
     */
    private boolean smsReceived = false;
    private boolean smsValidated = false;
    /**
     * Set when the server rejects the code, together with smsValidationErrorMsg; both are reset by
     * validationCallback.httpStart before each verify call.
     */
    private boolean smsValidationError = false;
    private String smsValidationErrorMsg = "";

    // Controls
    private ScrollView scrollViewContainer;
    private Button btnBackHeader;
    private TextView txtHeader;
    private RelativeLayout layValidating;
    private ProgressBar pbValidating;
    private TextView txtStatus;
    private RelativeLayout layErro;
    private TextView txtErro;

    private RelativeLayout layInputNumero;
    private TextView txtMensagemNumero;
    private ImageView imgPhoneNumber;
    private EditText edtPhoneNumber;
    private Button btnValidar;
    private TextView txtErroNumero;

    private RelativeLayout layInputCodigo;
    private TextView txtMensagemCodigo;
    private TextView txtNumeroTelefone;
    private EditText edtSmsCodeDigit1, edtSmsCodeDigit2, edtSmsCodeDigit3, edtSmsCodeDigit4;
    private ImageView imgSmsCodeDigit1, imgSmsCodeDigit2, imgSmsCodeDigit3, imgSmsCodeDigit4;

    private RelativeLayout layTentarNovamente;
    private TextView txtTenteNovamente;

    // Broadcast receiver
    private BroadcastReceiver localBroadcastReceiver;

    // Receive SMS countdown
    private CountDownTimer receiveSmsCountDownTimer;

    // Wait validation result countdown
    private CountDownTimer waitValidationCountDownTimer;

    // Constants
    public static final String TXM_SMS_TOKEN = "txm_sms_token";
    public static final String SMS_PHONE_INPUT = "telefone_input";
    public static final String SMS_PHONE_OUTPUT = "telefone_result";
    public static final String SMS_CODE = "sms_code";
    public static final int SMS_VALIDATION_REQUEST = 10;
    public static final int SMS_RESULT_OK = 101;
    public static final int SMS_RESULT_CANCEL = 102;
    /**
     * Seconds passed to the receive-SMS countdown by iniciarEnvioSMS; it is not final, so other
     * code can change it before a send.
     */
    public static int TEMPO_TENTAR_NOVAMENTE = 60;

    // API access
    private SolicitacaoValidacaoTelefoneService solicitacaoValidacaoTelefoneService;
    /**
     * Both callbacks are attached in turn to the one SolicitacaoValidacaoTelefoneService instance:
     * requestCallback while the SMS is being requested, validationCallback once a code is
     * verified.
     */
    private ICallback3 requestCallback;
    private ICallback3 validationCallback;

    // Phone number check service
    private VerificarCamposCadastroService telefoneService;

    // Text change
    private TextWatcher smsManualCodeChangeWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.validacao_telefone);

        // Layout
        inicializarView();

        // Callbacks
        inicializarCallbacks();
    }

    /**
     * Builds the two HTTP callbacks; it must run before any request, because
     * apiRequestSmsValidation and apiValidateReceivedSmsCode hand these fields to the service.
     */
    private void inicializarCallbacks()
    {
        // API Callbacks
        requestCallback = new ICallback3()
        {
            @Override
            public void httpStart()
            {
                setProgressRunning(true);
            }

            @Override
            public void httpFinish()
            {
                setProgressRunning(false);
            }

            @Override
            public void httpSuccess(final int statusCode, final String responseBody)
            {
                // Responses that arrive while the activity is closing are dropped, so no views are
                // touched after finish().
                if (!isFinishing()) checkRequestResponse(responseBody);
            }

            @Override
            public void httpFailure(int statusCode, String error_response, String message)
            {
                if (isFinishing()) return;

                // If smsReceived assume that some error occurred in API calling
                // and prepare a message to user to try again.
                if ((!smsReceived && (statusCode > 0)) || ((message != null) && message.toLowerCase().contains("connection")))
                {
                    // Unregisters the receiver so a late SMS no longer starts a verify call after
                    // the request has been reported as failed.
                    destroySmsBroadcastReceiver();
                    setProgressRunning(false);
                    showError(String.format("Não foi possível fazer a solicitação. Verifique a sua conexão com a internet e tente novamente."));
                }
                else
                {
                    // Only inform the error and wait for the results or the countdown timer handler.
                    // Maybe the receiver is already called the callback with success or failure.
                    showError(getString(R.string.internetNOK), 2000);
                }
            }
        };

        validationCallback = new ICallback3()
        {
            @Override
            public void httpStart()
            {
                // Clears the previous rejection so the wait-timer handler sees only the outcome of
                // this verify call.
                smsValidationError = false;
                smsValidationErrorMsg = "";
                setProgressRunning(true);
            }

            @Override
            public void httpFinish()
            {
                setProgressRunning(false);
            }

            @Override
            public void httpSuccess(final int statusCode, final String responseBody)
            {
                if (!isFinishing()) checkValidationResponse(responseBody);
            }

            @Override
            public void httpFailure(int statusCode, String error_response, String message)
            {
                if (isFinishing()) return;

                if (statusCode > 0)
                {
                    // Check if it is method not allowed
                    if ((message != null) && (message.toLowerCase().contains("method"))) return;

                    setProgressRunning(false);
                    // Stops the 20-second wait so its onFinish cannot show a second message for
                    // the same failure.
                    stopWaitValidationCountdownTimer();

                    if ((message == null) || message.toLowerCase().contains("connect"))
                    {
                        message = "O processo de validação falhou. Verifique a sua conexão com a internet e tente novamente.";
                        showError(message, 2000);
                    }
                    else
                    {
                        // Example: status 500 with message "Server Error" gives the sentence
                        // followed by "[500 - Server Error]", shown until hideError runs.
                        showError(String.format("O processo de validação falhou. Verifique a sua conexão com a internet e tente novamente. [%d - %s]", statusCode, message));
                    }
                }
                else
                {
                    // Only inform the error and wait for the results or the countdown timer handler.
                    // Maybe the receiver is already called the callback with success or failure.
                    message = "O processo de validação falhou. Verifique a sua conexão com a internet e tente novamente.";
                    showError(message, 2000);
                }
            }
        };
    }

    public void exibirInputNumero()
    {
        // Layout changes go through handler.post because the callers include network and broadcast
        // callbacks.
        handler.post(() ->
        {
            this.layInputNumero.setVisibility(View.VISIBLE);
            this.layInputCodigo.setVisibility(View.GONE);
        });
    }

    public void exibirInputCodigo()
    {
        handler.post(() ->
        {
            // Copies the typed number, with its formatting, into the label above the code fields.
            this.txtNumeroTelefone.setText(edtPhoneNumber.getText().toString().trim());

            this.layInputNumero.setVisibility(View.GONE);
            this.layInputCodigo.setVisibility(View.VISIBLE);
        });
    }

    public void exibirTentarNovamente()
    {
    }

    private void inicializarView()
    {
        scrollViewContainer = findViewById(R.id.validacaoTelefoneScrollView);

        Typeface fontFamilyMedium = Util.getCustomFontMedium(this);

        // Header
        btnBackHeader = findViewById(R.id.btnBackHeader);
        // Header back button returns SMS_RESULT_CANCEL like the hardware back key, then plays the
        // slide-out animation.
        btnBackHeader.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                back();
                overridePendingTransition(R.anim.anim_slide_right, R.anim.anim_slide_exit_right);
            }
        });

        txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.confirmarTelefone);

        layErro = findViewById(R.id.layErro);
        txtErro = findViewById(R.id.txtErro);

        layValidating = findViewById(R.id.layValidating);

        layInputNumero = findViewById(R.id.layInputNumero);
        layInputCodigo = findViewById(R.id.layInputCodigo);
        layTentarNovamente = findViewById(R.id.layTentarNovamente);

        txtMensagemNumero = findViewById(R.id.txtMensagemNumero);
        txtMensagemCodigo = findViewById(R.id.txtMensagemCodigo);
        txtNumeroTelefone = findViewById(R.id.txtNumeroTelefone);

        pbValidating = findViewById(R.id.pbValidating);
        pbValidating.setVisibility(View.GONE);

        // Numero
        imgPhoneNumber = findViewById(R.id.imgPhoneNumber);
        edtPhoneNumber = findViewById(R.id.edtPhoneNumber);
        edtPhoneNumber.setTextColor(ContextCompat.getColor(ValidacaoTelefoneActivity.this, R.color.solid_black));
        // Formats the number as it is typed; the click handler later drops every non-digit the
        // formatter inserts.
        edtPhoneNumber.addTextChangedListener(new PhoneTextWatcher(edtPhoneNumber, Util.getCustomFontNextRegular(this), Util.getCustomFontMedium(this)));

        edtPhoneNumber.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Any edit clears a shown error and restores the focused border, replacing an
                // error border set by showErrorNumero.
                hideError();

                imgPhoneNumber.setBackground(AppCompatResources.getDrawable(ValidacaoTelefoneActivity.this, R.drawable.edit_text_border_focused));
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });


        edtPhoneNumber.setOnClickListener((v)->
        {
            hideError();
        });

        edtPhoneNumber.setOnFocusChangeListener((v, hasFocus) ->
        {
            if(hasFocus) hideError();

            imgPhoneNumber.setBackground(AppCompatResources.getDrawable(ValidacaoTelefoneActivity.this, hasFocus ? R.drawable.edit_text_border_focused : R.drawable.edit_text_border));
        });

        if(Util.isInternacional(ValidacaoTelefoneActivity.this))
        {
            // For international use the hint's "DDD" text is replaced with the value from
            // Util.getInternacional.
            String strHint = edtPhoneNumber.getHint().toString().replace("DDD", Util.getInternacional(ValidacaoTelefoneActivity.this));
            edtPhoneNumber.setHint(strHint);
        }

        btnValidar = findViewById(R.id.btnValidar);
        StyleUtil.drawThemeColoredButton(this, btnValidar);
        setAvancarClick();

        // An optional SMS_PHONE_INPUT extra prefills the field; the user must still tap validate.
        if (getIntent().hasExtra(SMS_PHONE_INPUT))
        {
            String phoneNumber = getIntent().getStringExtra(SMS_PHONE_INPUT);
            edtPhoneNumber.setText(phoneNumber);
        }

        // Codigo
        edtSmsCodeDigit1 = findViewById(R.id.edtSmsCodeDigit1);
        edtSmsCodeDigit2 = findViewById(R.id.edtSmsCodeDigit2);
        edtSmsCodeDigit3 = findViewById(R.id.edtSmsCodeDigit3);
        edtSmsCodeDigit4 = findViewById(R.id.edtSmsCodeDigit4);
        imgSmsCodeDigit1 = findViewById(R.id.imgSmsCodeDigit1);
        imgSmsCodeDigit2 = findViewById(R.id.imgSmsCodeDigit2);
        imgSmsCodeDigit3 = findViewById(R.id.imgSmsCodeDigit3);
        imgSmsCodeDigit4 = findViewById(R.id.imgSmsCodeDigit4);

        txtTenteNovamente = findViewById(R.id.txtTenteNovamente);
        txtTenteNovamente.setOnClickListener((v)->
        {
            tentarNovamente();
        });

        // One watcher is shared by all four digit fields, so it works on whichever field holds
        // focus, through getCurrentFocus.
        smsManualCodeChangeWatcher = new TextWatcher()
        {
            FocusFinder focusFinder = FocusFinder.getInstance();

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Non-digits are removed only from this copy; the Editable itself is rewritten
                // only in the branch below.
                String cleanString = s.toString().replaceAll("[^0-9]", "");

                // Example: a field holding "3" gets a typed "7" and becomes "37"; it is replaced
                // by "7", and that replace fires this watcher again, now with length one.
                if (s.length() > 1)
                {
                    // cleanString must hold at least one digit here, because charAt(length - 1) is
                    // read from it.
                    String newString = "" + cleanString.charAt(cleanString.length() - 1);
                    s.replace(0, s.length(), newString);
                }
                else if (cleanString.length() == 1)
                {
                    // Looks up the next focusable view after the current field inside the scroll
                    // view, in forward order.
                    View nextView = focusFinder.findNextFocus(scrollViewContainer, getCurrentFocus(), View.FOCUS_FORWARD);

                    // When all four fields are filled, checkValidateCodeInput already starts
                    // verification and moves focus, so focus advances only while a digit is
                    // missing.
                    if(!checkValidateCodeInput())
                    {
                        if ((nextView != null) && nextView.isFocusable())
                        {
                            nextView.requestFocus();
                        }
                    }
                }
            }
        };

        edtSmsCodeDigit1.addTextChangedListener(smsManualCodeChangeWatcher);
        edtSmsCodeDigit2.addTextChangedListener(smsManualCodeChangeWatcher);
        edtSmsCodeDigit3.addTextChangedListener(smsManualCodeChangeWatcher);
        edtSmsCodeDigit4.addTextChangedListener(smsManualCodeChangeWatcher);

        edtSmsCodeDigit1.setOnFocusChangeListener((v, hasFocus) ->
        {
            if(hasFocus) hideError();

            // On losing focus the border goes back to the error style while hasErrorCodigo is set,
            // so a rejected code stays marked until all four digits are entered again.
            imgSmsCodeDigit1.setBackground(AppCompatResources.getDrawable(ValidacaoTelefoneActivity.this, hasFocus ? R.drawable.edit_text_border_focused : (hasErrorCodigo ? R.drawable.edit_text_border_error : R.drawable.edit_text_border)));
        });

        edtSmsCodeDigit2.setOnFocusChangeListener((v, hasFocus) ->
        {
            if(hasFocus) hideError();

            imgSmsCodeDigit2.setBackground(AppCompatResources.getDrawable(ValidacaoTelefoneActivity.this, hasFocus ? R.drawable.edit_text_border_focused : (hasErrorCodigo ? R.drawable.edit_text_border_error : R.drawable.edit_text_border)));
        });

        edtSmsCodeDigit3.setOnFocusChangeListener((v, hasFocus) ->
        {
            if(hasFocus) hideError();

            imgSmsCodeDigit3.setBackground(AppCompatResources.getDrawable(ValidacaoTelefoneActivity.this, hasFocus ? R.drawable.edit_text_border_focused : (hasErrorCodigo ? R.drawable.edit_text_border_error : R.drawable.edit_text_border)));
        });

        edtSmsCodeDigit4.setOnFocusChangeListener((v, hasFocus) ->
        {
            if(hasFocus) hideError();

            imgSmsCodeDigit4.setBackground(AppCompatResources.getDrawable(ValidacaoTelefoneActivity.this, hasFocus ? R.drawable.edit_text_border_focused : (hasErrorCodigo ? R.drawable.edit_text_border_error : R.drawable.edit_text_border)));
        });

        txtHeader.setTypeface(Util.getCustomFontNextHeavy(this));
        edtPhoneNumber.setTypeface(fontFamilyMedium);
        btnValidar.setTypeface(Util.getCustomFontBold(this));

        // connObj is declared in BaseFragmentActivity and is not read again here.
        connObj = ConnectivityObj.getInstance(this, true);

        exibirInputNumero();

        // Server check of the number before any SMS is sent; the callback decides whether the SMS
        // flow starts at all.
        telefoneService = new VerificarCamposCadastroService(this, new ICallback()
        {
            @Override
            public void callback(String errorMessage, Serializable objectResponse)
            {
                // A null response object is treated as a connection problem, and the error stays
                // on screen.
                if (objectResponse == null)
                {
                    showError(getString(R.string.verifiqueSuaConexao));
                    return;
                }

                DefaultObj obj = (DefaultObj) objectResponse;

                if (obj.isSuccess())
                {
                    // necessário para enviar o SMS
                    validateSmsWithListener();
                }
                else
                {
                    // The server's own message is preferred; when it is empty, the generic
                    // internet_error_500 text is shown, both with the phone border marked as
                    // error.
                    if (!Util.ehVazio(errorMessage))
                    {
                        showErrorNumero(errorMessage);
                    }
                    else
                    {
                        showErrorNumero(getString(R.string.internet_error_500));
                    }
                }
            }
        });
    }

    /**
     * A focusedDigit of 1 to 4 highlights that field's border and resets the rest; 0 resets all
     * four. Example: 2 highlights imgSmsCodeDigit2, because index 1 equals 2 - 1.
     */
    private void updateCodeDigitsBackground(int focusedDigit)
    {
        View [] viewList = { imgSmsCodeDigit1, imgSmsCodeDigit2, imgSmsCodeDigit3, imgSmsCodeDigit4 };

        for(int digitIndex=0; digitIndex<4; digitIndex++)
        {
            if((focusedDigit > 0) && (digitIndex == (focusedDigit-1)))
            {
                viewList[digitIndex].setBackground(AppCompatResources.getDrawable(ValidacaoTelefoneActivity.this, R.drawable.edit_text_border_focused));
            }
            else
            {
                viewList[digitIndex].setBackground(AppCompatResources.getDrawable(ValidacaoTelefoneActivity.this, R.drawable.edit_text_border));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Tracking the first back press lets onKeyUp see isTracking() and react only to a
        // complete, uncancelled press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            event.startTracking();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled())
        {
            back();
        }

        return super.onKeyUp(keyCode, event);
    }

    protected void back()
    {
        // SMS_RESULT_CANCEL is sent without extras; only doFinish returns SMS_RESULT_OK with data.
        setResult(SMS_RESULT_CANCEL);
        finish();
    }

    private void disableNext()
    {
        ManagerUtil.setButtonEnabled(btnValidar, false);
    }

    private void enableNext()
    {
        ManagerUtil.setButtonEnabled(btnValidar, true);
    }

    private void disablePhoneEditing()
    {
        ManagerUtil.setEditTextEnabled(edtPhoneNumber, false);
    }

    private void enablePhoneEditing()
    {
        ManagerUtil.setEditTextEnabled(edtPhoneNumber, true);
    }

    private void checkRequestResponse(final String responseBody)
    {
        // The send-request reply is parsed into SmsResponseObj, whose success flag and message
        // drive the branches below.
        SmsResponseObj responseObj = new Gson().fromJson(responseBody, SmsResponseObj.class);

        // Only while the sms has not been received yet
        if (!smsReceived)
        {
            if (responseObj.isSuccess())
            {
                exibirInputCodigo();
            }
            else
            {
                setProgressRunning(false);
                showError(String.format("A solicitação de validação falhou: %s", responseObj.getMsg()));
            }
        }
    }

    private void checkValidationResponse(final String responseBody)
    {
        SmsResponseObj validationResponseObj = new Gson().fromJson(responseBody, SmsResponseObj.class);

        if (validationResponseObj.isSuccess())
        {
            // The token is taken from the reply's data field and sent back to the caller by
            // doFinish.
            txmAccessToken = validationResponseObj.getData();
            smsValidated = true;
            doFinish();
        }
        else
        {
            smsValidationError = true;
            smsValidationErrorMsg = validationResponseObj.getMsg();

            setProgressRunning(false);
            // The rejection is final for this attempt, so the wait timer is stopped before the
            // digit borders are marked as errors.
            stopWaitValidationCountdownTimer();
            showErrorCodigo(validationResponseObj.getMsg());
        }
    }

    /**
     * Stops both timers first so neither onFinish can fire during the one-second delay before the
     * result is set.
     */
    private void doFinish()
    {
        // Stop countdown timers
        doSuccess();

        // Wait a little time for the UI refresh and finish the activity
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Intent data = new Intent();
                // phoneNumber holds the digits-only form stored by the validate click handler, not
                // the formatted text.
                data.putExtra(SMS_PHONE_OUTPUT, phoneNumber);
                data.putExtra(SMS_CODE, receivedCode);
                data.putExtra(TXM_SMS_TOKEN, txmAccessToken);
                ValidacaoTelefoneActivity.this.setResult(SMS_RESULT_OK, data);
                ValidacaoTelefoneActivity.this.finish();
            }
        }, 1000);
    }

    private void setAvancarClick()
    {
        btnValidar.setText(R.string.validar_sms_default);

        btnValidar.setOnClickListener((v) ->
        {
            hideError();

            // An offline device gets a two-second error and no request.
            if(!ManagerUtil.isDeviceOnline(this))
            {
                showError(getString(R.string.verifiqueSuaConexao), 2000);
                return;
            }

            // Example: "(11) 98765-4321" becomes "11987654321" before it is checked by
            // Util.validarTelefoneFormatado.
            String phoneNumberFormatted = edtPhoneNumber.getText().toString().trim().replaceAll("[^0-9]", "");

            if (Util.validarTelefoneFormatado(phoneNumberFormatted))
            {
                // Stored before the server check, because createSmsBroadcastReceiver later reads
                // this field to request the SMS.
                phoneNumber = phoneNumberFormatted;

                VerificarCamposCadastroObj camposCadastroObj = new VerificarCamposCadastroObj();
                camposCadastroObj.setTelefone(phoneNumberFormatted);

                telefoneService.enviar(camposCadastroObj);
            }
            else
            {
                showErrorNumero(getString(R.string.telefoneInvalido));
            }
        });
    }

    /**
     * Acts only when no receive countdown exists: before the first send, after it finished, or
     * after a received SMS stopped it; then the number input is shown again with editing and the
     * button enabled.
     */
    private void tentarNovamente()
    {
        if (receiveSmsCountDownTimer == null)
        {
            enableNext();
            enablePhoneEditing();
            exibirInputNumero();
        }
    }

    private boolean checkValidateCodeInput()
    {
        // Only the length of each field is checked; the shared watcher keeps each field at one
        // character.
        if((edtSmsCodeDigit1.getText().toString().length() == 1) && (edtSmsCodeDigit2.getText().toString().length() == 1) &&
           (edtSmsCodeDigit3.getText().toString().length() == 1) && (edtSmsCodeDigit4.getText().toString().length() == 1))
        {
            ManagerUtil.hideSoftKeyboard(ValidacaoTelefoneActivity.this);
            // The error flag is cleared before the borders are reset, so the focus listeners no
            // longer pick the error border.
            hasErrorCodigo = false;
            updateCodeDigitsBackground(0);
            validateCodeInput();
            // Requests focus on the phone label, away from the digit fields.
            txtNumeroTelefone.requestFocus();
            return true;
        }

        return false;
    }

    private void showErrorNumero(final String message)
    {
        imgPhoneNumber.setBackground(AppCompatResources.getDrawable(ValidacaoTelefoneActivity.this, R.drawable.edit_text_border_error));

        showError(message);
    }

    /**
     * Set by showErrorCodigo and cleared by checkValidateCodeInput; read by the digit fields'
     * focus listeners.
     */
    boolean hasErrorCodigo = false;

    private void showErrorCodigo(final String message)
    {
        hasErrorCodigo = true;

        imgSmsCodeDigit1.setBackground(AppCompatResources.getDrawable(ValidacaoTelefoneActivity.this, R.drawable.edit_text_border_error));
        imgSmsCodeDigit2.setBackground(AppCompatResources.getDrawable(ValidacaoTelefoneActivity.this, R.drawable.edit_text_border_error));
        imgSmsCodeDigit3.setBackground(AppCompatResources.getDrawable(ValidacaoTelefoneActivity.this, R.drawable.edit_text_border_error));
        imgSmsCodeDigit4.setBackground(AppCompatResources.getDrawable(ValidacaoTelefoneActivity.this, R.drawable.edit_text_border_error));

        showError(message);
    }

    private void hideError()
    {
        layErro.setVisibility(View.GONE);

    }

    /**
     * Without a delay the error stays until hideError is called, for example by an edit or a focus
     * change.
     */
    private void showError(String message)
    {
        handler.removeCallbacks(this::hideError);

        txtErro.setText(message);
        layErro.setVisibility(View.VISIBLE);

        System.out.println("TXMDBG - " + message);
    }

    private void showError(String message, long delay)
    {
        showError(message);

        // Example: a delay of 2000 hides the error two seconds after it is shown.
        handler.postDelayed(this::hideError, delay);
    }

    private void validateCodeInput()
    {
        // Joins the four fields in order, so the digits 4, 8, 2 and 1 give "4821".
        receivedCode = edtSmsCodeDigit1.getText().toString()+
                       edtSmsCodeDigit2.getText().toString()+
                       edtSmsCodeDigit3.getText().toString()+
                       edtSmsCodeDigit4.getText().toString();

        // Shows a warning and skips the server call unless exactly four characters were joined.
        if (receivedCode.length() != 4)
        {
            Util.showMessageAviso(this, R.string.informeCodigoRecebido);
            return;
        }

        setProgressRunning(true);
        apiValidateReceivedSmsCode();
    }


    /**
     * Both the success and the failure listener call iniciarEnvioSMS, so the code is requested
     * even when automatic reading cannot start and the user must type it.
     */
    private void validateSmsWithListener()
    {
        // Get an instance of SmsRetrieverClient, used to start listening for a matching SMS message.
        SmsRetrieverClient client = SmsRetriever.getClient(this);

        // Task to start listening for SMS messages.
        Task<Void> task = client.startSmsRetriever();

        // Listen for success/failure of the start SMS listening call.
        task.addOnSuccessListener(new OnSuccessListener<Void>()
        {
            @Override
            public void onSuccess(Void aVoid)
            {
                iniciarEnvioSMS();
            }
        });

        task.addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(Exception e)
            {
                // Listener failed when starting SMS receiver; continue anyway.
                iniciarEnvioSMS();
                // The failure is logged after the send has begun, so the flow is not blocked by
                // it.
                CrashUtil.logException(e);
            }
        });
    }

    private void iniciarEnvioSMS()
    {
        // Both flags are reset so the checks in the callbacks and timers refer to this attempt
        // only.
        smsReceived = false;
        smsValidated = false;

        setProgressRunning(true);
        createSmsBroadcastReceiver();
        // Started after the receiver is registered; while it runs, tentarNovamente does nothing.
        startReceiveSmsCountDownTimer(TEMPO_TENTAR_NOVAMENTE);
    }

    private void createSmsBroadcastReceiver()
    {
        // Destroy previous receiver
        destroySmsBroadcastReceiver();

        // Disable user interaction in the current process
        disablePhoneEditing();
        // Phone edits and new taps stay blocked until setProgressRunning(false) enables them
        // again.
        disableNext();

        localBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Filtering on the action keeps the handler to SMS Retriever broadcasts; any other
                // status code is ignored after smsReceived is set.
                if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()))
                {
                    smsReceived = true;

                    // Stopping the receive countdown also nulls it, which lets tentarNovamente
                    // work afterwards.
                    stopReceiveSmsCountDownTimer();

                    Bundle extras = intent.getExtras();
                    Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                    switch (status.getStatusCode())
                    {
                        case CommonStatusCodes.SUCCESS:
                            // Get SMS message contents
                            String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);

                            // Extract the code from the sms message
                            extractSmsCode(message);
                            // If the message had no four-digit run, receivedCode is null and this
                            // call only hides the progress indicator.
                            apiValidateReceivedSmsCode();
                            break;
                        case CommonStatusCodes.TIMEOUT:
                            // Waiting for SMS timed out
                            exibirTentarNovamente();
                            // On a retriever timeout the number can be edited again, while the
                            // code fields stay visible for manual entry.
                            enablePhoneEditing();
                            break;
                    }
                }
            }
        };

        // Register the receiver in order to be called when the message arrives.
        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Declaring SmsRetriever.SEND_PERMISSION limits delivery to senders holding it; the
        // receiver is exported because the broadcast comes from Google Play services, outside this
        // app.
        ContextCompat.registerReceiver(this, localBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null, ContextCompat.RECEIVER_EXPORTED);

        // The SMS request is sent only after the receiver is registered, so a fast SMS is not
        // missed.
        apiRequestSmsValidation(Util.sanitizaNumeroTelefone(phoneNumber));
    }

    private void destroySmsBroadcastReceiver()
    {
        if (localBroadcastReceiver != null)
        {
            try
            {
                // Errors from unregistering, for example for a receiver that was never registered,
                // are swallowed.
                unregisterReceiver(localBroadcastReceiver);
            }
            catch (Exception ignored)
            {
            }

            // Nulling the field makes later calls return without unregistering again, so this can
            // run from several paths.
            localBroadcastReceiver = null;
        }
    }

    private void apiRequestSmsValidation(final String phone)
    {
        if (phone == null) return;

        // The string is parsed to an int and passed to requestVerification.
        String method = "30";

        String internationalPhoneNumber = Util.formataNumeroTelefoneInternacionalSemZeros(this, phone);

        // A new service instance is made for each request; apiValidateReceivedSmsCode later
        // verifies the code on this same instance.
        solicitacaoValidacaoTelefoneService = new SolicitacaoValidacaoTelefoneService(this, internationalPhoneNumber);
        solicitacaoValidacaoTelefoneService.setCallback3(requestCallback);
        solicitacaoValidacaoTelefoneService.requestVerification(Integer.parseInt(method));
    }

    private void apiValidateReceivedSmsCode()
    {
        // Reset so the wait-timer handler cannot see a success left over from an earlier call.
        smsValidated = false;

        // Only one wait timer runs at a time; a new code replaces the previous wait.
        stopWaitValidationCountdownTimer();

        if ((receivedCode == null) || receivedCode.isEmpty())
        {
            setProgressRunning(false);
            return;
        }

        // Verification needs the instance created by apiRequestSmsValidation; without it nothing
        // is sent and no wait timer starts.
        if (solicitacaoValidacaoTelefoneService != null)
        {
            // The reply is awaited for 20 seconds; the callback is switched before verify so its
            // reply reaches checkValidationResponse instead of checkRequestResponse.
            startWaitValidationCountDownTimer(20);
            solicitacaoValidacaoTelefoneService.setCallback3(validationCallback);
            solicitacaoValidacaoTelefoneService.verify(receivedCode, 15);
        }
    }

    private void extractSmsCode(String message)
    {
        // On a null or empty message receivedCode keeps its earlier value.
        if ((message == null) || message.isEmpty()) return;

        // Cleared first so a message without a code cannot leave an earlier code in place.
        receivedCode = null;

        // Regex para pegar o primeiro código de 4 dígitos da mensagem
        String regex = "\\d{4}"; // 4 digits.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(message);

        // find() takes the first four consecutive digits anywhere in the text: "Seu código é 4821"
        // gives "4821", and "123456" gives "1234".
        if (matcher.find())
        {
            receivedCode = matcher.toMatchResult().group(0);
        }
    }

    private boolean isProgressRunning = false;

    /**
     * The views change on a later handler turn, while isProgressRunning is updated at once on the
     * calling thread.
     */
    private void setProgressRunning(boolean running)
    {
        // Execute in UI thread
        handler.post(()->
        {
            if (running)
            {
                layValidating.setVisibility(View.VISIBLE);
                pbValidating.setVisibility(View.VISIBLE);
                vpaProgress = pbValidating.animate();
            }
            else
            {
                layValidating.setVisibility(View.GONE);
                pbValidating.setVisibility(View.GONE);
                // Hiding the progress indicator always re-enables phone editing and the validate
                // button.
                enablePhoneEditing();
                enableNext();

                if (vpaProgress != null) vpaProgress.cancel();
            }
        });

        isProgressRunning = running;
    }

    private boolean isProgressRunning()
    {
        return isProgressRunning;
    }

    private void doSuccess()
    {
        stopReceiveSmsCountDownTimer();
        stopWaitValidationCountdownTimer();
    }

    private void startReceiveSmsCountDownTimer(final int tentarNovamente)
    {
        // The duration is in seconds times 1000 and ticks every 1000 ms: 60 gives a 60000 ms
        // countdown.
        receiveSmsCountDownTimer = new CountDownTimer(tentarNovamente * 1000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // Set countdown text (execute in UI thread).
                if(!isFinishing()) txtTenteNovamente.setText("Tente novamente em "+((int) (millisUntilFinished / 1000)) +" segundos");
            }

            @Override
            public void onFinish()
            {
                // Execute in UI thread.

                destroySmsBroadcastReceiver();
                // Nulled so stopReceiveSmsCountDownTimer does nothing later and tentarNovamente
                // accepts taps.
                receiveSmsCountDownTimer = null;

                txtTenteNovamente.setText(R.string.tenteNovamente);

                if (!smsReceived)
                {
                    disablePhoneEditing();
                    setProgressRunning(false);
                }

                exibirTentarNovamente();
            }
        };

        receiveSmsCountDownTimer.start();
    }

    private void stopReceiveSmsCountDownTimer()
    {
        if (receiveSmsCountDownTimer != null)
        {
            receiveSmsCountDownTimer.cancel();
            receiveSmsCountDownTimer = null;
        }
    }

    private void startWaitValidationCountDownTimer(final int waitSeconds)
    {
        // Runs waitSeconds times 1000 ms; onTick does nothing, and only onFinish matters.
        waitValidationCountDownTimer = new CountDownTimer(waitSeconds * 1000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
            }

            @Override
            public void onFinish()
            {
                // Cleared first so stopWaitValidationCountdownTimer does not cancel a timer that
                // has already finished.
                waitValidationCountDownTimer = null;

                // Stop validate progress and wait for use response.

                setProgressRunning(false);

                if (!smsValidationError)
                {
                    showError(smsValidationErrorMsg);
                }
                else if (!smsValidated)
                {
                    exibirTentarNovamente();
                }
            }
        };

        waitValidationCountDownTimer.start();
    }

    private void stopWaitValidationCountdownTimer()
    {
        if (waitValidationCountDownTimer != null)
        {
            // Cancel and null together, so a second call does nothing.
            waitValidationCountDownTimer.cancel();
            waitValidationCountDownTimer = null;
        }
    }
}
