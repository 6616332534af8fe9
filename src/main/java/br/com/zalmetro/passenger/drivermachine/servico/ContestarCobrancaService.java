/*
 * Submits a charge dispute for a ride to solicitacao/contestarCobranca and parses the reply into a
 * ContestarCobrancaObj. enviar stores the caller's object. prepareToSend combines that object's
 * request id, client id and reason with two values from the device: the stored FCM token and the
 * app version.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ContestarCobrancaObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ContestarCobrancaService extends CoreCommJ {

	private static final String URL = "solicitacao/contestarCobranca";

	private static final String USER_ID       = "user_id";
	private static final String CLIENTE_ID    = "cliente_id";
	private static final String SOLICITACAO_ID = "id";
	private static final String MOTIVO        = "motivo";
	private static final String VERSAO        = "versao";

	private ContestarCobrancaObj objeto;

	public ContestarCobrancaService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, false);
		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String result) {
		Gson gson = new Gson();

		objeto = gson.fromJson(result, ContestarCobrancaObj.class);

		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		// The user_id parameter comes from the token saved in FcmConfigObj, not from the request
		// object, so the caller has no way to set it.
		FcmConfigObj obj = FcmConfigObj.carregar(ctx);

		Map<String, Object> params = new HashMap<>();
		addParam(params, USER_ID, obj.getToken());
		addParam(params, VERSAO, ManagerUtil.getAppVersion(ctx));

		addParam(params, SOLICITACAO_ID, objeto.getSolicitacao_id());
		addParam(params, CLIENTE_ID, objeto.getCliente_id());
		addParam(params, MOTIVO, objeto.getMotivo());

		return params;
	}

	@Override
	public boolean enviar(DefaultObj obj) {
		// This is stored before super.enviar() because prepareToSend reads solicitacao_id,
		// cliente_id and motivo from this field.
		objeto = (ContestarCobrancaObj) obj;
		return super.enviar();
	}

}
