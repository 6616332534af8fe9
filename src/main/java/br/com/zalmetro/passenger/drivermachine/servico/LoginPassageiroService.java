/*
 * Logs the passenger in by posting credentials and device data, without a session token and with a
 * progress indicator. enviar first adds the device model, app version, OS version and carrier name
 * to the LoginObj. If user_id is empty, it defers the request: it refreshes the push token,
 * registers a single-use receiver that sends once a new FCM token arrives, and arms a timeout that
 * gives up and warns the user. Otherwise it sends at once. prepareToReceive parses the reply with
 * Gson.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.TxmFirebaseMessagingService;
import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.MessageController;
import br.com.zalmetro.passenger.drivermachine.obj.json.LoginObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.BaseCallback;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LoginPassageiroService extends CoreCommJ {

    private static final String URL_LOGIN = "passageiro/login20";
    private static final String USER_ID = "user_id";
    private static final String TIPO_LOGIN = "tipo_login";
    private static final String LOGIN = "login";
    private static final String SENHA = "senha";
    private static final String FBACCESSTOKEN = "fb_access_token";
    private static final String SMS_CODE = "sms_code";
    private static final String TXM_SMS_TOKEN = "txm_sms_token";
    private static final String MODELO = "modelo";
    private static final String VERSAO = "versao";
    private static final String VERSAO_SO = "versao_so";
    private static final String OPERADORA = "operadora";
    /**
     * How long to wait for a fresh push token before abandoning the deferred login: 10000 ms, that
     * is 10 seconds.
     */
    private static final int NEW_TOKEN_TIMEOUT = 10000;


    private LoginObj objeto;

    public LoginPassageiroService(Context ctx, BaseCallback callback) {
        super(ctx, callback, URL_LOGIN, false);
        // Turns off the base class's session-token flag for this request.
        super.setSendSessionToken(false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String response) {
        objeto = new Gson().fromJson(response, LoginObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<>();
        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, TIPO_LOGIN, objeto.getTipoLogin());
        // When tipo_login is "T", the login value is passed through
        // Util.obterTelefoneFormatadoComZero before sending. Any other type, including null, sends
        // it unchanged.
        addParam(params, LOGIN, "T".equals(objeto.getTipoLogin()) ? Util.obterTelefoneFormatadoComZero(objeto.getLogin()) : objeto.getLogin());
        addParam(params, SENHA, objeto.getSenha());
        addParam(params, FBACCESSTOKEN, objeto.getFbAccessToken());
        addParam(params, SMS_CODE, objeto.getSmsCode());
        addParam(params, TXM_SMS_TOKEN, objeto.getTxmSmsToken());
        addParam(params, MODELO, objeto.getModelo());
        addParam(params, VERSAO, objeto.getVersao());
        addParam(params, VERSAO_SO, objeto.getVersao_so());
        addParam(params, OPERADORA, objeto.getOperadora());
        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        objeto = (LoginObj) obj;
        objeto.setModelo(ManagerUtil.getDeviceName());
        objeto.setVersao(ManagerUtil.getAppVersion(ctx));
        objeto.setVersao_so(ManagerUtil.getSOVersion());
        TelephonyManager telephonyManager = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE));
        // If getSystemService returns null, a fixed text replaces the carrier name, so this line
        // never sets operadora to null.
        String operadora = telephonyManager != null ? telephonyManager.getNetworkOperatorName() : "Erro ao obter operadora";
        objeto.setOperadora(operadora);

        // On the empty user_id path, nothing is sent now. The method still returns true right
        // away, and the real send happens later from the token receiver.
        if (Util.ehVazio(objeto.getUser_id())) {
            // Shows the progress indicator by hand, because the wait for the token happens before
            // the base class's own send. The timeout hides it again.
            progress();
            CrashUtil.logException(new Throwable("Parâmetro user_id vazio."));
            ManagerUtil.refreshPushToken(ctx);

            Runnable r;
            // Handler() binds to the calling thread's Looper. enviar must therefore run on a
            // thread that has one, such as the main thread, or the constructor throws.
            final Handler h = new Handler();
            // Keeping the runnable in r lets the token receiver cancel this exact timeout through
            // removeCallbacks.
            h.postDelayed(r = new Runnable() {
                @Override
                public void run() {
                    CrashUtil.logException(new Throwable("Timeout ao aguardar chegada do novo token."));
                    hideProgress();
                    // Clearing the receiver stops a late token from starting the login after the
                    // user was already told the device is offline.
                    MessageController.getInstance(ctx).setSingleUseNewTokenReceiver(null);
                    Util.showMessageAviso(ctx, R.string.deviceNotOnline);
                }
            }, NEW_TOKEN_TIMEOUT);

            MessageController.getInstance(ctx).setSingleUseNewTokenReceiver(new IMessageReceiver() {
                @Override
                public boolean notificationCallback(Object obj) {
                    if (obj instanceof TxmFirebaseMessagingService.FcmToken) {
                        String token = ((TxmFirebaseMessagingService.FcmToken)obj).getToken();

                        if (Util.ehVazio(token))
                            CrashUtil.logException(new Throwable("Novo token obtido também é vazio."));
                        else
                            CrashUtil.log("Novo token obtido.");

                        // The token is used even when it is empty, so the login is sent either
                        // way.
                        objeto.setUser_id(token);
                        h.removeCallbacks(r);
                        // Calls the base class's enviar directly and skips this override. This
                        // keeps the device data from being refilled and keeps the empty user_id
                        // check from deferring again.
                        LoginPassageiroService.super.enviar();
                        return true;
                    }
                    // Any other notification is reported as not handled.
                    return false;
                }
            });
            return true;
        }
        return super.enviar();
    }
}
