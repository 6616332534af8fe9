/*
 * Submits a driver rating: enviar(DefaultObj) stores the request, prepareToSend sends user_id plus
 * solicitacao as JSON text, and prepareToReceive overwrites the stored object with the parsed
 * reply.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.AvaliarTaxistaObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AvaliarTaxistaService extends CoreCommJ {
	
	private AvaliarTaxistaObj	objeto;
	
	private static final String URL = "solicitacao/avaliacaoTaxista";
	private static final String USER_ID = "user_id";
	private static final String SOLICITACAO = "solicitacao";
	
	public AvaliarTaxistaService(Context ctx, ICallback callb) {
		super(ctx, callb, URL, false);
		// Passes false for both progress and error display; it is the only service in this set
		// that turns progress off.
		setShowProgress(false);
		setShowError(false);
	}

	@Override
	protected Serializable prepareToReceive(String input) {
		Gson result = new Gson();
		objeto = result.fromJson(input, AvaliarTaxistaObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Gson req = new Gson();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		
		addParam(paramMap, USER_ID, objeto.getUser_id());
		// A null solicitacao is sent as the text null.
		addParam(paramMap, SOLICITACAO, req.toJson(objeto.getSolicitacao()));
		
		return paramMap;
	}
	
	/**
	 * The cast fails with ClassCastException for other DefaultObj types.
	 */
	public boolean enviar(DefaultObj obj) { 
		objeto = (AvaliarTaxistaObj) obj;
		return super.enviar();
	}	

}
