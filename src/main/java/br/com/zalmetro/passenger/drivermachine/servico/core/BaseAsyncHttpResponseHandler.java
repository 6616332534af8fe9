/*
 * Receives the asynchronous HTTP callbacks for one CoreCommJ service and turns each outcome into a
 * call on that service's callback. Success and final failure both go through decodeResult. It
 * parses the body with the service's prepareToReceive and verificarErros, picks an error text, may
 * show it to the user, and dispatches according to the callback's interface type. Failures first
 * pass through processarFalha, which can reschedule corecomm.callService after a delay for
 * connection-level causes instead of reporting them. The handler clears corecomm.running and hides
 * progress on the paths that end a request.
 */
package br.com.zalmetro.passenger.drivermachine.servico.core;

import android.os.Handler;
import android.os.Looper;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.ErrorUnauthorized;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.ConfiguracaoCadastroService;
import br.com.zalmetro.passenger.drivermachine.servico.DetalhesCorridaClienteService;
import br.com.zalmetro.passenger.drivermachine.servico.LoginPassageiroService;
import br.com.zalmetro.passenger.drivermachine.servico.ObterCorridaAtivaClienteService;
import br.com.zalmetro.passenger.drivermachine.servico.ObterExtratoCreditosService;
import br.com.zalmetro.passenger.drivermachine.servico.TaxiProximoService;
import br.com.zalmetro.passenger.drivermachine.util.AnalyticsUtil;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.EnvironmentUtil;
import br.com.zalmetro.passenger.drivermachine.util.LogCorrida;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.buildtools.reloc.org.apache.http.client.HttpResponseException;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.NoHttpResponseException;

/**
 * CoreCommJ LoopJ handler de resposta.
 * <p/>
 * Esta classe e reponsavel por redirecionar as requisicoes assincronas de
 * coreComm para a implementacao correta dentro do coreComm.
 * <p/>
 *
 */
