/*
 * Requests the driver details for a ride from solicitacao/detalhesTaxista. prepareToSend sends the
 * user, client and request ids from the stored request object and saves them in c_id, u_id and
 * s_id. prepareToReceive parses the reply and writes those saved ids back onto it, so the returned
 * DetalhesTaxistaObj carries the ids of the ride it was requested for.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesTaxistaObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DetalhesTaxistaService extends CoreCommJ {

	private static final String URL_DETALHES = "solicitacao/detalhesTaxista";
	private static final String USER_ID      = "user_id";
	private static final String CLIENTE_ID   = "cliente_id";
	private static final String SOLICITACAO_ID = "id";
	
	// Campos temporários para o cache
	private String c_id, u_id, s_id;
	
	private DetalhesTaxistaObj objeto;
	
	public DetalhesTaxistaService(Context ctx, ICallback callback) {
		super(ctx, callback, URL_DETALHES, true);
		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String result) {
		Gson gson = new Gson();
		
		objeto = gson.fromJson(result, DetalhesTaxistaObj.class);
		// These ids are assigned only in prepareToSend. If it has not run on this instance, the
		// reply receives null ids.
		objeto.setCliente_id(c_id);
		objeto.setId(s_id);
		objeto.setUser_id(u_id);

		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<String, Object>();
		
		addParam(params, USER_ID, objeto.getUser_id());
		addParam(params, CLIENTE_ID, objeto.getCliente_id());
		addParam(params, SOLICITACAO_ID, objeto.getId());
		// Cache
		c_id = objeto.getCliente_id();
		u_id = objeto.getUser_id();
		s_id = objeto.getId();

		return params;
	}
	
	@Override
	public boolean enviar(DefaultObj obj) {
		objeto = (DetalhesTaxistaObj) obj; 

		return super.enviar();
	}

}
