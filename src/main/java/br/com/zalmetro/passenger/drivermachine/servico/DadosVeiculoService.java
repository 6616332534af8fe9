/*
 * Searches for vehicle data at veiculo/pesquisa by plate and/or driver id and parses the reply
 * into a DadosVeiculoObj. enviar stores the request object so prepareToSend can build the
 * parameters from it. The constructor switches off both the progress indicator and error display.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.DadosVeiculoObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DadosVeiculoService extends CoreCommJ {

	private static final String URL       = "veiculo/pesquisa";
	private static final String USER_ID   = "user_id";
	private static final String PLACA     = "placa";
	private static final String TAXISTA_ID = "taxista_id";
	
	private DadosVeiculoObj objeto;
	
	public DadosVeiculoService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, true);
		setShowProgress(false);
		setShowError(false);
	}
	
	@Override
	protected String getProgressMessage() {
		return ctx.getResources().getString(R.string.dadosVeiculo);
	}
	
	@Override
	protected Serializable prepareToReceive(String result) {
		Gson gson = new Gson();
		
		objeto = gson.fromJson(result, DadosVeiculoObj.class);

		return objeto;
	}
	
	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<String, Object>();
		addParam(params, USER_ID, objeto.getUser_id());
		// user_id is always sent, while placa and taxista_id are added only when Util.ehVazio
		// reports them non-empty. For example, a request with placa set and taxista_id empty sends
		// only user_id and placa.
		if (!Util.ehVazio(objeto.getPlaca()))
			addParam(params, PLACA, objeto.getPlaca());
		if (!Util.ehVazio(objeto.getTaxista_id()))
			addParam(params, TAXISTA_ID, objeto.getTaxista_id());
		return params;
	}
	
	@Override
	public boolean enviar(DefaultObj obj) {
		objeto = (DadosVeiculoObj) obj;
		
		return super.enviar();
	}

}
