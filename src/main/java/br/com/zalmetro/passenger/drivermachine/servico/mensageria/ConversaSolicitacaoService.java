/*
 * Requests the conversation for a ride request from mensagem/conversaSolicitacao, sending
 * solicitacao_id and cliente_id. enviar stores the given object in objeto, and prepareToSend reads
 * its ids from that field. prepareToReceive later parses the JSON reply into the same field,
 * replacing the request object. So enviar must be used for each send, because it sets what
 * prepareToSend reads.
 */
package br.com.zalmetro.passenger.drivermachine.servico.mensageria;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ConversaSolicitacaoObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ConversaSolicitacaoService extends CoreCommJ{
	
	private static final String URL = "mensagem/conversaSolicitacao";
	private static final String SOLICITACAO_ID = "solicitacao_id";
	private static final String CLIENTE_ID = "cliente_id";
	
	//declaração dos objetos de controle dos dados
	private ConversaSolicitacaoObj objeto;

	public ConversaSolicitacaoService(Context context, ICallback callback) {
		super(context, callback, URL, true);
	}

	@Override
	protected Serializable prepareToReceive(String json) {

		// The parsed reply replaces the request object, so a later send without enviar would reuse
		// the reply's ids.
		objeto = new Gson().fromJson(json, ConversaSolicitacaoObj.class);
		
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> parametros = new HashMap<String, Object>();

		//PreparaÃ§Ã£o dos parÃ¢metros utilizados nessa chamada
		addParam(parametros, SOLICITACAO_ID, objeto.getSolicitacao_id());
		addParam(parametros, CLIENTE_ID, objeto.getCliente_id());
		
		return parametros;
	}
	
	public boolean enviar(DefaultObj objeto) {
	    // The argument must be a ConversaSolicitacaoObj, or this cast throws ClassCastException
	    // before anything is sent.
	    this.objeto = (ConversaSolicitacaoObj) objeto;
		return super.enviar();
	}

}