public class BaseAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

    /**
     * Compared with the code inside the parsed ErrorUnauthorized body, not with the HTTP status of
     * the response.
     */
    private static final int ERROR_CODE_UNAUTHORIZED = 401;
    /**
     * Matched case-insensitively against the failure's simple class name, so any class with this
     * name matches, whatever its package.
     */
    private static final String HTTP_RESPONSE_EXCEPTION = "HttpResponseException";
    private static final int RETRY_SLEEP_TIME_MILLIS = 2000;

    // Campo que recebera as implementacoes de CoreCommJ.
    protected CoreCommJ corecomm;
    /**
     * Retry limit, read once from corecomm.getMaxRetries() when the handler is built.
     */
    private final int retries;
    /**
     * Retries already scheduled by this instance; the class increments it and never resets it.
     */
    private int retryCounter = 0;
    /**
     * When true, connection failures are retried even if corecomm.getProtocol is false.
     */
    private boolean forceRetry = false;

    /**
     * corecomm must be non-null, because getMaxRetries is called on it here.
     */
    public BaseAsyncHttpResponseHandler(CoreCommJ corecomm) {
        this.corecomm = corecomm;
        this.retries = corecomm.getMaxRetries();
    }

    @Override
    public void onStart() {
        corecomm.progress();
    }

    public int getRetryCounter() {
        return retryCounter;
    }

    @Override
    public void onSuccess(int code, String result) {
        try {
            Util.log("CORECOMM SUCCESS --- " + corecomm.getClass().getCanonicalName() + "\n" + new String(result) + "\n");
        } catch (Exception ignored) {
        }

        // A null throwable means only errors found in the body can reach the callback.
        decodeResult(result, null);
        corecomm.running = false;
    }

    /**
     * Decodifica o resultado e repassa erro e objeto ao callback do servico.
     *
     * @param result Resultado que deve ser decodificado.
     * @param tr Falha da requisicao, ou null em caso de sucesso.
     */
    @SuppressWarnings("unchecked")
    private void decodeResult(String result, Throwable tr) {

        // The body is logged before any check, so it is logged even when it is null or empty.
        CrashUtil.log(corecomm.getClass().getSimpleName() + " - BODY: " + result);

        Serializable objeto = null;
        String error = null;
        String errorVersao = null;

        // An empty body skips parsing, leaving objeto, error and errorVersao null.
        if (!Util.ehVazio(result)) {
            try {
                objeto = corecomm.prepareToReceive(result);
                error = corecomm.verificarErros(objeto);

                if (!Util.ehVazio(error)) {
                    // SE HOUVER UM PADRAO ERRO|PARAMETRO
                    int separatorPos = error.indexOf(CoreCommJ.SEPARATOR_STRING);
                    // Only a separator after index 0 splits the text. For "versao" +
                    // SEPARATOR_STRING + "msg", errorVersao becomes "versao" and error becomes
                    // "msg". A separator at index 0 leaves error whole and errorVersao null.
                    if (separatorPos > 0) {
                        errorVersao = error.substring(0, separatorPos);
                        error = error.substring(separatorPos + CoreCommJ.SEPARATOR_STRING.length(), error.length());
                    }
                }

            } catch (JsonSyntaxException ex) {
                // Parse errors are reported only on the failure path; on success they are
                // swallowed and the callback still runs. objeto keeps whatever was assigned before
                // the throw.
                if (tr != null) {
                    CrashUtil.logException(ex);
                }
            } catch (Exception e) {
                if (corecomm != null) {
                    Util.log("SERVICE: " + CoreCommJ.URL + corecomm.url_service);
                }
                Util.log("ERROR RESPONSE: " + result);

                if (tr != null) {
                    CrashUtil.logException(e);
                }
            }

            // For these two ride services the raw body is also stored in LogCorrida.
            if (corecomm instanceof ObterCorridaAtivaClienteService) {
                LogCorrida.getInstance().registrarMensagem(corecomm.ctx, corecomm.getClass().getSimpleName() + ": " + result);
            } else if (corecomm instanceof DetalhesCorridaClienteService) {
                LogCorrida.getInstance().registrarMensagem(corecomm.ctx, corecomm.getClass().getSimpleName() + ": " + result);
            }
        }

        boolean onFailureErrorGenerico = false;
        String errorOnFailure = null;
        if (tr != null) {

            // The throwable decides the error text only when the body produced none.
            if (Util.ehVazio(error)) {

                String simpleName = tr.getClass().getSimpleName();
                if (HTTP_RESPONSE_EXCEPTION.equalsIgnoreCase(simpleName)) {
                    try {
                        // A null result or a body without an error object throws
                        // NullPointerException, which is ignored like a JSON error. A code of 401
                        // enables the session token and logs the user out if logged in.
                        ErrorUnauthorized respErro = (new Gson()).fromJson(result, ErrorUnauthorized.class);
                        int errorCode = respErro.getError().getCode();
                        if (errorCode == ERROR_CODE_UNAUTHORIZED) {
                            ClienteSetupObj setup = ClienteSetupObj.carregar(corecomm.ctx);
                            setup.setEnableSessionToken(true);
                            setup.salvar(corecomm.ctx);
                            if (setup.isLogado()) {
                                ClienteSetupObj.doLogout(corecomm.ctx);
                                CrashUtil.logException(new Exception("SegurancaLogin: UnauthorizedException"));
                            }
                        }
                    } catch (JsonSyntaxException ex) {
                    } catch (NullPointerException ex) {
                    }
                }

                if (tr instanceof HttpResponseException) {
                    HttpResponseException ex = (HttpResponseException) tr;
                    int statusCode = ex.getStatusCode();
                    // Error text is the cause plus the status, e.g. "... (500)". Status 500 also
                    // sets a fixed user message; 429 is reported to the crash log.
                    error = ex.getCause() + " (" + statusCode + ")";
                    if (statusCode == 500) {
                        errorOnFailure = corecomm.ctx.getString(R.string.internet_error_500);
                        onFailureErrorGenerico = true;
                    } else if (statusCode == 429) {
                        CrashUtil.logException(tr);
                    }
                } else if (tr instanceof UnknownHostException) {
                    // Which text is used for an unknown host depends on the service type.
                    if (corecomm instanceof LoginPassageiroService) {
                        error = corecomm.ctx.getString(R.string.mensagem_erros_conexao);
                    } else if (corecomm instanceof ObterExtratoCreditosService || corecomm instanceof ConfiguracaoCadastroService) {
                        error = corecomm.ctx.getString(R.string.internetNOK);
                    } else {
                        error = tr.getLocalizedMessage();
                    }
                } else {
                    error = tr.getLocalizedMessage();
                }

                // Set on every branch here, so any failure without a body error is shown as a
                // generic message later.
                onFailureErrorGenerico = true;
            }

            // Every failure is reported, even when the body supplied its own error.
            CrashUtil.logException(tr);

            // Firebase Analytics
            try {
                // Throwable is caught so that an analytics problem cannot stop the callback from
                // running.
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(corecomm.ctx);
                AnalyticsUtil.logFAEvent(firebaseAnalytics,
                        "Network_Exceptions",
                        corecomm.url_service,
                        tr.getLocalizedMessage(),
                        1);
            } catch (Throwable ignored) {
            }
        }

        // The literal text "null" is treated the same as no error.
        if ("null".equalsIgnoreCase(error)) {
            error = null;
        }

        // APENAS EXIBIR MENSAGEM DE ERRO NA OPERACAO "VERSAO"
        if ("versao".equalsIgnoreCase(errorVersao)) {
            try {
                // A "versao" error opens the update dialog and is cleared, so the callback gets
                // null. If the dialog throws, the error text is kept.
                Util.atualizacaoDialog(corecomm.ctx, error, null);
                error = null;
            } catch (Exception ex) {
                CrashUtil.logException(ex);
            }
        }

        try {
            if (corecomm.callback != null) {
                if (corecomm.callback instanceof ICallback) {
                    // For ICallback, when the service allows messages and the error is not
                    // "versao", the handler shows the message itself and then passes a null error
                    // on.
                    if (corecomm.canShowErrorMessage() && (errorVersao == null || !"versao".equalsIgnoreCase(errorVersao))) {
                        if (onFailureErrorGenerico) {
                            boolean permiteAlterarAmbiente = false;
                            // A null errorOnFailure means the status was not 500. The default text
                            // is then internetNOK, and the raw error is appended only if switching
                            // environments is allowed. Example: an unknown host on another service
                            // shows internetNOK, then "\n\n", then the exception message.
                            if (errorOnFailure == null) {
                                errorOnFailure = corecomm.ctx.getResources().getString(R.string.internetNOK);
                                permiteAlterarAmbiente = EnvironmentUtil.permiteAlterarAmbiente(corecomm.ctx);
                            }
                            // TaxiProximoService gets no dialog, but the error is still logged and
                            // then cleared.
                            if (!(corecomm instanceof TaxiProximoService)) {
                                String errorSupport = null;
                                if (!Util.ehVazio(error) && permiteAlterarAmbiente) {
                                    errorSupport = "\n\n" + error;
                                }
                                Util.showMessageAviso(corecomm.ctx, errorOnFailure + (Util.ehVazio(errorSupport) ? "" : errorSupport));
                            }
                            if (!Util.ehVazio(error)){
                                CrashUtil.log(error);
                            }
                        } else if (!Util.ehVazio(error)) {
                            Util.showMessageAviso(corecomm.ctx, error);
                        }
                        // Cleared so the ICallback does not show the same message a second time.
                        error = null;
                    }
                    ((ICallback) corecomm.callback).callback(error, objeto);
                } else if (corecomm.callback instanceof ICallback2) {
                    ((ICallback2) corecomm.callback).callback(error, objeto, onFailureErrorGenerico);
                } else {
                    // ICallback2 receives the generic flag and shows nothing here; a plain
                    // callback gets the error unchanged.
                    corecomm.callback.callback(error, objeto);
                }
            }
        } catch (Exception e) {
            // Exceptions thrown by callbacks are logged and swallowed, so running is still cleared
            // afterwards.
            Util.log("----------ERRO PROCESSAMENTO DECODERESULT------------");
            if (corecomm != null) {
                Util.log("SERVICE: " + CoreCommJ.URL + corecomm.url_service);
            }
            Util.log("ERROR RESPONSE: " + result);
            CrashUtil.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    @Deprecated
    public void onFailure(Throwable arg0) {
        // The deprecated overload has no body and forwards null.
        onFailure(arg0, null);
    }

    @Override
    public void onFailure(Throwable arg0, String arg1) {
        processarFalha(arg0, arg1);
    }

    /**
     * Decides between handing off, retrying, or final reporting. Only failures whose cause is a
     * connection-level exception qualify for the first two.
     */
    public void processarFalha(Throwable tr, String result) {
        if (isRetryException(tr)) {
            // ICallbackIncompletePost takes priority over retrying. Progress and running are
            // cleared here because decodeResult is not called on this path.
            if (corecomm.callback != null && corecomm.callback instanceof ICallbackIncompletePost) {
                try {
                    Util.log("Servi\u00e7o: " + corecomm.getClass().getName());
                    Util.log("------ INCOMPLETE POST CONNECTION ERROR -------");
                } catch (Exception ex) {
                    if (corecomm != null) {
                        Util.log("SERVICE: " + CoreCommJ.URL + corecomm.url_service);
                    }
                    Util.log("ERROR RESPONSE: " + result);
                    CrashUtil.logException(ex);
                }

                corecomm.hideProgress();
                corecomm.running = false;
                ((ICallbackIncompletePost) corecomm.callback).onIncompletePost(tr);
                return;
            }

            if (corecomm.getProtocol || forceRetry) {
                // With retries = 3, failures seen at counter 0, 1 and 2 schedule new attempts. The
                // fourth failure falls through to decodeResult, so there are four attempts in
                // total.
                if (retryCounter < retries) {
                    try {
                        Util.log("Servi\u00e7o: " + corecomm.getClass().getName());
                        // isRetryException guarantees a non-null cause; the try only protects the
                        // logging.
                        Util.log("\n------ CONNECTION ERROR (" + (retryCounter + 1) + "/" + retries + "), TRYING AGAIN ------- " + tr.getCause().getClass().getName());
                    } catch (Exception ignored) {
                    }
                    retryCounter++;
                    // Reruns the service on the main thread after 2000 ms. The return skips
                    // decodeResult, so the callback is not called for this failure.
                    new Handler(Looper.getMainLooper()).postDelayed(corecomm::callService, RETRY_SLEEP_TIME_MILLIS);
                    return;
                } else {
                    try {
                        Util.log("Servi\u00e7o: " + corecomm.getClass().getName());
                        Util.log("\n------ CONNECTION ERROR, NO MORE TRIES AVAILABLE -------" + tr.getCause().getClass().getName());
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        try {
            // new String(result) throws on a null body; the exception is swallowed, so only the
            // log line is lost.
            Util.log("CORECOMMJ ONFAILURE --- " + corecomm.getClass().getCanonicalName() + "\n" + new String(result) + "\n");
        } catch (Exception ignored) {
        }

        try {
            Util.log("CORECOMMJ ONFAILURE --- " + corecomm.getClass().getCanonicalName() + "\n" + tr.getLocalizedMessage() + "\n");
        } catch (Exception ignored) {
        }

        // The final failure reaches the callback through the same decoding as a success, with tr
        // set.
        decodeResult(result, tr);
        corecomm.running = false;
    }

    private boolean isRetryException(Throwable tr) {
        // Only the cause is checked, so a failure that is itself an UnknownHostException with no
        // cause is not retried.
        if (tr != null && tr.getCause() != null
                && (tr.getCause() instanceof NoHttpResponseException || tr.getCause() instanceof UnknownHostException || tr.getCause() instanceof SocketException)) {
            return true;
        }
        return false;
    }

    @Override
    public void onFinish() {
        try {
            Util.log("CORECOMM FINISH --- " + corecomm.getClass().getCanonicalName() + "\n");
        } catch (Exception ignored) {
        }
        // Progress is hidden and running cleared again here, whichever path came before.
        corecomm.hideProgress();
        corecomm.running = false;
    }

    public void setForceRetry(boolean forceRetry) {
        // Has effect only if set before a failure reaches processarFalha.
        this.forceRetry = forceRetry;
    }

}
