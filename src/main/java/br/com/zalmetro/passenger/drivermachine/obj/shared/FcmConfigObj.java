/*
 * Caches a token string and a version number read from the "SHARED_PREFS" file under
 * "Configuracao_" keys; carregar loads them once into a shared instance, and salvar writes them
 * back with a synchronous commit.
 */
package br.com.zalmetro.passenger.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

public class FcmConfigObj {
	private int version;
	private String token;
	
	private static FcmConfigObj instance = null;
	
	/**
	 * The constructor is public, so an object built with new is separate from the instance
	 * carregar returns.
	 */
	public FcmConfigObj() {
	}
	
	public void salvar(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putString("Configuracao_registrationID", token);
		editor.putInt("Configuracao_version", getVersion());
		editor.commit();
	}
	
	/**
	 * Being synchronized stops two threads from both creating and loading the instance; missing
	 * keys give "" and 0.
	 */
	public synchronized static FcmConfigObj carregar(Context context) {
		if (instance == null) {
			instance = new FcmConfigObj();

			SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
			instance.setToken(sharedPref.getString("Configuracao_registrationID", ""));
			instance.setVersion(sharedPref.getInt("Configuracao_version", 0));
		}
		return instance;
	}

	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}

	
}
