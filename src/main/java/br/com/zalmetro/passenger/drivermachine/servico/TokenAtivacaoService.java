/*
 * Requests an activation token for a passenger login by posting the user id and login, with a
 * progress indicator shown. The reply is parsed into the same LoginObj type used for the request,
 * and the parsed object replaces the stored request.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.LoginObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TokenAtivacaoService extends CoreCommJ {

    private static final String URL_LOGIN = "passageiro/tokenAtivacao";
    private static final String USER_ID = "user_id";
    private static final String LOGIN = "login";
    private LoginObj objeto;

    public TokenAtivacaoService(Context ctx, ICallback callback) {
        super(ctx, callback, URL_LOGIN, false);
        setShowProgress(true);
        // No session token is sent with this request
        super.setSendSessionToken(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        // A local variable with the field's name holds the parse result. this.objeto is then
        // assigned explicitly so that the field and the return value are the same object.
        LoginObj objeto = new Gson().fromJson(json, LoginObj.class);
        this.objeto = objeto;
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> params = new HashMap<>();
        addParam(params, USER_ID, objeto.getUser_id());
        // Both values come from the object handed to enviar, so that call must come first.
        addParam(params, LOGIN, objeto.getLogin());
        return params;
    }

    @Override
    public boolean enviar(DefaultObj Objeto) {
        this.objeto = (LoginObj)Objeto;
        return super.enviar();
    }

}
