/*
 * Sends a request to delete the passenger's account, carrying the user id and client id, with
 * progress and error display both turned off. enviar stores the request object before calling the
 * base send, and prepareToSend reads that stored object, so enviar must run first. The response is
 * parsed into a generic DefaultObj.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.SolicitarDelecaoContaObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SolicitarDelecaoContaService extends CoreCommJ {

    private static final String URL = "passageiro/solicitarDelecaoConta";
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";

    private SolicitarDelecaoContaObj obj;
    /**
     * Holds the last parsed response. It is kept apart from obj, which holds the outgoing request.
     */
    private DefaultObj objeto;

    public SolicitarDelecaoContaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String s) {
        this.objeto = new Gson().fromJson(s, DefaultObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> params = new HashMap<>();
        addParam(params, USER_ID, obj.getUser_id());
        addParam(params, CLIENTE_ID, obj.getCliente_id());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // Throws ClassCastException unless the caller passes a SolicitarDelecaoContaObj.
        this.obj = (SolicitarDelecaoContaObj) objeto;
        return super.enviar();
    }
}
