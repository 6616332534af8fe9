/*
 * Fetches places near a point from the nearby-search endpoint on a background thread and returns
 * the list on the main thread. The singleton keeps only the application context, which the shared
 * request helper in PlacesAutocompleteRequest uses to read configuration and build the URL. Each
 * result becomes an address entry with the place name as its nickname. If parsing throws partway
 * through the results, the entries added so far are kept and the callback still fires.
 */
package br.com.calnovan.google;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import br.com.zalmetro.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lugares próximos de um ponto, pelo serviço de busca de proximidade do Google Places.
 */
public class PlacesAround {

    private static PlacesAround instance;

    private final Context context;

    private PlacesAround(Context context) {
        // Keeps the application context, so the singleton does not hold on to the Activity of
        // whichever caller created it first.
        this.context = context.getApplicationContext();
    }

    public static synchronized PlacesAround getInstance(Context context) {
        if (instance == null) {
            instance = new PlacesAround(context);
        }
        return instance;
    }

    /**
     * Responde na thread principal com um ArrayList de ListaEnderecosObj.EnderecoJson (nome do lugar como apelido,
     * endereço e coordenadas); a lista fica vazia se não houver ponto de referência ou a consulta falhar.
     *
     * @param raio raio da busca em metros
     */
    public void getNearbyPlaces(LatLng referencia, int raio, ICallback callback) {
        // Created on the calling thread but bound to the main looper, so the callback runs on the
        // UI thread whichever thread called this method.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ArrayList<ListaEnderecosObj.EnderecoJson> lugares = new ArrayList<>();
            if (referencia != null) {
                try {
                    // Locale.ENGLISH forces a dot as the decimal separator; for example, -23.5,
                    // -46.6 with a radius of 1000 becomes
                    // location=-23.500000,-46.600000&radius=1000.
                    JSONObject json = PlacesAutocompleteRequest.buscarJson(context, "/maps/api/place/nearbysearch/json",
                            String.format(Locale.ENGLISH, "location=%1$f,%2$f&radius=%3$d", referencia.latitude, referencia.longitude, raio));
                    JSONArray results = json != null ? json.optJSONArray("results") : null;
                    if (results != null) {
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject lugar = results.getJSONObject(i);
                            JSONObject location = lugar.getJSONObject("geometry").getJSONObject("location");
                            ListaEnderecosObj.EnderecoJson endereco = new ListaEnderecosObj.EnderecoJson();
                            endereco.setApelido(lugar.optString("name"));
                            // Prefers the short vicinity text, falls back to formatted_address,
                            // and gives an empty string when both are missing.
                            endereco.setEndereco(lugar.optString("vicinity", lugar.optString("formatted_address")));
                            endereco.setLat(location.getDouble("lat"));
                            endereco.setLng(location.getDouble("lng"));
                            lugares.add(endereco);
                        }
                    }
                } catch (Exception e) {
                    Util.log("PlacesAround: " + e.getMessage());
                }
            }
            handler.post(() -> callback.callback(null, lugares));
        }).start();
    }
}
