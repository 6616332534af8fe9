/*
 * Fetches the current terms for a given bandeira_id, always sending tipo C and adding cliente_id
 * only when the object has one. enviar stores the object for prepareToSend and starts the base
 * send, with the progress display on and no session token. prepareToReceive parses the reply into
 * a new ObterTermoAtualObj.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ObterTermoAtualService extends CoreCommJ {

    private static final String URL = "termos/obterTermos";
    private static final String BANDEIRA_ID = "bandeira_id";
    private static final String TIPO = "tipo";
    private static final String CLIENTE_ID = "cliente_id";

    private ObterTermoAtualObj objeto;

    public ObterTermoAtualService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(true);
        setShowError(false);
        super.setSendSessionToken(false);
    }

    @Override
    protected Serializable prepareToReceive(String Resultado) {
        Gson gson = new Gson();
        objeto = gson.fromJson(Resultado, ObterTermoAtualObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<String, Object>();
        addParam(map, BANDEIRA_ID, objeto.getBandeira_id());
        // When Util.ehVazio reports the client id as empty, the key is left out of the map rather
        // than sent.
        if(!Util.ehVazio(objeto.getCliente_id())) {
            addParam(map, CLIENTE_ID, objeto.getCliente_id());
        }
        // tipo is fixed to C for every request from this service.
        addParam(map, TIPO, "C");
        return map;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        objeto = (ObterTermoAtualObj) obj;
        return super.enviar();
    }

}
