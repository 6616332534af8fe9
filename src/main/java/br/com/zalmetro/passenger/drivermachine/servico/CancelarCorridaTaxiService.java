/*
 * Sends a ride cancellation to solicitacao/cancelamento and parses the reply with Gson. enviar
 * stores the caller's CancelarCorridaTaxiObj in objeto before handing off to the base class, so
 * prepareToSend can read the user, driver, request and cancellation-reason ids from it.
 * prepareToReceive then replaces objeto with the parsed response and returns it.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.CancelarCorridaTaxiObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CancelarCorridaTaxiService extends CoreCommJ {

	private static final String URL             = "solicitacao/cancelamento";
	private static final String SOLICITACAO_ID  = "id";
	private static final String TAXI_ID         = "taxista_id";
	private static final String USER_ID         = "user_id";
	private static final String MOTIVO_CANCELAMENTO_ID = "motivo_cancelamento_id";

	private CancelarCorridaTaxiObj objeto;

	public CancelarCorridaTaxiService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, false);
		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String result) {
		Gson gson = new Gson();

		// The parsed reply overwrites the request object, so after a response objeto no longer
		// holds the ids that were sent.
		objeto = gson.fromJson(result, CancelarCorridaTaxiObj.class);

		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<String, Object>();
		addParam(params, USER_ID, objeto.getUser_id());
		addParam(params, TAXI_ID, objeto.getTaxista_id());
		addParam(params, SOLICITACAO_ID, objeto.getId());
		addParam(params, MOTIVO_CANCELAMENTO_ID, objeto.getMotivo_cancelamento_id());
		return params;
	}

	@Override
	public boolean enviar(DefaultObj obj) {
		// This must happen before super.enviar(), because prepareToSend dereferences objeto. Any
		// DefaultObj that is not a CancelarCorridaTaxiObj fails this cast with a
		// ClassCastException.
		objeto = (CancelarCorridaTaxiObj) obj;

		return super.enviar();
	}

}
