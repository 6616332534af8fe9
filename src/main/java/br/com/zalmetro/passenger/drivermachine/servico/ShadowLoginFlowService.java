/*
 * Starts a self-service login flow with a request that has no parameters and no session token. The
 * reply is parsed into a ShadowLoginFlowObj. tratarUrl rewrites the base address the request is
 * sent to.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ShadowLoginFlowObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.BaseCallback;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

public class ShadowLoginFlowService extends CoreCommJ {
	private static final String URL_LOGIN = "self-service/login/api";
	private ShadowLoginFlowObj objeto;

	public ShadowLoginFlowService(final Context ctx, BaseCallback callback) {
		super(ctx, callback, URL_LOGIN, true);
		super.setSendSessionToken(false);
		setShowProgress(false);
	}

	@Override
	protected Serializable prepareToReceive(final String jsonString) {
		Gson gson = new Gson();
		ShadowLoginFlowObj retorno = gson.fromJson(jsonString, ShadowLoginFlowObj.class);
		return objeto = retorno;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		// A null map, because starting the flow needs no form fields.
		return null;
	}

	@Override
	public boolean enviar(final DefaultObj object) {
		return super.enviar();
	}

    /**
     * Sets instanceUrl to the inherited URL with every "api/" removed, since String.replace
     * replaces all matches; for example, "a/api/b" becomes "a/b".
     */
    @Override
    public void tratarUrl() {
		String urlBase = URL;
		instanceUrl = urlBase.replace("api/", "");
    }
}
