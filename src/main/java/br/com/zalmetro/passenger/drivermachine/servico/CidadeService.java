/*
 * Fetches the list of cities for a state id (uf_id) from the cidade endpoint, backed by a
 * per-state offline cache held in CidadeSavedObj. enviar first tries the cached JSON and answers
 * the callback directly when it parses into a successful CidadeObj; otherwise it falls back to the
 * network request. prepareToReceive keeps that cache in step: a successful reply is saved as the
 * new cache entry for the state, and a failed one deletes it.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.CidadeObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.CidadeSavedObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CidadeService extends CoreCommJ {

	private static final String URL_CIDADE = "cidade";
	private static final String UF_ID      = "uf_id";
	
	private CidadeObj objeto;
	/**
	 * enviar stores the state id here so that prepareToReceive loads and updates the cache entry
	 * of the same state that was requested.
	 */
	private String    ufID;
	
	public CidadeService(Context ctx, ICallback callback) {
		super(ctx, callback, URL_CIDADE, true);
		setShowProgress(true);
	}
	
	@Override
	protected Serializable prepareToReceive(String result) {
		Gson gson = new Gson();
		
		objeto = gson.fromJson(result, CidadeObj.class);
		
		// Atualiza os dados salvos offline
		CidadeSavedObj savedObj = CidadeSavedObj.carregar(ctx, ufID);

		if (objeto.isSuccess()) {
			savedObj.setCidadeJson(result);
			savedObj.salvar(ctx);
		} else {
			// Apaga cidades salvas offline
			savedObj.apagar(ctx);
		}
		
		return objeto;
	}
	
	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<String, Object>();
		addParam(params, UF_ID, objeto.getUf_id());
		return params;
	}
	
	@Override
	public boolean enviar(DefaultObj obj) {
		objeto = (CidadeObj) obj;
		ufID   = objeto.getUf_id();
		
		// Verifica se possui informações no cache
		CidadeSavedObj savedObj = CidadeSavedObj.carregar(ctx, objeto.getUf_id());
		String json = savedObj.getCidadeJson();
		
		if (!Util.ehVazio(json)) {
			Gson gson = new Gson();
			try {
				objeto = gson.fromJson(json, CidadeObj.class);
				// A cached hit returns true with no request made. A parse error, caught below, or
				// an unsuccessful cached result drops through to the network call.
				if (objeto.isSuccess() && callback instanceof ICallback) {
					((ICallback) callback).callback(null, objeto);
					return true;
				}
			} catch (Exception e) {}
		}

		return super.enviar();
	}

}
