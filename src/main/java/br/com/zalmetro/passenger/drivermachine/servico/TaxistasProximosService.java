/*
 * Requests the drivers for the departure of an existing ride request, identified by the request id
 * along with the user and client ids. Progress and error display are both off. enviar stores the
 * request object that prepareToSend reads, and prepareToReceive replaces it with the parsed
 * TaxistasProximosObj.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.TaxistasProximosObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TaxistasProximosService extends CoreCommJ {

    private static final String URL_PROXIMOS = "solicitacao20/TaxistasPartida";

    private static final String SOLICITACAO_ID = "solicitacao_id";
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private TaxistasProximosObj objeto;

    public TaxistasProximosService(Context ctx, ICallback callback) {
        super(ctx, callback, URL_PROXIMOS, true);
        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {

        Gson gson = new Gson();
        // Parsing assigns the same object to both the field and the local variable. The caller
        // receives the reply, and the original request is no longer held.
        TaxistasProximosObj novoAoObjeto =
                objeto = gson.fromJson(
                        json, TaxistasProximosObj.class);

        objeto = novoAoObjeto;
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {

        HashMap<String, Object> params = new HashMap<>();
        // This object exposes camelCase getters, unlike the snake_case getters of the other
        // request objects, while the keys sent stay snake_case.
        addParam(params, USER_ID, objeto.getUserId());
        addParam(params, CLIENTE_ID, objeto.getClienteId());
        addParam(params, SOLICITACAO_ID, objeto.getSolicitacaoId());
        return params;
    }

    @Override
    public boolean enviar(DefaultObj Objeto) {
        // Throws ClassCastException before anything is sent unless a TaxistasProximosObj is
        // passed.
        this.objeto = (TaxistasProximosObj)Objeto;
        return super.enviar();
    }

}
