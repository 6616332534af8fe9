/*
 * Base for request classes that send form-style calls to the backend through one shared
 * AsyncHttpClient. A subclass supplies its parameters in prepareToSend; enviar() calls startComm,
 * which marks the instance running and creates the response handler. If isSessionTokenExpirado
 * reports an expired token, the session token is renewed first; then callService adds the version
 * parameters and calls doGet or doPost. Both attach the same app headers and pass the request to
 * the client with responseHandler, which is built with this instance. The base URL, client,
 * progress dialog and retry limit are static, so every instance shares them.
 */
package br.com.zalmetro.passenger.drivermachine.servico.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.LoginFacade;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.params.BasicHttpParams;

public abstract class CoreCommJ {
    public final static String VERSAO = "versao";
    private final static String VERSAO_SO = "versao_so";
    //Inicio configurações padrão da comunicação http
    private static final int TIMEOUT = 30000;
    /**
     * Joins the field name and the message of the first validation error in verificarErros; it is
     * public and not final, so it can be changed for all instances.
     */
    public static String SEPARATOR_STRING = " - ";
    //Fim configurações padrão da comunicação http

    public static void limparUrl() {
        // Clearing the shared base URL makes the next constructor reload it from Util.getURL.
        URL = "";
    }

    /**
     * Shared base URL, filled by the constructor only when empty; tratarUrl copies it into
     * instanceUrl.
     */
    protected static String URL = "";
    /**
     * Static, so it is shared: every constructor resets it from Util.getMaxCommRetries, and
     * setNoRetries sets it to zero for all instances until the next construction.
     */
    private static int maxRetries = 3;
    /**
     * Lock shared by progress and hideProgress, so the static dialog is closed and replaced as one
     * step.
     */
    private static Object syncObj = new Object();
    /**
     * Created once, by the first constructor, with a 30000 ms timeout, and reused by every later
     * request.
     */
    protected static AsyncHttpClient client;
    /**
     * Static, so at most one progress dialog is tracked across all instances.
     */
    protected static ProgressDialog pd;
    protected final Context ctx;
    protected final BaseCallback callback;
    /**
     * True makes callService use doGet; false makes it use doPost.
     */
    protected boolean getProtocol;
    /**
     * Replaced on every startComm; getRetryCounter casts it to BaseAsyncHttpResponseHandler, so an
     * override of getAsyncHttpResponseHandler has to return that type.
     */
    protected AsyncHttpResponseHandler responseHandler = null;
    private boolean show_progress;
    private boolean show_error = true;
    private boolean sendSessionToken = true;
    private String temporaryAccessToken;
    private ClienteSetupObj cliObj;

    public boolean isRunning() {
        return running;
    }

    /**
     * Set to true by startComm; while it is true, enviar does not start a second request.
     */
    protected boolean running = false;
    private boolean forceRetry = false;

    public boolean canShowMessage() {
        return show_progress;
    }

    /**
     * Stays empty until tratarUrl fills it from URL, so a subclass that sets it beforehand sends
     * to that host instead.
     */
    protected String instanceUrl = "";
    protected String url_service = null;
    protected Map<String, Object> parametrosEntrada;

    public abstract boolean enviar(DefaultObj objEntrada);

    public void setShowProgress(boolean show_progress) {
        this.show_progress = show_progress;
    }

    public boolean canShowErrorMessage() {
        return show_error;
    }

    public void setShowError(boolean show_error) {
        this.show_error = show_error;
    }

    protected void setSendSessionToken(boolean sendSessionToken) {
        this.sendSessionToken = sendSessionToken;
    }

    public void setTemporaryAccessToken(String temporaryAccessToken) {
        this.temporaryAccessToken = temporaryAccessToken;
    }

    public void setNoRetries() {
        CoreCommJ.maxRetries = 0;
    }

    public int getMaxRetries() {
        return CoreCommJ.maxRetries;
    }

    /**
     * Returns 0 before the first startComm, which makes progress show the first-attempt message.
     */
    protected int getRetryCounter() {
        if (responseHandler != null) {
            return ((BaseAsyncHttpResponseHandler)responseHandler).getRetryCounter();
        }else {
            return 0;
        }
    }

    public CoreCommJ(Context ctx, BaseCallback callback) {
        this.ctx = ctx;
        // Client setup is loaded once per instance, so doPost and doGet send the session token it
        // held at construction.
        cliObj = ClienteSetupObj.carregar(ctx);
        BugFixerSSLPriorAndroid6.doFix(ctx);
        if (Util.ehVazio(URL)) {
            URL = Util.getURL(ctx);
        }
        this.callback = callback;
        url_service = "";
        getProtocol = true;
        // This runs on each construction, which undoes an earlier setNoRetries for every instance.
        maxRetries = Util.getMaxCommRetries(ctx);
        if (client == null) {
            client = new AsyncHttpClient();
            client.setTimeout(TIMEOUT);
        }
        running = false;
    }

