/*
 * Starts a forgotten-password flow by sending a user id, a login and a login type to
 * passageiro/esqueci, then parses the reply into EsqueciSenhaObj. enviar stores the request in
 * objeto before the base send, and prepareToSend reads it. prepareToReceive overwrites the field
 * with the response.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.EsqueciSenhaObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("UnusedDeclaration")
public class EsqueciSenhaService extends CoreCommJ {
    private static final String URL_ESQUECI = "passageiro/esqueci";

    // OBJ
    private EsqueciSenhaObj objeto;

    // PARAM
    private static final String USER_ID = "user_id";
    private static final String LOGIN = "login";
    private static final String TIPO_LOGIN = "tipo_login";

    public EsqueciSenhaService(Context _ctx, ICallback _callback) {
        super(_ctx, _callback, URL_ESQUECI, false);
        // This is the only constructor among these services that passes false to
        // setSendSessionToken.
        super.setSendSessionToken(false);
        super.setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String respJsonStr) {
        this.objeto = new Gson().fromJson(respJsonStr, EsqueciSenhaObj.class);
        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        addParam(params, USER_ID, this.objeto.getUser_id());
        addParam(params, LOGIN, this.objeto.getLogin());
        addParam(params, TIPO_LOGIN, this.objeto.getTipoLogin());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj _obj) {
        // Any argument that is not an EsqueciSenhaObj throws ClassCastException here.
        this.objeto = (EsqueciSenhaObj) _obj;
        return super.enviar();
    }

}
