/*
 * Cancels a ride on the passenger's behalf: enviar(DefaultObj) stores the request, prepareToSend
 * sends the user, client and ride ids, the cancellation reason and two cancellation-fee values,
 * and prepareToReceive replaces the stored request with the parsed reply.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.CancelarCorridaPassageiroObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CancelarCorridaPassageiroService extends CoreCommJ {

	private CancelarCorridaPassageiroObj	objeto;
	
	private static final String URL = "solicitacao/cancelamento";
	private static final String USER_ID = "user_id";
	private static final String CLIENTE_ID = "cliente_id";
	/**
	 * The ride id goes under the plain key id, not solicitacao_id.
	 */
	private static final String SOLICITACAO_ID = "id";
	private static final String MOTIVO_CANCELAMENTO_ID = "motivo_cancelamento_id";
	
	/**
	 * Public, unlike the other keys, so code outside this class can use the same names.
	 */
	public static final String VISUALIZOU_TAXA_CANCELAMENTO = "visualizou_taxa_cancelamento";
	public static final String CONFIRMOU_MENSAGEM_CANCELAMENTO = "confirmou_mensagem_cancelamento";
	
	public CancelarCorridaPassageiroService(Context ctx, ICallback callb) {
		super(ctx, callb, URL, false);
		
		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String input) {
		Gson result = new Gson();
		objeto = result.fromJson(input, CancelarCorridaPassageiroObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		
		addParam(paramMap, USER_ID, objeto.getUser_id());
		addParam(paramMap, CLIENTE_ID, objeto.getCliente_id());
		addParam(paramMap, SOLICITACAO_ID, objeto.getId());
		addParam(paramMap, MOTIVO_CANCELAMENTO_ID, objeto.getMotivo_cancelamento_id());
		// Both values come straight from the request object's getters and are passed to addParam
		// unchanged.
		addParam(paramMap, VISUALIZOU_TAXA_CANCELAMENTO, objeto.getVisualizouTaxaCancelamento());
		addParam(paramMap, CONFIRMOU_MENSAGEM_CANCELAMENTO, objeto.getConfirmouMensagemCancelamento());
		
		return paramMap;
	}
	
	/**
	 * Must run before the base send, since prepareToSend reads objeto's fields.
	 */
	public boolean enviar(DefaultObj obj) { 
		objeto = (CancelarCorridaPassageiroObj) obj;
		return super.enviar();
	}

}
