/*
 * Caches one UF's city list as a raw JSON string in SHARED_PREFS, under the key CidadeSaved_json_
 * followed by the UF id. Only one instance is held at a time: carregar reuses it while the
 * requested ufID matches and otherwise replaces it with a fresh object read from storage.
 */
package br.com.zalmetro.passenger.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Object com dados relacionados as cidades de uma UF;
 */
public class CidadeSavedObj {

    private static CidadeSavedObj instance = null;

    private String ufID;
    private String cidadeJson;

    private CidadeSavedObj() {
        return;
    }

    public void salvar(Context context) {

        SharedPreferences sp = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // String concatenation turns a null ufID into the literal key suffix null.
        editor.putString("CidadeSaved_json_" + ufID, cidadeJson);
        editor.commit();
    }

    public static CidadeSavedObj carregar(Context context, String ufID) {

        // Null-safe id comparison: a cached "35" and a requested "33" cause a reload, and a cached
        // null matches only a null request. Unsaved edits on a replaced instance are dropped from
        // the cache.
        if (instance == null || (instance.ufID == null ? ufID != null : !instance.ufID.equals(ufID))) {
            instance = new CidadeSavedObj();
            instance.ufID = ufID;

            SharedPreferences sp = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            instance.cidadeJson = sp.getString("CidadeSaved_json_" + ufID, "");
        }

        return instance;
    }

    public void apagar(Context context) {
        this.setCidadeJson("");
        salvar(context);
    }

    public String getCidadeJson() {
        return cidadeJson;
    }

    public void setCidadeJson(String cidadeJson) {
        this.cidadeJson = cidadeJson;
    }
}