    protected abstract Map<String, Object> prepareToSend();

    protected abstract Serializable prepareToReceive(String jsonData);

    public CoreCommJ(Context ctx, BaseCallback callback, String url_service, boolean getProtocol) {
        this(ctx, callback);
        this.url_service = url_service;
        this.getProtocol = getProtocol;
    }

    /**
     * Returns true on every path: when the request starts, when it is already running, and when
     * startComm throws, in which case the exception is only logged.
     */
    protected boolean enviar() {
        try {
            if (!running) {
                this.startComm();
            } else {
                Util.log(this.getClass().getCanonicalName() + "\n------" +
                        "-- SERVIÇO JÁ RODANDO, NÃO SERÁ ACIONADO NOVAMENTE  --------");
                return true;
            }
        } catch (Exception ex) {
            CrashUtil.logException(ex);
        }
        return true;
    }

    /**
     * With show_progress on, this closes any dialog first and then chooses the text. After a retry
     * it is the custom message plus the internetRuim line, or internetRuim alone. On the first
     * attempt it is the custom message, or mensagemAguarde when there is none. Example:
     * getProgressMessage returns "Enviando" and the retry counter is 1, giving "Enviando\n"
     * followed by the internetRuim text.
     */
    protected void progress() {
        if (show_progress) {
            synchronized (syncObj) {
                hideProgress();
                String msg;
                if (getRetryCounter() > 0) {
                    if(getProgressMessage() != null){
                        msg = getProgressMessage() + "\n" + ctx.getResources().getString(R.string.internetRuim);
                    }else {
                        msg = ctx.getResources().getString(R.string.internetRuim);
                    }
                } else {
                    if (getProgressMessage() == null) {
                        msg = ctx.getResources().getString(R.string.mensagemAguarde);
                    } else {
                        msg = getProgressMessage();
                    }
                }

                // ctx is cast to Activity, so an instance that shows progress needs an Activity
                // context; if showing the dialog throws, the exception is swallowed.
                if (!((Activity) ctx).isFinishing()) {
                    try {
                        pd = Util.getProgressDialog(ctx);
                        pd.setMessage(msg);
                        pd.setIndeterminate(true);
                        pd.setCancelable(false);
                        pd.show();
                    } catch (Throwable t) {
                    }
                }
            }
        }
    }

    protected String getProgressMessage() {
        return null;
    }

    public void hideProgress() {
        // With show_progress off this does nothing, even while the shared dialog from another
        // instance is open.
        if (show_progress) {
            synchronized (syncObj) {
                if (pd != null) {
                    try {
                        pd.dismiss();
                    } catch (Exception e) {
                    }
                    pd = null;
                }
            }
        }
    }

    /**
     * Método que verifica se existe um objeto de mensagem de erro vindo do json e caso exista o retorna junto com o resource padrão
     */
    protected String verificarErros(Serializable obj) {
        // Returns null only for a DefaultObj whose validation errors and erros are both null.
        // Otherwise the first validation error gives "field - message" and the first erro is
        // returned as it is. Empty arrays, a null obj and a non-DefaultObj all give the
        // internetNOK text.
        String erro = null;
        if (obj != null && obj instanceof DefaultObj) {
            DefaultObj defaultObj = (DefaultObj) obj;
            if (defaultObj.getValidationErrors() != null || defaultObj.getErros() != null) {
                if (defaultObj.getValidationErrors() != null && defaultObj.getValidationErrors().length > 0) {
                    erro = defaultObj.getValidationErrors()[0].getField() + SEPARATOR_STRING + defaultObj.getValidationErrors()[0].getMessage();
                } else if (defaultObj.getErros() != null && defaultObj.getErros().length > 0) {
                    erro = ((DefaultObj) obj).getErros()[0];
                } else {
                    erro = ctx.getResources().getString(R.string.internetNOK);
                }
            }
        } else {
            erro = ctx.getResources().getString(R.string.internetNOK);
        }
        return erro;
    }

    protected void setGetProtocol(boolean getProtocol) {
        this.getProtocol = getProtocol;
    }

    protected void addParam(Map<String, Object> params, String chave, Object valor) {
        // Strings are added only when Util.ehVazio says they are not empty, and other values only
        // when they are non-null: addParam(p, "x", "") adds nothing, while addParam(p, "n", 0)
        // adds 0.
        if ((valor instanceof String) ? !Util.ehVazio((String) valor) : valor != null) {
            params.put(chave, valor);
        }
    }

