/*
 * Wraps a route-recalculation result: an encoded polyline, stop coordinates, and the driver's
 * current and target positions stored as separate doubles.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

import com.google.android.gms.maps.model.LatLng;

public class RecalculoRotaObj extends DefaultObj {

    private RecalculoRotaJson response;

    public RecalculoRotaJson getResponse() {
        return response;
    }

    public void setResponse(RecalculoRotaJson response) {
        this.response = response;
    }


    /**
     * Not static, so each instance belongs to an enclosing RecalculoRotaObj.
     */
    public class RecalculoRotaJson {

        private String rota_polyline;
        private LatLng[] rota_paradas;
        private double lat_taxista;
        private double lng_taxista;
        private double lat_destino_taxi_rota;
        private double lng_destino_taxi_rota;


        public String getRotaPolyline() {
            return rota_polyline;
        }

        /**
         * Builds a new LatLng from the two doubles on every call. If they were never set, both
         * stay 0.0 and the result is (0, 0).
         */
        public LatLng getLatLngCondutor() {
            return new LatLng(lat_taxista, lng_taxista);
        }

        public LatLng getLatLngDestinoCondutor(){
            return new LatLng(lat_destino_taxi_rota, lng_destino_taxi_rota);
        }

        public LatLng[] getRotaParadas() {
            return rota_paradas;
        }

    }
}
