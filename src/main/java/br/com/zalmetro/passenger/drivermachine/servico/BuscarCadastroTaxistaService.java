/*
 * Looks up a driver's registration by id: enviar(DefaultObj) stores the query, prepareToSend sends
 * user_id and the driver id under the key id, and prepareToReceive replaces the stored query with
 * the parsed reply. While progress is shown, its message comes from the carregandoDados string
 * resource.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.BuscarCadastroTaxistaObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BuscarCadastroTaxistaService extends CoreCommJ {

	private BuscarCadastroTaxistaObj	objeto;
	
	private static final String USER_ID = "user_id";
	/**
	 * The constant is named TAXISTA but its key is id, which is what the server receives.
	 */
	private static final String TAXISTA = "id";
	
	//URLs
	private static final String URL = "taxista/pesquisa";
	
	public BuscarCadastroTaxistaService(Context ctx, ICallback callb) {
		super(ctx, callb, URL, true);
		setShowProgress(true);
	}

	@Override
	protected String getProgressMessage() {
		return ctx.getResources().getString(R.string.carregandoDados);
	}

	@Override
	protected Serializable prepareToReceive(String input) {
		Gson result = new Gson();
		// After a reply, objeto holds the reply, so reuse needs a fresh enviar(DefaultObj).
		objeto = result.fromJson(input, BuscarCadastroTaxistaObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		addParam(paramMap, USER_ID, objeto.getUser_id());
		addParam(paramMap, TAXISTA, objeto.getId());
		return paramMap;
	}
	
	public boolean enviar(DefaultObj obj) {
		objeto = (BuscarCadastroTaxistaObj) obj;
		return super.enviar();
	}

}
