/*
 * Parses a directions JSON response into RotaObj entries. Each entry holds the summed distance and
 * duration of its legs, the first leg's start address, the last leg's end address and the decoded
 * overview polyline. calcularRota fills the list and sets the error flag and code. The getters
 * then compute averages, extremes and the shortest route's points over that list, so they only
 * give meaningful results after a parse has added at least one route.
 */
package br.com.zalmetro.passenger.drivermachine.servico.rota;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RotasObj implements Serializable {

    /**
     * Filled only by calcularRota, which appends to it without clearing, so a second call adds to
     * the routes of the first.
     */
    private List<RotaObj> listaRotas = new ArrayList<>();

    private boolean erro = false;
    private Integer codErro = 0;


    public boolean isErro() {
        return erro;
    }

    public void setErro(boolean erro) {
        this.erro = erro;
    }

    public Integer getCodErro() {
        return codErro;
    }

    public List<RotaObj> getRotas() {
        return listaRotas;
    }

    /**
     * Sums every distance and uses integer division, dropping the fraction: distances 1000 and
     * 1501 give 2501 / 2 = 1250. Needs at least one route, since a size of 0 makes the division
     * throw ArithmeticException.
     */
    public Integer getMediaDistancias() {
        Integer mediaDistancias = 0;
        int qtde = listaRotas.size();
        for (RotaObj rota : listaRotas) {
            mediaDistancias = mediaDistancias + rota.getDistancia();
        }

        return mediaDistancias / qtde;
    }

    /**
     * An empty list gives 0 here and Integer.MAX_VALUE from the minimum below, and the duration
     * pair follows the same rule.
     */
    public Integer getDistanciaMaxima() {
        Integer dist = 0;
        for (RotaObj rota : listaRotas) {
            if (rota.getDistancia() > dist) {
                dist = rota.getDistancia();
            }
        }

        return dist;
    }

    public Integer getDistanciaMinima() {
        Integer dist = Integer.MAX_VALUE;
        for (RotaObj rota : listaRotas) {
            if (rota.getDistancia() < dist) {
                dist = rota.getDistancia();
            }
        }

        return dist;
    }

    public Integer getMediaDuracao() {
        Integer mediaDistancias = 0;
        int qtde = listaRotas.size();
        for (RotaObj rota : listaRotas) {
            mediaDistancias = mediaDistancias + rota.getDuracao();
        }

        return mediaDistancias / qtde;
    }

    public Integer getDuracaoMaxima() {
        Integer dur = 0;
        for (RotaObj rota : listaRotas) {
            if (rota.getDuracao() > dur) {
                dur = rota.getDuracao();
            }
        }

        return dur;
    }

    public Integer getDuracaoMinima() {
        Integer dur = Integer.MAX_VALUE;
        for (RotaObj rota : listaRotas) {
            if (rota.getDuracao() < dur) {
                dur = rota.getDuracao();
            }
        }

        return dur;
    }

    /**
     * The strict comparison keeps the earliest route on a tie, and an empty list returns null.
     */
    public List<LatLng> getRotaMinima() {
        Integer distMin = Integer.MAX_VALUE;
        List<LatLng> listaPontos = null;

        for (RotaObj rota : listaRotas) {
            if (rota.getDistancia() < distMin) {
                distMin = rota.getDistancia();
                listaPontos = rota.getRouteList();
            }
        }

        return listaPontos;
    }

    /**
     * Interpreta o json contendo as rotas sugeridas
     *
     * @param jsonRespostaGoogleDirections json contendo as rotas sugeridas
     */
    public void calcularRota(String jsonRespostaGoogleDirections) {
        // Only the flag and code are reset here; routes already in the list remain.
        this.erro = false;
        this.codErro = 0;

        try {
            JSONObject jsonResponse = new JSONObject(jsonRespostaGoogleDirections);
            String status = jsonResponse.getString("status");
            // A status other than OK sets the code to 3 for NOT_FOUND and to 1 otherwise, and the
            // thrown exception reaches the catch, which sets erro.
            if (!"OK".equals(status)) {
                if (NOT_FOUND.equals(status)) {
                    codErro = ERR_NOT_FOUND;
                } else {
                    codErro = ERR_STATUS_NOK;
                }

                throw new Exception();
            }
            JSONArray routesArray = jsonResponse.getJSONArray("routes");
            // An empty routes array is reported with code 2 through the same catch path.
            if (routesArray.length() == 0) {
                codErro = ERR_NO_ROUTES;
                throw new Exception();
            }
            int qtdeRotas = routesArray.length();
            for (int i = 0; i < qtdeRotas; i++) {
                JSONArray aotesArray = routesArray.getJSONObject(i).getJSONArray("legs");
                int qtdeAotes = aotesArray.length();

                // An empty legs array makes getJSONObject(0) throw JSONException, so erro becomes
                // true while codErro stays 0, and routes added before it stay in the list.
                JSONObject startObject = aotesArray.getJSONObject(0);
                String startAddress = startObject.getString("start_address");

                JSONObject endObject = aotesArray.getJSONObject(qtdeAotes - 1);
                String endAddress = endObject.getString("end_address");

                Integer duracao = 0;
                Integer distancia = 0;
                // The values of every leg are added, so a two-leg route of 800 and 1200 gets a
                // distance of 2000.
                for (int j = 0; j < qtdeAotes; j++) {
                    JSONObject leg = aotesArray.getJSONObject(j);

                    JSONObject distanceObj = leg.getJSONObject("distance");
                    distancia = distancia + distanceObj.getInt("value");

                    JSONObject durationObj = leg.getJSONObject("duration");
                    duracao = duracao + durationObj.getInt("value");

                }
                JSONObject overviewPolylines = routesArray.getJSONObject(i).getJSONObject("overview_polyline");
                String encodedString = overviewPolylines.getString("points");
                List<LatLng> route = decodePoly(encodedString);
                listaRotas.add(new RotaObj(distancia, duracao, startAddress, endAddress, route));
            }
        } catch (Exception e) {
            this.erro = true;
        }
    }

    /**
     * Decodes the encoded polyline format. Each value is a run of characters offset by 63 that
     * carry 5 bits each, least significant first, and every chunk but the last has 32 set. Each
     * value is a delta added to the running lat or lng, and the total divided by 1E5 gives
     * degrees. Example: in "A@", 'A' gives 2 so dlat = 1, and '@' gives 1, which is odd, so dlng =
     * -1, yielding (0.00001, -0.00001).
     */
    private List<LatLng> decodePoly(String encoded) {

        List<LatLng> poly = new ArrayList<LatLng>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 31) << shift;
                shift += 5;
            } while (b >= 32);
            // The lowest bit holds the sign: 2 gives 1, while 3, being odd, gives ~1 = -2.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 31) << shift;
                shift += 5;
            } while (b >= 32);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            LatLng p = new LatLng((((double) lat / 1E5)), (((double) lng / 1E5)));
            poly.add(p);
        }

        return poly;
    }

    private static final long serialVersionUID = -4384548174007168685L;
    private static final Object NOT_FOUND = "NOT_FOUND";
    private static final Integer ERR_STATUS_NOK = 1;
    private static final Integer ERR_NO_ROUTES = 2;
    private static final Integer ERR_NOT_FOUND = 3;
}
