/*
 * Redeems a coupon code for the current passenger. user_id and codigo_cupom come from the object
 * passed to enviar, while cliente_id is loaded from saved setup when the request is built. On
 * reply, the code that was sent is copied onto the parsed ResgatarCupomObj, so the returned object
 * names the coupon its result refers to.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ResgatarCupomObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ResgatarCupomService extends CoreCommJ {
    private static final String URL = "solicitacao20/resgatarCupom";
    private final static String USER_ID = "user_id";
    private final static String CODIGO_CUPOM = "codigo_cupom";
    private final static String CLIENTE_ID = "cliente_id";

    private ResgatarCupomObj objeto;

    public ResgatarCupomService(final Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(true);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(final String jsonString) {
        Gson gson = new Gson();
        // The code must be read before the reassignment below; afterwards objeto points at the
        // reply and the sent code would be lost.
        String codigoCupom = objeto.getCodigoCupom();
        ResgatarCupomObj retorno = gson.fromJson(jsonString, ResgatarCupomObj.class);
        objeto = retorno;
        // retorno and objeto are the same reference here, so setting the code on either one
        // updates the returned object.
        retorno.setCodigoCupom(codigoCupom);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> parametros = new HashMap<String, Object>();
        addParam(parametros, USER_ID, objeto.getUser_id());
        addParam(parametros, CODIGO_CUPOM, objeto.getCodigoCupom());
        addParam(parametros, CLIENTE_ID, ClienteSetupObj.carregar(ctx).getClienteID());
        return parametros;
    }

    @Override
    public boolean enviar(final DefaultObj object) {
        objeto = (ResgatarCupomObj) object;
        return super.enviar();
    }
}
