/*
 * Calls the obterCidadesBandeira configuration endpoint with an empty parameter map. enviar stores
 * the given object and triggers the base send, and prepareToReceive parses the reply into a fresh
 * ObterCidadesBandeiraObj that replaces it.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ObterCidadesBandeiraObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ObterCidadesBandeiraService extends CoreCommJ {

	private static final String URL = "configuracao/obterCidadesBandeira";
	
	private ObterCidadesBandeiraObj objeto;

	public ObterCidadesBandeiraService(Context ctx, ICallback callback) {		
		super(ctx, callback, URL, true);
		setShowProgress(false);
		setShowError(false);
		// Disables the session token on this request, along with progress and error display.
		super.setSendSessionToken(false);
	}

	@Override
	protected Serializable prepareToReceive(String result) {
		Gson gson = new Gson();
		objeto = gson.fromJson(result, ObterCidadesBandeiraObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> args = new HashMap<String, Object>();
		// Empty map: the endpoint receives no parameters, so the object given to enviar serves
		// only as stored state until the reply replaces it.
		return args;
	}

	@Override
	public boolean enviar(DefaultObj obj) {
		objeto = (ObterCidadesBandeiraObj) obj;
		return super.enviar();
	}

}
