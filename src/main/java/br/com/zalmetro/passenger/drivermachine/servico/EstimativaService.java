/*
 * Requests a fare estimate at solicitacao/estimativaValor from a user id, a city id and a distance
 * in meters, and parses the reply into EstimativaObj. The class is marked deprecated. enviar puts
 * the request in objeto, prepareToSend reads it, and prepareToReceive replaces it with the
 * response. The constructor passes true as the fourth base argument and turns on progress display.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.EstimativaObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("UnusedDeclaration")
@Deprecated
public class EstimativaService extends CoreCommJ {
    private static final String URL = "solicitacao/estimativaValor";

    // PARAM
    private static final String USER_ID = "user_id";
    private static final String CIDADE_ID = "cidade_id";
    /**
     * The constant name drops the unit, but the key actually sent is distancia_metros.
     */
    private static final String DISTANCIA = "distancia_metros";

    private EstimativaObj objeto;

    public EstimativaService(Context _ctx, ICallback _callback) {
        super(_ctx, _callback, URL, true);
        super.setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String respJsonStr) {
        this.objeto = new Gson().fromJson(respJsonStr, EstimativaObj.class);
        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        addParam(params, USER_ID, this.objeto.getUser_id());
        addParam(params, CIDADE_ID, this.objeto.getCidade_id());
        addParam(params, DISTANCIA, this.objeto.getDistancia_metros());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj _obj) {
        this.objeto = (EstimativaObj) _obj;
        return super.enviar();
    }

}
