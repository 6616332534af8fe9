/*
 * Lists the passenger's scheduled rides from solicitacao20/listaProgramadasPassageiro. enviar
 * keeps the caller's ListaCorridasAgendadasObj so prepareToSend can send its user_id and
 * cliente_id. prepareToReceive replaces that object with the parsed list response, which it
 * returns.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ListaCorridasAgendadasObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CorridasAgendadasService extends CoreCommJ {

	private static final String URL         = "solicitacao20/listaProgramadasPassageiro";
	private static final String CLIENTE_ID  = "cliente_id";
	private static final String USER_ID     = "user_id";

	private ListaCorridasAgendadasObj objeto;

	public CorridasAgendadasService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, true);
		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String result) {
		Gson gson = new Gson();

		// After a reply, objeto holds the parsed list rather than the request. Unless enviar(obj)
		// sets a new request, prepareToSend would read its ids from the response.
		objeto = gson.fromJson(result, ListaCorridasAgendadasObj.class);

		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Gson gson = new Gson();

		Map<String, Object> params = new HashMap<String, Object>();
		addParam(params, USER_ID, objeto.getUser_id());
		addParam(params, CLIENTE_ID, objeto.getCliente_id());

		return params;
	}

	@Override
	public boolean enviar(DefaultObj obj) {
		objeto = (ListaCorridasAgendadasObj) obj;

		return super.enviar();
	}
}
