/*
 * Asks the server for the client's pending ratings, sending only the cliente_id from the object
 * passed to enviar. enviar stores that object for prepareToSend, then the base class send runs.
 * prepareToReceive parses the JSON reply into a new ObterPendentesObj, which replaces the stored
 * one and is returned.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ObterPendentesObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ObterAvaliacoesPendentesService extends CoreCommJ {

	private static final String URL = "avaliacao/obterPendentes";
	private static final String CLIENTE_ID = "cliente_id";
	
	private ObterPendentesObj objeto;

	public ObterAvaliacoesPendentesService(Context ctx, ICallback callback) {		
		super(ctx, callback, URL, false);
		setShowProgress(false);
		// Progress and error display are both off, so this service shows the user no failure
		// itself.
		setShowError(false);
	}

	@Override
	protected Serializable prepareToReceive(String result) {
		Gson gson = new Gson();
		objeto = gson.fromJson(result, ObterPendentesObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> args = new HashMap<String, Object>();
		addParam(args, CLIENTE_ID, objeto.getCliente_id());
		return args;
	}

	@Override
	public boolean enviar(DefaultObj obj) {
		objeto = (ObterPendentesObj) obj;
		return super.enviar();
	}
}
