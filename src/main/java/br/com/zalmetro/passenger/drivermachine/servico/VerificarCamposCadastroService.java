/*
 * Checks registration fields with the server, sending only the email, telephone and CPF values
 * that are set on the request object. enviar stores the object, and then the base enviar runs the
 * request, which calls prepareToSend to build the parameters. prepareToReceive parses the reply
 * with Gson into the same type and writes it back into the same field, so the request object is
 * replaced. The constructor turns off the session token, the progress display and the error
 * display.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.VerificarCamposCadastroObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class VerificarCamposCadastroService extends CoreCommJ {
	
	// URL
	private static final String URL_VERIFICAR_CAMPOS = "passageiro/verificarCamposCadastro";
	
	// TAGS
	private static final String EMAIL = "email";
	private static final String TELEFONE = "telefone";
	private static final String CPF = "cpf";

	// OBJETO
	private VerificarCamposCadastroObj objeto;
		
	public VerificarCamposCadastroService( Context context, ICallback callback ) {
		super( context , callback , URL_VERIFICAR_CAMPOS , false );
		super.setSendSessionToken( false );
		this.setShowProgress(false);
		this.setShowError(false);
	}

	protected Serializable prepareToReceive(String JSON) {
		Gson GSON = new Gson();
		// The parsed reply overwrites the request stored by enviar, so that field holds the
		// server's reply after a response.
		return ( objeto = GSON.fromJson(JSON, VerificarCamposCadastroObj.class));
	}

	/**
	 * Needs enviar to have set objeto first, or the getters throw a NullPointerException. A null
	 * field is left out of the map instead of being sent as an empty value.
	 */
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<>();	
		if( objeto.getEmail() != null )
			addParam(params, EMAIL, objeto.getEmail());
		
		if( objeto.getTelefone() != null )
			addParam(params, TELEFONE, objeto.getTelefone());
		
		if( objeto.getCpf() != null )
			addParam(params, CPF, objeto.getCpf());
		
		return params;
	}
	
	public boolean enviar(DefaultObj objeto) {
		// The cast throws ClassCastException if any other DefaultObj subtype is passed.
		this.objeto = (VerificarCamposCadastroObj) objeto;		
		return super.enviar();
	}
}
