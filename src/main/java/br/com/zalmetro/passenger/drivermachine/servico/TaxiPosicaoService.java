/*
 * Exchanges taxi position data with the server. enviar stores a TaxiPosicaoObj holding the user
 * id, driver id and coordinates. prepareToSend turns it into the user_id, taxista_id, lat and lng
 * parameters, and prepareToReceive replaces the stored object with the parsed reply. Progress
 * display is off for this call.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.TaxiPosicaoObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TaxiPosicaoService extends CoreCommJ {

    private static final String URL ="taxi/posicao";
    private static final String USER_ID ="user_id";
    private static final String TAXI_ID ="taxista_id";
    private static final String LATITUDE ="lat";
    private static final String LONGITUDE ="lng";
    private TaxiPosicaoObj objeto;

    public TaxiPosicaoService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(false);
    }


    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();

        // The reply overwrites the request object, so reusing the instance without a new enviar
        // would send values taken from the last reply.
        objeto = gson.fromJson(
                json, TaxiPosicaoObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {

        HashMap<String, Object> params = new HashMap<>();
        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, TAXI_ID, objeto.getTaxista_id());
        // Coordinates go out under the short keys lat and lng.
        addParam(params, LATITUDE, objeto.getLatitude());
        addParam(params, LONGITUDE, objeto.getLongitude());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj Objeto) {
        this.objeto = (TaxiPosicaoObj)Objeto;
        return super.enviar();
    }

}
