/*
 * Holds one rating draft (nota, checked, anotacao) in a single process-wide object backed by the
 * SHARED_PREFS preferences file. carregar builds that instance from stored values on its first
 * call and returns the same object afterwards. The setters change only memory until salvar writes
 * all three keys with a synchronous commit.
 */
package br.com.zalmetro.passenger.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Avaliação do taxista da corrida atual (nota, marcação e anotação), salva no dispositivo
 */
public class AvaliacaoSetupObj {
	private int nota;
	private boolean checked;
	private String anotacao;

	private static AvaliacaoSetupObj instance = null;

	private AvaliacaoSetupObj() {
	}

	public void salvar(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putInt("AvaliacaoSetupObj_nota", nota);
		editor.putBoolean("AvaliacaoSetupObj_checked", checked);
		editor.putString("AvaliacaoSetupObj_anotacao", anotacao);
		editor.commit();
	}

	/**
	 * Resets to the same defaults carregar uses for missing keys and persists them at once.
	 */
	public void apagar(Context context) {
		this.nota = 0;
		this.checked = false;
		this.anotacao = "";
		salvar(context);
	}

	/**
	 * Later calls ignore context and return the cached object, including unsaved edits; on a fresh
	 * install the values are 0, false and an empty string.
	 */
	public static AvaliacaoSetupObj carregar(Context context) {
		if (instance == null) {
			instance = new AvaliacaoSetupObj();

			SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
			instance.nota = sharedPref.getInt("AvaliacaoSetupObj_nota", 0);
			instance.checked = sharedPref.getBoolean("AvaliacaoSetupObj_checked", false);
			instance.anotacao = sharedPref.getString("AvaliacaoSetupObj_anotacao", "");
		}
		return instance;
	}

	public int getNota() {
		return nota;
	}

	public void setNota(int nota) {
		this.nota = nota;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getAnotacao() {
		return anotacao;
	}

	public void setAnotacao(String anotacao) {
		this.anotacao = anotacao;
	}
}
