/*
 * Persists one address, made of the inherited EnderecoObj fields plus a city id, as separate keys
 * in SHARED_PREFS, and carregar returns a single cached instance. Absent values use markers:
 * cidadeID is saved as 0 and lat/lng as empty strings, and carregar turns those markers back into
 * null. Edits stay in memory until salvar commits them.
 */
package br.com.zalmetro.passenger.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.util.Util;

/**
 * Endereço de partida da solicitação em andamento, salvo no dispositivo
 */
public class EnderecoSolicitacaoSetupObj extends EnderecoObj {

    private static EnderecoSolicitacaoSetupObj instance = null;

    /**
     * Boxed so that null can mean no city; it is stored as 0 because a SharedPreferences int
     * cannot be null.
     */
    private Integer cidadeID;

    private EnderecoSolicitacaoSetupObj() {
    }

    public void salvar(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString("EnderecoSolicitacaoSetupObj_endereco", endereco);
        editor.putString("EnderecoSolicitacaoSetupObj_complemento", complemento);
        editor.putString("EnderecoSolicitacaoSetupObj_bairro", bairro);
        editor.putString("EnderecoSolicitacaoSetupObj_cep", cep);
        editor.putString("EnderecoSolicitacaoSetupObj_cidade", cidade);
        editor.putString("EnderecoSolicitacaoSetupObj_uf", uf);
        editor.putString("EnderecoSolicitacaoSetupObj_apelido", apelido);
        editor.putInt("EnderecoSolicitacaoSetupObj_cidadeID", cidadeID != null ? cidadeID : 0);
        // Coordinates go out through String.valueOf and come back through Double.valueOf, so
        // -23.55 round-trips exactly; a null coordinate is stored as "".
        editor.putString("EnderecoSolicitacaoSetupObj_lat", lat != null ? String.valueOf(lat) : "");
        editor.putString("EnderecoSolicitacaoSetupObj_lng", lng != null ? String.valueOf(lng) : "");
        editor.commit();
    }

    /**
     * Only the first call reads storage. A stored cidadeID of 0 cannot be told apart from no city
     * and loads as null.
     */
    public static EnderecoSolicitacaoSetupObj carregar(Context context) {
        if (instance == null) {
            instance = new EnderecoSolicitacaoSetupObj();

            SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            instance.endereco = sharedPref.getString("EnderecoSolicitacaoSetupObj_endereco", "");
            instance.complemento = sharedPref.getString("EnderecoSolicitacaoSetupObj_complemento", "");
            instance.bairro = sharedPref.getString("EnderecoSolicitacaoSetupObj_bairro", "");
            instance.cep = sharedPref.getString("EnderecoSolicitacaoSetupObj_cep", "");
            instance.cidade = sharedPref.getString("EnderecoSolicitacaoSetupObj_cidade", "");
            instance.uf = sharedPref.getString("EnderecoSolicitacaoSetupObj_uf", "");
            instance.apelido = sharedPref.getString("EnderecoSolicitacaoSetupObj_apelido", "");
            int cidadeID = sharedPref.getInt("EnderecoSolicitacaoSetupObj_cidadeID", 0);
            instance.cidadeID = cidadeID != 0 ? cidadeID : null;
            String lat = sharedPref.getString("EnderecoSolicitacaoSetupObj_lat", "");
            String lng = sharedPref.getString("EnderecoSolicitacaoSetupObj_lng", "");
            instance.lat = Util.ehVazio(lat) ? null : Double.valueOf(lat);
            instance.lng = Util.ehVazio(lng) ? null : Double.valueOf(lng);
        }
        return instance;
    }

    /**
     * The inherited no-argument apagar runs first; then lat, lng and cidadeID are cleared and the
     * result is written immediately, with the markers "" and 0.
     */
    public void apagar(Context context) {
        apagar();
        this.lat = null;
        this.lng = null;
        this.cidadeID = null;
        salvar(context);
    }

    public void setCidadeID(Integer cidadeID) {
        this.cidadeID = cidadeID;
    }
}
