/*
 * Records acceptance of the terms of use and privacy policy: enviar(DefaultObj) stores the
 * request, prepareToSend builds form parameters from it, and prepareToReceive replaces the stored
 * object with the parsed reply. Progress is shown, while false is passed to setShowError for this
 * call.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.AceitarTermoObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AceitarTermoService extends CoreCommJ {
	
	private AceitarTermoObj objeto;
	
	private static final String URL = "termos/aceitarTermos";
	private static final String BANDEIRA_ID = "bandeira_id";
	private static final String CLIENTE_ID = "cliente_id";
	private static final String TERMOS_USO_ID = "termos_uso_id";
	private static final String POLITICA_PRIVACIDADE_ID = "politica_privacidade_id";
	
	public AceitarTermoService(Context ctx, ICallback callb) {
		super(ctx, callb, URL, false);
		setShowProgress(true);
		setShowError(false);
	}

	@Override
	protected Serializable prepareToReceive(String input) {
		Gson result = new Gson();
		objeto = result.fromJson(input, AceitarTermoObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		
		// The brand and client ids are added unconditionally, unlike the two document ids below.
		addParam(paramMap, BANDEIRA_ID, objeto.getBandeira_id());
		addParam(paramMap, CLIENTE_ID, objeto.getCliente_id());
		
		// Each document id is sent only when Util.ehVazio reports it non-empty, so a request may
		// carry either id, both or neither.
		if(!Util.ehVazio(objeto.getTermos_uso_id())){
			addParam(paramMap, TERMOS_USO_ID, objeto.getTermos_uso_id());
		}
		if(!Util.ehVazio(objeto.getPolitica_privacidade_id())){
			addParam(paramMap, POLITICA_PRIVACIDADE_ID, objeto.getPolitica_privacidade_id());
		}
		
		
		return paramMap;
	}
	
	public boolean enviar(DefaultObj obj) { 
		objeto = (AceitarTermoObj) obj;
		return super.enviar();
	}	

}
