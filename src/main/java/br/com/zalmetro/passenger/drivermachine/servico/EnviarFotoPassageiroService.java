/*
 * Uploads a passenger photo with the user id to passageiro/uploadFoto and parses the reply with
 * Gson. enviar keeps the request object in objeto, and prepareToSend reads the photo and user id
 * from it. The client id is taken from the stored client setup at send time. prepareToReceive
 * replaces objeto with the response. enviarTemporaryAccessToken lets a caller move the request
 * from the session token to a temporary access token.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.EnviarFotoPassageiroObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Envia uma foto para o servidor
 */
public class EnviarFotoPassageiroService extends CoreCommJ {
    private static final String URL_ENVIAR_FOTO_PASSAGEIRO = "passageiro/uploadFoto";
    private static final String FOTO_PASSAGEIRO = "foto_passageiro";
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";

    private EnviarFotoPassageiroObj objeto;

    public EnviarFotoPassageiroService(Context _ctx, ICallback _callback) {
        super(_ctx, _callback, URL_ENVIAR_FOTO_PASSAGEIRO, false);
        super.setShowProgress(true);
        super.setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String respJsonStr) {
        this.objeto = new Gson().fromJson(respJsonStr, EnviarFotoPassageiroObj.class);
        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<>();

        addParam(params, FOTO_PASSAGEIRO, this.objeto.getFotoPassageiro());
        addParam(params, USER_ID, this.objeto.getUserId());
        // The client id is loaded from the saved ClienteSetupObj on each send, so the request
        // object carries no client id of its own.
        addParam(params, CLIENTE_ID, ClienteSetupObj.carregar(this.ctx).getClienteID());

        return params;
    }

    /**
     * Envia e trata RESPOSTA
     *
     * @param _obj <EnviarFotoPassageiroObj>
     */
    @Override
    public boolean enviar(DefaultObj _obj) {
        this.objeto = (EnviarFotoPassageiroObj) _obj;
        return super.enviar();
    }

    /**
     * Only changes base-class settings: it passes false to setSendSessionToken and stores the
     * given token, and it makes no request itself, so enviar still has to be called to send.
     */
    public void enviarTemporaryAccessToken(String temporaryAccessToken) {
        super.setSendSessionToken(false);
        super.setTemporaryAccessToken(temporaryAccessToken);
    }
}
