/*
 * Submits an identifier and password to an existing self-service login flow and parses the reply
 * into a ShadowLoginObj. prepareToSend fills four entries from the object given to enviar: flow,
 * identifier, a fixed method of "password", and the password. buildAndSendHttpPost replaces the
 * usual posting. It rewrites the base address through tratarUrl, moves flow from the parameter map
 * into the query string, and posts the remaining entries as a UTF-8 JSON body, without a session
 * token.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ShadowLoginObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.BaseCallback;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class ShadowLoginService extends CoreCommJ {

    private static final String URL_LOGIN = "self-service/login";
    /**
     * buildAndSendHttpPost reads and removes this same "flow" key by literal, so the two must stay
     * equal.
     */
    public static final String FLOW = "flow";
    private static final String METHOD = "method";
    private static final String IDENTIFIER = "identifier";
    private static final String PASSWORD = "password";

    private ShadowLoginObj objeto;

    public ShadowLoginService(Context ctx, BaseCallback callback) {
        super(ctx, callback, URL_LOGIN, false);
        super.setSendSessionToken(false);
        setShowProgress(false);
    }

    @Override
    protected Serializable prepareToReceive(String jsonString) {
        Gson gson = new Gson();
        ShadowLoginObj retorno = gson.fromJson(jsonString, ShadowLoginObj.class);
        return objeto = retorno;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> parametros = new HashMap<>();
        addParam(parametros, FLOW, objeto.getFlowId());
        addParam(parametros, IDENTIFIER, objeto.getIdentifier());
        // The method is fixed, so this service only ever submits password credentials.
        addParam(parametros, METHOD, "password");
        addParam(parametros, PASSWORD, objeto.getPassword());
        return parametros;
    }

    @Override
    public boolean enviar(final DefaultObj object) {
        objeto = (ShadowLoginObj) object;
        return super.enviar();
    }

    @Override
    public void tratarUrl() {
        String urlBase = URL;
        instanceUrl = urlBase.replace("api/", "");
    }

    @Override
    protected void buildAndSendHttpPost(HttpPost post) {
        // Called here so that instanceUrl is already rewritten before it forms the post address
        // below.
        tratarUrl();
        // O flow vai na query string; os demais parâmetros vão no corpo JSON
        String urlFlow = "?flow=" + parametrosEntrada.get("flow");
        // The map is changed in place, so flow stays out of the JSON body and is gone from
        // parametrosEntrada after this call.
        parametrosEntrada.remove("flow");

        post.addHeader("Content-Type", "application/json");

        String jsonParams = new Gson().toJson(parametrosEntrada);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonParams, "UTF-8");
        } catch (Exception e) {
            CrashUtil.logException(e);
        }

        Util.log("POST --- " + this.getClass().getSimpleName());
        // Only parameter names are logged here, not their values, so the password never reaches
        // the crash log.
        CrashUtil.log(instanceUrl + url_service + " - " + parametrosEntrada.keySet().toString());

        // The final address is instanceUrl + url_service + "?flow=<id>". post serves only as the
        // source of headers, including the JSON content type added above.
        client.post(ctx, instanceUrl + url_service + urlFlow, post.getAllHeaders(), entity, null, responseHandler);
    }
}
