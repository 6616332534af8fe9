/*
 * Sends passenger registration data: an op value, the client object as JSON text, the SMS and
 * access tokens, the terms flag, the bandeira id and the app version. No session token is sent, a
 * progress indicator is shown and the error display flag is off. enviar stamps the running app
 * version onto the request before sending, and prepareToSend adds the terms and privacy ids only
 * when they are present. The reply is parsed into a TratarPassageiroObj that replaces the stored
 * request.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.TratarPassageiroObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TratarPassageiroService extends CoreCommJ {

    private static final String URL_TRATAR_PASSAGEIRO ="passageiro/cadastro";
    private static final String USER_ID ="user_id";
    private static final String OP = "op";
    private static final String CLIENTE ="cliente";
    private static final String FBACCESSTOKEN = "fb_access_token";
    private static final String TXMSMSTOKEN = "txm_sms_token";
    private static final String VERSAO = "versao";
    private static final String TERMOS_USO_ENVIADO = "termos_uso_enviado";
    private static final String TERMOS_USO_ID = "termos_uso_id";
    private static final String POLITICA_PRIVACIDADE_ID = "politica_privacidade_id";
    private static final String BANDEIRA_ID = "bandeira_id";

    private static final String SMSCODE = "sms_code";

    private TratarPassageiroObj objeto;

    public TratarPassageiroService(Context ctx, ICallback callback) {
        super(ctx, callback, URL_TRATAR_PASSAGEIRO, false);
        super.setSendSessionToken(false);
        setShowProgress(true);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String s) {
        TratarPassageiroObj objeto = new Gson().fromJson(s, TratarPassageiroObj.class);
        this.objeto = objeto;
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Gson gson = new Gson();

        HashMap<String, Object> params = new HashMap<>();
        addParam(params, OP, objeto.getOp());
        addParam(params, USER_ID, objeto.getUser_id());
        // The client record goes out as one JSON string parameter rather than as individual keys.
        addParam(params, CLIENTE, gson.toJson(objeto.getCliente()));
        // Each token field is passed to addParam whether or not it is set. Only the two ids below
        // are checked for null.
        addParam(params, SMSCODE, objeto.getSmsCode());
        addParam(params, FBACCESSTOKEN, objeto.getFb_access_token());
        addParam(params, TXMSMSTOKEN, objeto.getTxm_sms_token());
        addParam(params, VERSAO, objeto.getVersao());
        addParam(params, TERMOS_USO_ENVIADO, objeto.getTermo_enviado());
        addParam(params, BANDEIRA_ID, objeto.getBandeiraId());

        // When the id is null, the parameter is skipped here instead of being passed to addParam.
        if (objeto.getTermos_uso_id() != null) {
            addParam(params, TERMOS_USO_ID, objeto.getTermos_uso_id());
        }

        if (objeto.getPolitica_privacidade_id() != null) {
            addParam(params, POLITICA_PRIVACIDADE_ID, objeto.getPolitica_privacidade_id());
        }

        return params;
    }

    @Override
    public boolean enviar(DefaultObj Objeto) {
        this.objeto = (TratarPassageiroObj)Objeto;
        // Overwrites any version the caller set with the installed app version, so versao reflects
        // the running build on every send.
        this.objeto.setVersao(ManagerUtil.getAppVersion(ctx));

        return super.enviar();
    }

}
