/*
 * Sends a ride log to the server, with the endpoint chosen at construction, forced retry on and no
 * progress display. enviar stores the LogCorridaObj, prepareToSend turns its user, client, request
 * id, log text and log-fetch error into parameters, and prepareToReceive parses the reply with
 * Gson.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.LogCorridaObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LogCorridaService extends CoreCommJ {

    private static final String URL = "solicitacao/logSolicitacao";
    private static final String URL_VIA_PUSH = "solicitacao/logCorridaPassageiro";
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String SOLICITACAO_ID = "solicitacao_id";
    private static final String LOG_CORRIDA = "log_corrida";
    private static final String ERRO_OBTENCAO_LOG = "erro_obtencao_log";
    private LogCorridaObj objeto;

    public LogCorridaService(Context ctx, boolean enviarViaPush, ICallback callback) {
        // If enviarViaPush is true, logCorridaPassageiro is used; if false, logSolicitacao is
        // used. The choice is fixed for the life of the instance.
        super(ctx, callback, enviarViaPush ? URL_VIA_PUSH : URL, false);
        // Turns on the base class's forced-retry setting for this log request.
        super.setForceRetry(true);
        setShowProgress(false);
    }

    @Override
    protected Serializable prepareToReceive(String response) {
        objeto = new Gson().fromJson(response, LogCorridaObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<>();
        addParam(params,USER_ID,objeto.getUserId());
        addParam(params, CLIENTE_ID, objeto.getClienteId());
        addParam(params, SOLICITACAO_ID, objeto.getSolicitacaoId());
        addParam(params, LOG_CORRIDA, objeto.getLogCorrida());
        // Sent alongside log_corrida, so the server receives both the log text and the error
        // recorded while obtaining it.
        addParam(params, ERRO_OBTENCAO_LOG, objeto.getErroObtencaoLog());
        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // Stores the request before delegating. An argument that is not a LogCorridaObj throws
        // ClassCastException.
        objeto = (LogCorridaObj) obj;
        return super.enviar();
    }
}
