/*
 * Asks the server to create a new ride request based on an existing one, identified by its id
 * together with the user and client ids. A single field holds the outgoing request set in enviar
 * and, after a reply, the parsed response. A later prepareToSend on the same instance would
 * therefore read the response rather than the original request. Progress display is on.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.SolicitarTaxiNovamenteObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SolicitarTaxiNovamenteService extends CoreCommJ {

    private static final String URL_SOLICITAR_TAXI = "solicitacao/novaBaseadaExistente";
    private static final String USER_ID ="user_id";
    private static final String SOLICITACAO_ID ="id";
    private static final String CLIENTE_ID ="cliente_id";
    private SolicitarTaxiNovamenteObj objeto;

    public SolicitarTaxiNovamenteService(Context ctx, ICallback callback) {
        super(ctx, callback, URL_SOLICITAR_TAXI, false);
        setShowProgress(true);
    }


    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        // The parsed reply replaces the stored request, so the caller receives a
        // SolicitarTaxiNovamenteObj built entirely from the server JSON.
        SolicitarTaxiNovamenteObj novoAoObjeto =
                    objeto = gson.fromJson(
                            json, SolicitarTaxiNovamenteObj.class);

        objeto = novoAoObjeto;
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> params = new HashMap<>();
        addParam(params, USER_ID, objeto.getUser_id());
        // The existing request's id goes out under the key id, not solicitacao_id as in the
        // departure-drivers service.
        addParam(params, SOLICITACAO_ID, objeto.getId());
        addParam(params, CLIENTE_ID, objeto.getCliente_id());
        return params;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // The cast requires a SolicitarTaxiNovamenteObj. prepareToSend dereferences this field, so
        // it must be set before the base send runs.
        this.objeto = (SolicitarTaxiNovamenteObj)objeto;
        return super.enviar();
    }

}
