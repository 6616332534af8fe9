/*
 * Submits a new ride request made of the user id, the version and the nested solicitacao object
 * serialized as a JSON string. When the reply arrives, the solicitacao from the sent request is
 * copied into the freshly parsed response object. The caller thus gets the server's fields
 * together with the original request details. Progress display is on.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.SolicitacaoBaseObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SolicitarTaxiService extends CoreCommJ {

    private static final String URL_SOLICITAR_TAXI = "solicitacao20/nova";
    private static final String USER_ID ="user_id";
    private static final String SOLICITACAO ="solicitacao";
    private static final String VERSAO ="versao";
    private SolicitarTaxiObj objeto;

    public SolicitarTaxiService(Context ctx, ICallback callback) {
        super(ctx, callback, URL_SOLICITAR_TAXI, false);
        setShowProgress(true);
    }


    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();

        // Captured before the field is overwritten by the parsed reply. This relies on enviar
        // having stored the request, since a null field fails on the next line.
        SolicitarTaxiObj novoAoObjeto = objeto;

        SolicitacaoBaseObj.SolicitacaoObj solicitacao = novoAoObjeto.getSolicitacao();
        objeto = gson.fromJson(
                json, SolicitarTaxiObj.class);

        // Puts the sent solicitacao back on the response, replacing any solicitacao the server
        // JSON contained.
        objeto.setSolicitacao(solicitacao);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Gson gson = new Gson();
        HashMap<String, Object> params = new HashMap<>();
        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, VERSAO, objeto.getVersao());
        // The nested request is posted as one JSON text parameter rather than flattened into
        // separate keys.
        addParam(params, SOLICITACAO, gson.toJson(objeto.getSolicitacao()));
        return params;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (SolicitarTaxiObj)objeto;
        return super.enviar();
    }

}
