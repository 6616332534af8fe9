/*
 * Requests a photo by user_id and photo id, showing a progress message while it runs.
 * prepareToReceive accepts either a JSON string, parsed into objeto when it contains "success", or
 * raw image bytes, which are attached to the current objeto. A null result or any other type
 * returns null.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ObterFotoObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.servico.core.ImageCoreCommJ;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ObterFotoService extends ImageCoreCommJ {
    private static final String URL = "foto";
    private static final String USER_ID = "user_id";
    private static final String FOTO_ID = "id";
    	
	private ObterFotoObj objeto;

	public ObterFotoService(Context ctx, ICallback callback) {	
		super(ctx, callback, URL);
		setShowProgress(true);
	}

	@Override
	protected String getProgressMessage() {
		return ctx.getResources().getString(R.string.obterFoto);
	}
	
	@Override
	protected Serializable prepareToReceive(Object result) {
		// A JSON string without "success" leaves objeto unchanged, and it is returned as it was.
		if(result == null) return null;
		else if(result instanceof String) {
			String json = (String)result;
			if(json.contains("success")) {
				Gson gson = new Gson();
				objeto = gson.fromJson(json, ObterFotoObj.class);
			}
		}
		else if(result instanceof byte[]) {			
			byte[] bitmap = (byte[]) result;			
			// The bytes go onto whichever object is stored: the one from enviar or one parsed from
			// an earlier JSON reply.
			objeto.setImageBytes(bitmap);
		}
		else {
			return null;
		}
				
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> args = new HashMap<String, Object>();		
		addParam(args, USER_ID, objeto.getUser_id());
		addParam(args, FOTO_ID, objeto.getId());
		return args;
	}

	public boolean enviar(DefaultObj obj) {
		objeto = (ObterFotoObj)obj;
		return super.enviar();
	}	

}
