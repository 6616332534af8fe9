/*
 * Fetches the messages of a conversation from mensagem/listaMensagens and parses the reply as a
 * ListaMensagensObj. enviar stores the request object, and prepareToSend reads cliente_id,
 * conversa_id and ultima from it. The parsed reply then replaces that field, so each new query
 * needs enviar again. A progress indicator is shown.
 */
package br.com.zalmetro.passenger.drivermachine.servico.mensageria;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ListaMensagensObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ListaMensagensService extends CoreCommJ {
	
	private static final String URL = "mensagem/listaMensagens";
	private static final String CLIENTE_ID = "cliente_id";
	private static final String CONVERSA_ID = "conversa_id";
	private static final String ULTIMA = "ultima";
	
	//declaração dos objetos de controle dos dados
	private ListaMensagensObj objeto;

	public ListaMensagensService(Context context, ICallback callback) {
		super(context, callback, URL, true);
		this.setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String json) {

		objeto = new Gson().fromJson(json, ListaMensagensObj.class);
		
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> parametros = new HashMap<String, Object>();

		//PreparaÃ§Ã£o dos parÃ¢metros utilizados nessa chamada
		addParam(parametros, CLIENTE_ID, objeto.getCliente_id());
		addParam(parametros, CONVERSA_ID, objeto.getConversa_id());
		// ultima is sent with the client and conversation ids, so the server gets the object's
		// ultima value alongside them.
		addParam(parametros, ULTIMA, objeto.getUltima());
		
		return parametros;
	}
	
	public boolean enviar(DefaultObj objeto) {
	    // Any object that is not a ListaMensagensObj makes this cast throw ClassCastException.
	    this.objeto = (ListaMensagensObj) objeto;
		return super.enviar();
	}

}
