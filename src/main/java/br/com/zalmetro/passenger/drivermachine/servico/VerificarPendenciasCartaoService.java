/*
 * Asks the server whether a card can be registered for the current client. The request sends only
 * cliente_id, taken from the saved ClienteSetupObj, so the object given to enviar does not change
 * the parameters. The reply is parsed as a plain DefaultObj. setSendSessionToken is not called
 * here, so the base default applies, and errors are not shown as messages.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.BaseCallback;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class VerificarPendenciasCartaoService extends CoreCommJ {
	
	// URL
	private static final String URL = "cartao/viabilidadeCadastroCartaoCliente";

	// TAGS
	private static final String CLIENTE_ID = "cliente_id";
	
	private DefaultObj objeto;

	public VerificarPendenciasCartaoService( Context context, BaseCallback callback ) {
		super(context, callback, URL, true);
		setShowProgress( true );
		setShowError(false);
	}

	protected Serializable prepareToReceive(String JSON) {
		Gson GSON = new Gson();
		return (objeto = GSON.fromJson( JSON, DefaultObj.class ));
	}

	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<>();

		// The client id is read from the stored setup each time the request is built, so it
		// reflects the setup saved at send time.
		addParam(params, CLIENTE_ID, ClienteSetupObj.carregar(ctx).getClienteID());

		return params;
	}

	public boolean enviar(DefaultObj objeto) {
		this.objeto = objeto;		
		return super.enviar();
	}
}
