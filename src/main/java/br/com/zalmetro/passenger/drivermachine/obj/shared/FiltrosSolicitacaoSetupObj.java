/*
 * Tracks which request filters are switched on, as a map from each filter's string identifier to a
 * flag, stored in "SHARED_PREFS" as one boolean per key. carregar seeds the map once from the
 * filters passed on its first call; edits then stay in memory until salvar writes every key in the
 * map.
 */
package br.com.zalmetro.passenger.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.zalmetro.passenger.drivermachine.obj.json.EstimativasCategoriasObj;

import java.util.HashMap;

public class FiltrosSolicitacaoSetupObj {
	private HashMap<String, Boolean> filtrosAtivos;

	private static FiltrosSolicitacaoSetupObj instance = null;

	private FiltrosSolicitacaoSetupObj() {
	}

	public void salvar(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		for (String key : filtrosAtivos.keySet()) {
			editor.putBoolean("FiltrosSolicitacaoSetupObj_" + key, filtrosAtivos.get(key));
		}

		editor.commit();
	}

	/**
	 * filtros is read only on the first call; later calls return the cached map unchanged, so
	 * filters added afterwards get in only through setValue.
	 */
	public static FiltrosSolicitacaoSetupObj carregar(Context context, EstimativasCategoriasObj.FiltroSolicitacao[] filtros) {
		if (instance == null) {
			instance = new FiltrosSolicitacaoSetupObj();
			instance.filtrosAtivos = new HashMap<>();

			SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);

			if (filtros != null) {
				for (int i = 0; i < filtros.length; i++) {
					String key = filtros[i].getStringIdentifier();
					boolean value = sharedPref.getBoolean("FiltrosSolicitacaoSetupObj_" + key, false);
					instance.filtrosAtivos.put(key, value);
				}
			}
		}
		return instance;
	}

	public HashMap<String, Boolean> getFiltrosAtivos() {
		return filtrosAtivos;
	}

	public boolean getValue(String filterKey) {
		if (filtrosAtivos == null)
			return false;

		// A missing key or null value counts as false.
		return Boolean.TRUE.equals(filtrosAtivos.get(filterKey));
	}

	public void setValue(String filterKey, boolean value) {
		filtrosAtivos.put(filterKey, value);
	}

	public void limparFiltros() {
		// Replacing the values of existing keys is not a structural change, so calling put while
		// iterating keySet is allowed; nothing is persisted until salvar.
		for (String key : filtrosAtivos.keySet()) {
			filtrosAtivos.put(key, false);
		}
	}
}
