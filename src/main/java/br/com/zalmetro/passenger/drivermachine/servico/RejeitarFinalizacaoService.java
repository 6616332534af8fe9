/*
 * Sends a rejection of a ride's finalization. The user id goes as a plain field. The caller's
 * whole solicitacao object is serialized to JSON text with Gson and sent as a single parameter.
 * The reply is parsed into a new RejeitarFinalizacaoObj that replaces objeto.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.RejeitarFinalizacaoObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RejeitarFinalizacaoService extends CoreCommJ {
	private static final String URL = "solicitacao/rejeitarFinalizacao";
	private static final String SOLICITACAO = "solicitacao";
	private static final String USER_ID = "user_id";


	private RejeitarFinalizacaoObj objeto;

	public RejeitarFinalizacaoService(final Context ctx, ICallback callback) {
		super(ctx, callback, URL, false);
		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(final String jsonString) {
		Gson gson = new Gson();
		RejeitarFinalizacaoObj retorno = gson.fromJson(jsonString, RejeitarFinalizacaoObj.class);
		objeto = retorno;
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Gson gson = new Gson();
		Map<String, Object> parametros = new HashMap<>();
		addParam(parametros, USER_ID, objeto.getUser_id());
		// The nested object is turned into JSON text so that it fits in the single "solicitacao"
		// value. If getSolicitacao returns null, Gson produces the text "null".
		addParam(parametros, SOLICITACAO, gson.toJson(objeto.getSolicitacao()));
		return parametros;
	}

	@Override
	public boolean enviar(final DefaultObj object) {
		objeto = (RejeitarFinalizacaoObj) object;
		return super.enviar();
	}
}
