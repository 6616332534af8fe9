/*
 * Submits a new ride request to solicitacao20/nova: enviar(DefaultObj) stores the request,
 * prepareToSend turns it into user_id, versao and a JSON-encoded solicitacao parameter, and
 * prepareToReceive parses the reply back into the same field.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.AgendarTaxiObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AgendarTaxiService extends CoreCommJ {
	
	private AgendarTaxiObj objeto;
	
	private static final String URL_SOLICITAR_TAXI = "solicitacao20/nova";
	private static final String SOLICITACAO = "solicitacao";
	private static final String USER_ID = "user_id";
	private static final String VERSAO = "versao";
	
	public AgendarTaxiService(Context ctx, ICallback callb) {
		super(ctx, callb, URL_SOLICITAR_TAXI, false);
		setShowProgress(true);
	}

	/**
	 * Replaces the stored request with the server's reply, so a later send without
	 * enviar(DefaultObj) would use reply data.
	 */
	@Override
	protected Serializable prepareToReceive(String input) {
		Gson result = new Gson();
		objeto = result.fromJson(input, AgendarTaxiObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Gson req = new Gson();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		
		addParam(paramMap, USER_ID, objeto.getUser_id());
		addParam(paramMap, VERSAO, objeto.getVersao());
		addParam(paramMap, SOLICITACAO, req.toJson(objeto.getSolicitacao()));
				
		return paramMap;
	}
	
	/**
	 * The cast throws ClassCastException for any other DefaultObj subtype; the object must be
	 * stored before the base send, since prepareToSend reads it.
	 */
	public boolean enviar(DefaultObj obj) { 
		objeto = (AgendarTaxiObj) obj;
		return super.enviar();
	}	

}
