package br.com.calnovan.google;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

/**
 * Detalhes de um lugar (nome, endereço e coordenadas) pelo serviço de detalhes do Google Places.
 */
public class PlacesDetails {

    private static PlacesDetails instance;

    private final Context context;

    private PlacesDetails(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PlacesDetails getInstance(Context context) {
        if (instance == null) {
            instance = new PlacesDetails(context);
        }
        return instance;
    }

    /**
     * Consulta síncrona: chamar fora da thread principal.
     *
     * @return o lugar, ou null se não foi encontrado ou a consulta falhou
     */
    public CustomPlace getPlaceDetails(String placeId) {
        try {
            JSONObject json = PlacesAutocompleteRequest.buscarJson(context, "/maps/api/place/details/json",
                    "place_id=" + PlacesAutocompleteRequest.codificar(placeId) + "&fields=place_id,name,formatted_address,geometry");
            JSONObject result = json != null ? json.optJSONObject("result") : null;
            if (result == null) {
                return null;
            }
            JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
            return new CustomPlace(result.optString("place_id", placeId), result.optString("name"), result.optString("formatted_address"),
                    new LatLng(location.getDouble("lat"), location.getDouble("lng")));
        } catch (Exception e) {
            Util.log("PlacesDetails: " + e.getMessage());
            return null;
        }
    }
}