    protected AsyncHttpResponseHandler getAsyncHttpResponseHandler() {
        BaseAsyncHttpResponseHandler baseHandler = new BaseAsyncHttpResponseHandler(this);
        // forceRetry is copied into the handler when the handler is built, so setForceRetry has to
        // be called before enviar to take effect.
        baseHandler.setForceRetry(forceRetry);
        return baseHandler;
    }

    protected void startComm() {
        this.running = true;
        // The handler is created before the token check, so it exists by the time callService runs
        // from either branch.
        this.responseHandler = getAsyncHttpResponseHandler();

        if (isSessionTokenExpirado()) {
            LoginFacade.getInstance(ctx).renovarSessionToken(new ICallback2() {
                @Override
                public void callback(String msg, Serializable resultado, boolean sucesso) {
                    // The renewal result is ignored: callService runs whether or not the renewal
                    // succeeded.
                    callService();
                }
            });
        } else {
            callService();
        }
    }

    protected void callService() {
        parametrosEntrada = prepareToSend();
        if (parametrosEntrada == null)
            parametrosEntrada = new HashMap<>();
        // Removes one dot-letters-dot segment, e.g. "2.3.beta.4" becomes "2.3.4"; the App-Version
        // header still sends the unmodified version.
        String appVersion = ManagerUtil.getAppVersion(ctx).replaceAll("\\.([a-zA-Z])+\\.", ".");

        this.addParam(parametrosEntrada, VERSAO, appVersion);
        String SOVersion = ManagerUtil.getSOVersion();
        this.addParam(parametrosEntrada, VERSAO_SO, SOVersion);

        if (getProtocol) {
            doGet();
        } else {
            doPost();
        }
    }

    protected void doPost() {
        tratarUrl();
        HttpPost httppost = new HttpPost(instanceUrl + url_service);
        httppost.addHeader("Accept-Language", "pt-BR,pt;q=0.8,en-US;q=0.6,en;q=0.4");
        httppost.addHeader("App-Key", Util.getAppKey(ctx));
        httppost.addHeader("App-Version", ManagerUtil.getAppVersion(ctx));
        httppost.addHeader("App-Type", "P");
        httppost.addHeader("App-Flags", "D");
        httppost.addHeader("App-Sec", "S");

        // The session token header is sent only when enabled for this instance; the temporary
        // token only when it is not empty.
        if (sendSessionToken) {
            httppost.addHeader("X-Session-Token", cliObj.getSessionToken());
        }
        if (!Util.ehVazio(temporaryAccessToken)) {
            httppost.addHeader("temporary-access-token", temporaryAccessToken);
        }

        BasicHttpParams params = setHTTPParameters();
        httppost.setParams(params);

        buildAndSendHttpPost(httppost);
    }

