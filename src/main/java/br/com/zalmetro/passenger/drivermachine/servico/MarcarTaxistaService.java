/*
 * Records a relationship between the client and a taxi driver, of the kind given by
 * tipo_relacionamento, without progress or error display. enviar stores the MarcarTaxistaObj,
 * prepareToSend sends user, client, driver and relationship type, and prepareToReceive parses the
 * reply with Gson.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.MarcarTaxistaObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MarcarTaxistaService extends CoreCommJ {

    private static final String URL = "passageiro/marcarTaxista";
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String TAXISTA_ID = "taxista_id";
    private static final String TIPO = "tipo_relacionamento";

    /**
     * Request object from enviar, later overwritten by the parsed reply.
     */
    private MarcarTaxistaObj objeto;

    public MarcarTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        // Progress and error display are both off, so the user sees nothing of this call.
        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String response) {
        objeto = new Gson().fromJson(response, MarcarTaxistaObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<>();
        addParam(params, USER_ID,objeto.getUser_id());
        addParam(params, CLIENTE_ID,objeto.getCliente_id());
        addParam(params, TAXISTA_ID,objeto.getTaxista_id());
        addParam(params, TIPO,objeto.getTipo_relacionamento());
        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // Any other DefaultObj subtype throws ClassCastException. The field must be stored first
        // because prepareToSend dereferences it.
        objeto = (MarcarTaxistaObj) obj;
        return super.enviar();
    }
}
