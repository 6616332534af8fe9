/*
 * Keeps one on/off flag in a shared instance, loaded once from the "SHARED_PREFS" file with false
 * when it is absent, and written back by salvar with a synchronous commit.
 */
package br.com.zalmetro.passenger.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

public class MessageVoiceSetupObj {
	private Boolean ativo;
	
	private static MessageVoiceSetupObj instance = null;

	private MessageVoiceSetupObj() {
	}

	public void salvar(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		
		editor.putBoolean("MessageVoiceSetupObj_ativo", ativo);
		editor.commit();
	}
	
	public static MessageVoiceSetupObj carregar(Context context) {
		if (instance == null) {
			instance = new MessageVoiceSetupObj();

			SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
			instance.ativo = sharedPref.getBoolean("MessageVoiceSetupObj_ativo", false);
		}
		return instance;
	}
	
	/**
	 * Returns the boxed Boolean, which carregar always sets to a non-null value.
	 */
	public Boolean isAtivo() {
		return ativo;
	}
	public void setAtivo(Boolean ativo) {
		this.ativo = ativo;
	}
}