    /**
     * Every GET also carries t (the current time in milliseconds) and rc (the retry count).
     * toString is called on each value, so the map must not hold null values; each value is then
     * URL-encoded as UTF-8, e.g. "a b" becomes "a+b".
     */
    protected RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        params.put("t", String.valueOf(System.currentTimeMillis()));
        params.put("rc", String.valueOf(getRetryCounter()));
        if (parametrosEntrada != null) {
            Iterator<String> it = parametrosEntrada.keySet().iterator();
            while (it.hasNext()) {
                String chave = it.next();
                try {
                    byte[] utf8Bytes = parametrosEntrada.get(chave).toString().getBytes("UTF-8");
                    String valor = new String(utf8Bytes);
                    valor = URLEncoder.encode(valor, "UTF-8");
                    params.put(chave, valor);
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
        return params;
    }

    protected void doGet() {
        tratarUrl();

        RequestParams requestParams = this.getRequestParams();
        BasicHttpParams httpParams = setHTTPParameters();

        // The HttpGet only collects headers: client.get receives its getAllHeaders, and the URL is
        // instanceUrl + url_service with requestParams as the query.
        HttpGet httpGet = new HttpGet();
        httpGet.addHeader("Accept-Language", "pt-BR,pt;q=0.8,en-US;q=0.6,en;q=0.4");
        httpGet.addHeader("App-Key", Util.getAppKey(ctx));
        httpGet.addHeader("App-Version", ManagerUtil.getAppVersion(ctx));
        httpGet.addHeader("App-Type", "P");
        httpGet.addHeader("App-Flags", "D");
        httpGet.addHeader("App-Sec", "S");

        if (sendSessionToken) {
            httpGet.addHeader("X-Session-Token", cliObj.getSessionToken());
        }
        if (!Util.ehVazio(temporaryAccessToken)) {
            httpGet.addHeader("temporary-access-token", temporaryAccessToken);
        }

        httpGet.setParams(httpParams);

        Util.log("GET --- " + this.getClass().getSimpleName());
        // Passwords are masked in this log line by imprimirParametrosEntrada.
        CrashUtil.log(instanceUrl + url_service + " - {" + imprimirParametrosEntrada() + "}");
        client.get(ctx, instanceUrl + url_service, httpGet.getAllHeaders(), requestParams, responseHandler);
    }

    /**
     * Hook that returns empty parameters; a subclass can override it.
     */
    protected BasicHttpParams setHTTPParameters() {
        return new BasicHttpParams();
    }

    public void setForceRetry(boolean forceRetry) {
        this.forceRetry = forceRetry;
    }

    protected void tratarUrl() {
        // A value already in instanceUrl wins, so changing URL after the first request does not
        // affect this instance.
        if (Util.ehVazio(instanceUrl)) {
            instanceUrl = URL;
        }
    }

    /**
     * Sends the parameters as a browser-compatible UTF-8 multipart body. The key foto_passageiro
     * must hold a byte[] and is sent as a file part named imagem.jpg; every other value is sent as
     * the UTF-8 bytes of its toString.
     */
    protected void buildAndSendHttpPost(HttpPost httppost) {
        MultipartEntityBuilder mlp = MultipartEntityBuilder.create();
        mlp.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        mlp.setCharset(Charset.forName("UTF-8"));
        for (String chave : parametrosEntrada.keySet()) {
            if (chave.equals("foto_passageiro")) {
                mlp.addPart(chave, new ByteArrayBody((byte[]) parametrosEntrada.get(chave), "imagem.jpg"));
            } else {
                try {
                    mlp.addBinaryBody(chave, parametrosEntrada.get(chave).toString().getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    System.out.println(e);
                }
            }
        }

        Util.log("POST --- " + this.getClass().getSimpleName());
        CrashUtil.log(instanceUrl + url_service + " - {" + imprimirParametrosEntrada() + "}");
        client.post(ctx, instanceUrl + url_service, httppost.getAllHeaders(), mlp.build(), null, responseHandler);
    }

    /**
     * Verifica se o Token de sessão está expirado
     */
    private boolean isSessionTokenExpirado() {
        // The check runs only when the client setup enables session tokens and this request sends
        // one. A missing expiry counts as expired and is logged.
        boolean sessaoExpirada = false;

        if (cliObj.getEnableSessionToken() && sendSessionToken) {
            if (Util.ehVazio(cliObj.getSessionTokenExpiresAt())) {
                final String mensagem = "SegurancaLogin: Data de expiracão do token está nula";
                CrashUtil.logException(new Exception(mensagem));

                sessaoExpirada = true;

            } else {
                // Obter data atual
                Date dataAtual = Util.getDateFromString(Util.getCurrentTimeISO(), "yyyy-MM-dd");

                // Obter data de expiração
                Date dataExpiracao = Util.getDateFromString(cliObj.getSessionTokenExpiresAt(), "yyyy-MM-dd");

                // Both dates are parsed at day precision, so a token whose expiry day is today
                // counts as expired even if its time of day is still ahead.
                if (dataAtual.equals(dataExpiracao) || dataAtual.after(dataExpiracao)) {
                    sessaoExpirada = true;
                }

                if (sessaoExpirada) {
                    // Registra no log de falhas que o token foi considerado expirado
                    String mensagem = "SegurancaLogin: Token considerado expirado";
                    CrashUtil.log("Data atual: " + dataAtual + " - Data de expiração: " + dataExpiracao);
                    CrashUtil.logException(new Exception(mensagem));
                }
            }
        }

        return sessaoExpirada;
    }

    /**
     * Monta a lista dos parâmetros de entrada para o log
     */
    private String imprimirParametrosEntrada() {
        // Builds "key=value" pairs joined by ", ", e.g. "senha=******, login=x". The order follows
        // the map's key iteration, null values print as "null", and non-empty password fields are
        // masked.
        StringBuilder log = new StringBuilder();

        for (String chave : parametrosEntrada.keySet()) {
            if (log.length() > 0) {
                log.append(", ");
            }
            log.append(chave).append("=");

            //Valores nulos são impressos como "null"
            Object valorObj = parametrosEntrada.get(chave);
            String valor = "null";
            if (valorObj != null) {
                valor = valorObj.toString();
            }

            //Não imprime a senha do usuário
            if (("senha".equals(chave)) ||
                    ("senha_atual".equals(chave)) ||
                    ("senha_nova".equals(chave))) {
                if (!Util.ehVazio(valor)) {
                    valor = "******";
                }
            }

            log.append(valor);
        }
        return log.toString();
    }
}
