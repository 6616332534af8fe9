/*
 * Caches one JSON text about the clients' federative units in a shared instance stored under
 * "UFSaved_json" in "SHARED_PREFS". carregar reads it once and returns the same object afterwards.
 */
package br.com.zalmetro.passenger.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Object com dados relacionados as UFs dos clientes;
 */
public class UFSavedObj {

    private static UFSavedObj instance = null;

    private String ufJson;

    private UFSavedObj() {
        return;
    }

    public void salvar(Context context) {

        SharedPreferences sp = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("UFSaved_json", ufJson);
        editor.commit();
    }

    public static UFSavedObj carregar(Context context) {

        if (instance == null) {
            instance = new UFSavedObj();

            SharedPreferences sp = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            // An empty string, not null, stands for nothing saved.
            instance.ufJson = sp.getString("UFSaved_json", "");
        }

        return instance;
    }

    /**
     * Resets to the same empty string that carregar uses when nothing is saved, and writes it
     * right away.
     */
    public void apagar(Context context) {
        this.setUfJson("");
        salvar(context);
    }

    public String getUfJson() {
        return ufJson;
    }

    public void setUfJson(String ufJson) {
        this.ufJson = ufJson;
    }
}
