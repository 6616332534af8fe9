package br.com.calnovan.google;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter de lista com as sugestões do autocomplete para o texto digitado. A linha exibe a descrição
 * completa da sugestão no TextView informado.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<PlaceAutocompleteAdapter.PlaceAutocomplete> {

    private final Context context;
    private final LatLngBounds limites;
    private final String componentes;

    private ArrayList<PlaceAutocomplete> resultados = new ArrayList<>();
    private boolean exibirDados = true;
    private String ultimaConsulta;

    /**
     * @param limites     área em que as sugestões são preferidas
     * @param componentes filtro "components" do Places (ex.: country:br), ou null para não restringir
     */
    public PlaceAutocompleteAdapter(Context context, int resource, int textViewResourceId, LatLngBounds limites, String componentes) {
        super(context, resource, textViewResourceId);
        this.context = context;
        this.limites = limites;
        this.componentes = componentes;
    }

    /**
     * Consulta as sugestões para o texto; só a resposta da consulta mais recente é exibida.
     *
     * @param tipoEndereco 1 para origem, 2 para destino
     */
    public void updateAutocompleteResults(CharSequence texto, int tipoEndereco) {
        final String consulta = texto.toString();
        ultimaConsulta = consulta;
        PlacesAutocompleteRequest.getInstance(context).getAutocomplete(context, consulta, tipoEndereco, limites, componentes, lista -> {
            if (!consulta.equals(ultimaConsulta)) {
                return;
            }
            resultados = lista;
            atualizarLista();
        });
    }

    /**
     * Exibe as sugestões (campo com foco) ou esvazia a lista sem descartá-las.
     */
    public void showData(boolean exibir) {
        exibirDados = exibir;
        atualizarLista();
    }

    private void atualizarLista() {
        setNotifyOnChange(false);
        clear();
        if (exibirDados) {
            addAll(resultados);
        }
        notifyDataSetChanged();
    }

    /**
     * Uma sugestão do autocomplete.
     */
    public static class PlaceAutocomplete {

        public CharSequence placeId;
        public CharSequence description;
        public String main_text;
        public String secondary_text;
        /** Se a sugestão é um estabelecimento (tem nome próprio) e não só um endereço. */
        public boolean estabelecimento;

        public PlaceAutocomplete(CharSequence placeId, CharSequence description, String mainText, String secondaryText, boolean estabelecimento) {
            this.placeId = placeId;
            this.description = description;
            this.main_text = mainText;
            this.secondary_text = secondaryText;
            this.estabelecimento = estabelecimento;
        }

        /**
         * Lê uma entrada de "predictions" da resposta do autocomplete.
         */
        static PlaceAutocomplete fromJson(JSONObject prediction) {
            String description = prediction.optString("description");
            JSONObject formatacao = prediction.optJSONObject("structured_formatting");
            String mainText = formatacao != null ? formatacao.optString("main_text", description) : description;
            String secondaryText = formatacao != null ? formatacao.optString("secondary_text", "") : "";

            boolean estabelecimento = false;
            JSONArray types = prediction.optJSONArray("types");
            if (types != null) {
                for (int i = 0; i < types.length(); i++) {
                    if ("establishment".equals(types.optString(i))) {
                        estabelecimento = true;
                    }
                }
            }
            return new PlaceAutocomplete(prediction.optString("place_id", null), description, mainText, secondaryText, estabelecimento);
        }

        public String getMainText() {
            return main_text;
        }

        /**
         * Nome do estabelecimento, usado como apelido do endereço escolhido; null para endereços.
         */
        public String getApelido() {
            return estabelecimento ? main_text : null;
        }

        @Override
        public String toString() {
            return description.toString();
        }
    }
}
