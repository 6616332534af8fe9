/*
 * Loads earlier messages of a conversation from mensagem/listaAnteriores and parses the reply as a
 * ListaAnterioresObj. enviar stores the request object, and prepareToSend reads cliente_id,
 * conversa_id and primeira from it. The parsed reply then overwrites that field. A progress
 * indicator is shown while the request runs.
 */
package br.com.zalmetro.passenger.drivermachine.servico.mensageria;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ListaAnterioresObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ListaAnterioresService extends CoreCommJ{
	
	private static final String URL = "mensagem/listaAnteriores";
	private static final String CONVERSA_ID = "conversa_id";
	private static final String TAXI_ID = "cliente_id";
	private static final String PRIMEIRA = "primeira";
	
	//declaração dos objetos de controle dos dados
	private ListaAnterioresObj objeto;

	public ListaAnterioresService(Context context, ICallback callback) {
		super(context, callback, URL, true);
		this.setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String json) {

		objeto = new Gson().fromJson(json, ListaAnterioresObj.class);
		
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> parametros = new HashMap<String, Object>();

		//PreparaÃ§Ã£o dos parÃ¢metros utilizados nessa chamada
		addParam(parametros, TAXI_ID, objeto.getCliente_id());
		addParam(parametros, CONVERSA_ID, objeto.getConversa_id());
		// primeira is sent together with the conversation id, so the server gets the object's
		// primeira value alongside it.
		addParam(parametros, PRIMEIRA, objeto.getPrimeira());
		
		return parametros;
	}
	
	public boolean enviar(DefaultObj objeto) {
	    // Any object that is not a ListaAnterioresObj makes this cast throw ClassCastException.
	    this.objeto = (ListaAnterioresObj) objeto;
		return super.enviar();
	}

}
