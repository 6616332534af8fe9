/*
 * Requests the passenger sign-up configuration for a bandeira_id from
 * configuracao/obterDadosCadastroPassageiro and parses the reply into a ConfiguracaoCadastroObj.
 * enviar stores the request object so prepareToSend can read the id, and prepareToReceive replaces
 * it with the parsed response.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ConfiguracaoCadastroObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ConfiguracaoCadastroService extends CoreCommJ {
	private static final String URL = "configuracao/obterDadosCadastroPassageiro";

	private static final String BANDEIRA_ID  = "bandeira_id";
	
	private ConfiguracaoCadastroObj objeto;
	
	public ConfiguracaoCadastroService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, true);
		// The request is configured to go out without the session token, and setShowError(false)
		// below also turns off error display for it.
		super.setSendSessionToken(false);
		setShowProgress(true);
		setShowError(false);
	}
	
	@Override
	protected Serializable prepareToReceive(String result) {
		Gson gson = new Gson();
		
		objeto = gson.fromJson(result, ConfiguracaoCadastroObj.class);

		return objeto;
	}
	
	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<String, Object>();
		addParam(params, BANDEIRA_ID, objeto.getBandeiraId());
		return params;
	}
	
	@Override
	public boolean enviar(DefaultObj obj) {
		objeto = (ConfiguracaoCadastroObj) obj;

		return super.enviar();
	}

}
