/*
 * Loads the passenger configuration from configuracao/passageiro, sending the user and client ids,
 * the device position and the running app version. enviar keeps the caller's
 * BandeiraConfiguracaoObj so prepareToSend can read those values. prepareToReceive parses the
 * reply into a new BandeiraConfiguracaoObj. The constructor disables the session token and turns
 * on the base class's forced-retry option.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.BandeiraConfiguracaoObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.BooleanJsonAdapter;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ConfiguracaoService extends CoreCommJ {
	private static final String URL = "configuracao/passageiro";

	private static final String USER_ID     = "user_id";
	private static final String CLIENTE_ID  = "cliente_id";
	private static final String VERSAO      = "versao";
	private static final String LAT         = "lat";
	private static final String LNG         = "lng";
	
	private BandeiraConfiguracaoObj objeto;
	
	public ConfiguracaoService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, true);
		super.setSendSessionToken(false);
		super.setForceRetry(true);
		setShowProgress(true);
	}
	
	@Override
	protected Serializable prepareToReceive(String result) {
		// Fields of type Boolean in the response are read through BooleanJsonAdapter instead of
		// Gson's default handling, so their values follow that adapter's conversion rules.
		Gson gson = new GsonBuilder()
				.registerTypeAdapter(Boolean.class, new BooleanJsonAdapter())
				.create();
		
		objeto = gson.fromJson(result, BandeiraConfiguracaoObj.class);

		return objeto;
	}
	
	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<String, Object>();
		addParam(params, USER_ID, objeto.getUser_id());
		addParam(params, CLIENTE_ID, objeto.getCliente_id());
		addParam(params, LAT, objeto.getLat());
		addParam(params, LNG, objeto.getLng());
		// The version is read from the installed app each time the request is built, not taken
		// from objeto.
		addParam(params, VERSAO, ManagerUtil.getAppVersion(ctx));
		return params;
	}
	
	@Override
	public boolean enviar(DefaultObj obj) {
		objeto = (BandeiraConfiguracaoObj) obj;

		return super.enviar();
	}

}
