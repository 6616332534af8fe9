package br.com.calnovan.google;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import br.com.zalmetro.passenger.drivermachine.gps.GPSDataObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sugestões de endereço do serviço de autocomplete do Google Places (ou do servidor configurado em
 * autocomplete_api_url). As consultas rodam numa thread e a resposta chega na thread principal.
 */
public class PlacesAutocompleteRequest {

    /** Espera, em ms, entre a digitação e a consulta, para não chamar o serviço a cada letra. */
    public static final int AUTOCOMPLETE_REQUEST_DELAY = 500;

    static final String MAPS_API_URL = "https://maps.googleapis.com";
    /** Raio, em metros, da preferência de resultados em volta do passageiro. */
    private static final int RAIO_PREFERENCIA = 50000;

    private static PlacesAutocompleteRequest instance;

    private final Context context;

    public interface ICallbackPlaces {
        void callback(ArrayList<PlaceAutocompleteAdapter.PlaceAutocomplete> lista);
    }

    private PlacesAutocompleteRequest(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PlacesAutocompleteRequest getInstance(Context context) {
        if (instance == null) {
            instance = new PlacesAutocompleteRequest(context);
        }
        return instance;
    }

    /**
     * Busca sugestões para o texto, dando preferência às próximas da posição atual do passageiro.
     *
     * @param tipoEndereco 1 para origem, 2 para destino
     */
    public void getAutocomplete(Context ctx, String texto, int tipoEndereco, ICallbackPlaces callback) {
        getAutocomplete(ctx, texto, tipoEndereco, null, null, callback);
    }

    /**
     * @param limites     área preferida (se nula, a posição atual do passageiro)
     * @param componentes filtro "components" do Places (ex.: country:br), ou null
     */
    void getAutocomplete(Context ctx, String texto, int tipoEndereco, LatLngBounds limites, String componentes, ICallbackPlaces callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ArrayList<PlaceAutocompleteAdapter.PlaceAutocomplete> lista = new ArrayList<>();
            try {
                String parametros = "input=" + codificar(texto) + "&tipo=" + tipoEndereco;
                LatLng centro = limites != null ? limites.getCenter() : getPosicaoAtual();
                if (centro != null) {
                    parametros += String.format(Locale.ENGLISH, "&location=%1$f,%2$f&radius=%3$d", centro.latitude, centro.longitude, RAIO_PREFERENCIA);
                }
                if (!Util.ehVazio(componentes)) {
                    parametros += "&components=" + codificar(componentes);
                }
                JSONObject json = buscarJson(context, "/maps/api/place/autocomplete/json", parametros);
                JSONArray predictions = json != null ? json.optJSONArray("predictions") : null;
                if (predictions != null) {
                    for (int i = 0; i < predictions.length(); i++) {
                        lista.add(PlaceAutocompleteAdapter.PlaceAutocomplete.fromJson(predictions.getJSONObject(i)));
                    }
                }
            } catch (Exception e) {
                Util.log("PlacesAutocompleteRequest: " + e.getMessage());
            }
            handler.post(() -> callback.callback(lista));
        }).start();
    }

    private LatLng getPosicaoAtual() {
        LocationGooglePlayRetriever retriever = LocationGooglePlayRetriever.getInstance(null);
        GPSDataObj gps = retriever != null ? retriever.getGPSData() : null;
        return gps != null ? gps.getLatLng() : null;
    }

    static String codificar(String texto) throws UnsupportedEncodingException {
        return URLEncoder.encode(texto, "UTF-8");
    }

    /**
     * GET no serviço do Places: base configurada pelo servidor (ou a do Google), chave da bandeira, idioma e
     * os identificadores da bandeira e do cliente que o proxy da plataforma usa (como na geocodificação).
     *
     * @return o JSON da resposta, ou null se a chamada falhar
     */
    static JSONObject buscarJson(Context ctx, String caminho, String parametros) {
        ClienteSetupObj setup = ClienteSetupObj.carregar(ctx);
        String baseUrl = Util.ehVazio(setup.getAutocompleteApiUrl()) ? MAPS_API_URL : setup.getAutocompleteApiUrl();
        String url = baseUrl + caminho + "?" + parametros
                + "&key=" + setup.getProperGeocodeApiKey(ctx)
                + "&language=" + Util.getBrasilLocale().toLanguageTag()
                + "&bnid=" + setup.getBandeiraConfiguracaoId()
                + "&clid=" + setup.getClienteID()
                + "&so=A";
        return LocationGooglePlayRetriever.ParserJson.getJSONfromURL(ctx, url);
    }
}
