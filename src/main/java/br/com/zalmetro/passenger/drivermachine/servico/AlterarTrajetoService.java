/*
 * Sends a route change for a ride: enviar(DefaultObj) stores the request, prepareToSend maps it to
 * cliente_id, user_id and the solicitacao serialized to JSON, and prepareToReceive replaces the
 * stored object with the parsed reply. The constructor sets neither progress nor error display,
 * leaving CoreCommJ's defaults.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.AlterarTrajetoObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.BaseCallback;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AlterarTrajetoService extends CoreCommJ {
	
	private AlterarTrajetoObj objeto;
	
	private static final String URL = "solicitacao/alterarTrajeto";
	private static final String CLIENTE_ID = "cliente_id";
	private static final String USER_ID = "user_id";
	private static final String SOLICITACAO = "solicitacao";
	
	public AlterarTrajetoService(Context ctx, BaseCallback callb) {
		super(ctx, callb, URL, false);
	}

	@Override
	protected Serializable prepareToReceive(String input) {
		Gson result = new Gson();
		objeto = result.fromJson(input, AlterarTrajetoObj.class);
		return objeto;
	}
	
	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		
		addParam(paramMap, CLIENTE_ID, objeto.getCliente_id());
		addParam(paramMap, USER_ID, objeto.getUser_id());
		// A null solicitacao becomes the text null rather than an absent value.
		addParam(paramMap, SOLICITACAO, new Gson().toJson(objeto.getSolicitacao()));
		
		return paramMap;
	}
	
	public boolean enviar(DefaultObj obj) { 
		objeto = (AlterarTrajetoObj) obj;
		return super.enviar();
	}	

}
