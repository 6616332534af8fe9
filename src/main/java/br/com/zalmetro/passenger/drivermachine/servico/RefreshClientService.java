/*
 * Re-sends the passenger's login to the login endpoint and returns the parsed LoginObj. It sends
 * the user id, login and password. enviar must run first, because both prepareToSend and
 * prepareToReceive read objeto, which enviar sets from the caller's LoginObj.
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

public class RefreshClientService extends CoreCommJ {

	private static final String URL_LOGIN = "passageiro/login";

	private final static String USER_ID = "user_id";
	private final static String LOGIN = "login";
	private final static String SENHA = "senha";
	private LoginObj objeto;

	public RefreshClientService(final Context ctx, ICallback callback) {
		super(ctx, callback, URL_LOGIN, false);
		setShowProgress(false);
		setShowError(false);
	}

	@Override
	protected Serializable prepareToReceive(final String jsonString) {
		Gson gson = new Gson();
		// The password is read from the sent object before objeto is replaced, then copied onto
		// the parsed reply. The LoginObj returned to the caller therefore carries the same
		// password it supplied, whatever the response body contains.
		String senha = objeto.getSenha();
		objeto = gson.fromJson(jsonString, LoginObj.class);
		objeto.setSenha(senha);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> parametros = new HashMap<String, Object>();
		addParam(parametros, USER_ID, objeto.getUser_id());
		addParam(parametros, LOGIN, objeto.getLogin());
		addParam(parametros, SENHA, objeto.getSenha());
		return parametros;
	}

	@Override
	public boolean enviar(final DefaultObj object) {
		objeto = (LoginObj)object;
		return super.enviar();
	}
}
