/*
 * Sends the coupon-list request and parses the reply. enviar stores the ListarCuponsObj and then
 * runs the base send. prepareToSend builds the parameter map from that object plus the stored FCM
 * token, and prepareToReceive parses the reply into a new ListarCuponsObj that is returned as the
 * response.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.BooleanJsonAdapter;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ListarCuponsService extends CoreCommJ {

    private static final String URL = "passageiro/listarCupons";
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String LATITUDE = "lat";
    private static final String LONGITUDE = "lng";
    private ListarCuponsObj objeto;
    private ListarCuponsObj.ListaCuponsJson response;

    public ListarCuponsService(Context ctx, ICallback resposta) {
        super(ctx, resposta, URL, true);
        // Progress indicator on and base error display off, so the caller's callback decides what
        // message to show.
        setShowProgress(true);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String result) {
        // BooleanJsonAdapter handles every Boolean field, including the CupomObj flags; the parsed
        // object replaces the stored request.
        objeto = new GsonBuilder().registerTypeAdapter(Boolean.class, new BooleanJsonAdapter()).create()
                .fromJson(result, ListarCuponsObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        // The user id comes from the stored FCM token at send time, not from the request object.
        FcmConfigObj fcm = FcmConfigObj.carregar(ctx);
        Map<String, Object> parametros = new HashMap<String, Object>();
        addParam(parametros, USER_ID, fcm.getToken());
        addParam(parametros, CLIENTE_ID, objeto.getClienteId());
        addParam(parametros, LATITUDE, objeto.getLat());
        addParam(parametros, LONGITUDE, objeto.getLng());
        return parametros;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // Requires a ListarCuponsObj, since any other DefaultObj fails the cast; it is stored
        // before super.enviar() so prepareToSend can read it.
        this.objeto = (ListarCuponsObj) objeto;
        return super.enviar();
    }
}
