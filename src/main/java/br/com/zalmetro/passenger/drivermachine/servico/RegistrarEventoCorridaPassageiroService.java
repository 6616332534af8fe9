/*
 * Registers a ride event from the passenger side. The caller's object supplies the user id, client
 * id, ride id and event text, sent as user_id, cliente_id, id and registro. The reply is parsed
 * into a new RegistrarEventoCorridaPassageiroObj, and the event text that was sent is copied onto
 * it before it is returned. enviar must set objeto first, because both hooks read it.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.RegistrarEventoCorridaPassageiroObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RegistrarEventoCorridaPassageiroService extends CoreCommJ {

	private static final String URL = "solicitacao/registroCorrida";
	/**
	 * The ride id goes out under the key "id", not "solicitacao_id".
	 */
	private static final String SOLICITACAO_ID = "id";
	private final static String USER_ID = "user_id";
	private final static String CLIENTE_ID = "cliente_id";
	private final static String REGISTRO = "registro";
	private RegistrarEventoCorridaPassageiroObj objeto;
	/**
	 * Holds the sent event text while prepareToReceive swaps objeto for the parsed reply;
	 * afterwards it keeps the last value.
	 */
	private String registro_aux;


	public RegistrarEventoCorridaPassageiroService(final Context ctx, ICallback callback) {
		super(ctx, callback, URL, false);
		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(final String jsonString) {
		Gson gson = new Gson();
		// Mantém no objeto de resposta o registro que foi enviado
		registro_aux = objeto.getRegistro();
		objeto = gson.fromJson(jsonString, RegistrarEventoCorridaPassageiroObj.class);
		objeto.setRegistro(registro_aux);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> parametros = new HashMap<>();
		addParam(parametros, USER_ID, objeto.getUser_id());
		addParam(parametros, CLIENTE_ID, objeto.getCliente_id());
		addParam(parametros, SOLICITACAO_ID, objeto.getId());
		addParam(parametros, REGISTRO, objeto.getRegistro());
		return parametros;
	}

	@Override
	public boolean enviar(final DefaultObj object) {
		objeto = (RegistrarEventoCorridaPassageiroObj)object;
		return super.enviar();
	}
}
