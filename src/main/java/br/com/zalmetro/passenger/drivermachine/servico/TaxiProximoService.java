/*
 * Queries nearby taxis for a passenger position and uses each reply to keep the forced-logout
 * state of the saved client setup current. enviar stores the request, and prepareToSend sends the
 * user id and coordinates. prepareToReceive parses the TaxiProximoObj, then copies its logout flag
 * and message into ClienteSetupObj.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.TaxiProximoObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TaxiProximoService extends CoreCommJ {

    private static final String URL ="taxi/proximos";
    private static final String USER_ID ="user_id";
    private static final String LATITUDE ="lat";
    private static final String LONGITUDE ="lng";

    private TaxiProximoObj objeto;

    public TaxiProximoService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(false);
    }


    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();

        objeto = gson.fromJson(
                json, TaxiProximoObj.class);

        // Loaded on every reply, even when parsing produced null, because the else branch still
        // needs it to clear the flag.
        ClienteSetupObj clienteObj = ClienteSetupObj.carregar(ctx);

        // Any exception thrown while updating the client setup is ignored, and the parsed reply is
        // still returned.
        try {
            // A null reply, or one whose force_logout is false, clears the flag. Only a reply with
            // force_logout true also stores its message, so any earlier message stays in place
            // when the flag is cleared.
            if (objeto != null && objeto.getForce_logout()) {
                clienteObj.setForceLogout(true);
                clienteObj.setMessageLogout(objeto.getMessage());
            } else {
                clienteObj.setForceLogout(false);
            }
        } catch (Exception ex) {

        }

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {

        HashMap<String, Object> params = new HashMap<>();
        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, LATITUDE, objeto.getLatitude());
        addParam(params, LONGITUDE, objeto.getLongitude());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj Objeto) {
        this.objeto = (TaxiProximoObj)Objeto;
        return super.enviar();
    }

}
