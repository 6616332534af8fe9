/*
 * Fetches lost-object occurrences for the current client. prepareToSend reads the client id from
 * the saved ClienteSetupObj each time the request is built. prepareToReceive parses the reply with
 * a plain Gson into an OcorrenciasObjetosPerdidosObj, stores it in objeto and returns it.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.OcorrenciasObjetosPerdidosObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class OcorrenciasObjetosPerdidosService extends CoreCommJ {
	private static final String URL = "objetoPerdido/index";
	private final static String CLIENTE_ID = "cliente_id";
	private OcorrenciasObjetosPerdidosObj objeto;

	public OcorrenciasObjetosPerdidosService(final Context ctx, ICallback callback) {
		super(ctx, callback, URL, true);
		setShowProgress(true);
		setShowError(false);
	}

	@Override
	protected Serializable prepareToReceive(final String jsonString) {
		Gson gson = new Gson();
		OcorrenciasObjetosPerdidosObj retorno = gson.fromJson(jsonString, OcorrenciasObjetosPerdidosObj.class);
		return objeto = retorno;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> parametros = new HashMap<String, Object>();
		// The client id comes from saved setup rather than from the object given to enviar, so the
		// request always targets whichever client is stored on the device.
		addParam(parametros, CLIENTE_ID, ClienteSetupObj.carregar(ctx).getClienteID());
		return parametros;
	}

	@Override
	public boolean enviar(final DefaultObj object) {
		objeto = (OcorrenciasObjetosPerdidosObj)object;
		return super.enviar();
	}
	
	@Override
	protected String getProgressMessage() {
		// The text shown while the request runs comes from the app's string resources.
		return ctx.getString(R.string.carregando);
	}
}
