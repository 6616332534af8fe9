/*
 * Sends a login check to the server. The request carries the stored FCM token, the login type and
 * the login value. enviar stores the VerificarLoginObj and then starts the base request, which
 * builds its parameters in prepareToSend. prepareToReceive parses the reply into a
 * VerificarLoginObj and stores it in the same field. No session token is sent, and a progress
 * indicator is shown.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.VerificarLoginObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class VerificarLoginService extends CoreCommJ {
	
	// URL
	private static final String URL_VERIFICAR_LOGIN = "passageiro/verificarLogin";
	
	// TAGS
	private static final String USER_ID = "user_id";
	private static final String TIPO_LOGIN = "tipo_login";
	private static final String LOGIN = "login";
	
	private VerificarLoginObj objeto;
	
	public VerificarLoginService( Context context, ICallback callback ) {
		super( context , callback, URL_VERIFICAR_LOGIN , true );
		super.setSendSessionToken( false );
		this.setShowProgress(true);
	}

	protected Serializable prepareToReceive(String JSON) {
		Gson GSON = new Gson();
		return (objeto = GSON.fromJson( JSON, VerificarLoginObj.class ));
	}

	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<>();
		
		// user_id comes from the saved FCM configuration, which is loaded from ctx, not from the
		// request object.
		addParam(params, USER_ID, FcmConfigObj.carregar(ctx).getToken());
		addParam(params, TIPO_LOGIN, objeto.getTipoLogin());
		// Only when the login type is exactly "T" is the login passed through
		// Util.obterTelefoneFormatadoComZero. Any other type, including null, sends the login
		// unchanged.
		String login = "T".equals(objeto.getTipoLogin()) ? Util.obterTelefoneFormatadoComZero(objeto.getLogin()) : objeto.getLogin();
		addParam(params, LOGIN, login);
		
		return params;
	}
	
	public boolean enviar(DefaultObj objeto) {
		this.objeto = (VerificarLoginObj) objeto;		
		return super.enviar();
	}
}
