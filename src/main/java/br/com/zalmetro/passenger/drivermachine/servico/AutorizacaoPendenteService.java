/*
 * Queries pending authorizations: the request is an AutorizacaoPendenteObj stored by
 * enviar(DefaultObj), but prepareToReceive parses the reply as a DetalhesCorridaClienteObj into a
 * separate field, so the request survives the response. It and BuscarCadastroTaxistaService pass
 * true as the fourth CoreCommJ argument; the other CoreCommJ services in this set pass false.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.AutorizacaoPendenteObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AutorizacaoPendenteService extends CoreCommJ {
	
	//Objetos
	private AutorizacaoPendenteObj objeto;
	/**
	 * Holds the parsed reply, kept apart from objeto, unlike the services that reuse one field.
	 */
	private DetalhesCorridaClienteObj obj;
	
	//Campos
	private static final String USER_ID = "user_id";
	private static final String CLIENTE_ID = "cliente_id";
	
	//URL
	private static final String URL = "solicitacao/pendenteAutorizacao";
	
	public AutorizacaoPendenteService(Context ctx, ICallback callb) {
		super(ctx, callb, URL, true);
		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String input) {
		obj = new Gson().fromJson(input, DetalhesCorridaClienteObj.class);
		return obj;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		addParam(paramMap, USER_ID, objeto.getUser_id());
		addParam(paramMap, CLIENTE_ID, objeto.getCliente_id());
		return paramMap;
	}
	
	public boolean enviar(DefaultObj obj) {
		objeto = (AutorizacaoPendenteObj) obj;
		return super.enviar();
	}	

}
