/*
 * Marks one of the user's saved cards as the main card through cartao/definirPrincipal, sending
 * user_id and cartao_cliente_id. The result is reported through a BaseCallback, with progress and
 * error display turned off. The class is marked deprecated.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.DefinirCartaoPrincipalObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.BaseCallback;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public class DefinirCartaoPrincipalService extends CoreCommJ {
    private static final String URL = "cartao/definirPrincipal";

    private static final String USER_ID = "user_id";
    private static final String CARTAO_CLIENTE_ID = "cartao_cliente_id";

    private DefinirCartaoPrincipalObj objeto;

    public DefinirCartaoPrincipalService(Context ctx, BaseCallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String result) {
        Gson gson = new Gson();

        // The card id is read from the request object before the parsed reply replaces it, then
        // copied onto the reply so the receiver still sees which card was targeted. This depends
        // on enviar having set objeto first.
        String cartaoClienteId = this.objeto.getCartao_cliente_id();
        this.objeto = gson.fromJson(result, DefinirCartaoPrincipalObj.class);
        this.objeto.setCartao_cliente_id(cartaoClienteId);

        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<>();
        addParam(params, USER_ID, this.objeto.getUser_id());
        addParam(params, CARTAO_CLIENTE_ID, this.objeto.getCartao_cliente_id());
        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        this.objeto = (DefinirCartaoPrincipalObj) obj;
        return super.enviar();
    }
}
