/*
 * Parses a geocoding JSON reply into flat fields. getAddress records status, takes
 * formatted_address, place_id and location from the first result, then scans the
 * address_components of up to maxResultados results, filling each component field only while it is
 * still null, so earlier results win and later ones only fill gaps. The getters return the fields
 * as they are; call getAddress before reading them, and a second call on the same instance will
 * not replace components already set.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Leitura da resposta da API de geocode (maps/api/geocode/json):
 * status, primeiro resultado e componentes do endereço
 */
public class GeocodeObj {

    private String status;
    private String formatted_address;
    private String place_id;
    private Geometry geometry;

    /**
     * Each component field starts null, and null is what marks it as still to fill during the scan
     * in getAddress.
     */
    private String street_number;
    private String route;
    private String establishment;
    private String neighborhood;
    private String sublocality;
    private String sublocality_level_5;
    private String locality;
    private String administrative_area_level_3;
    private String administrative_area_level_2;
    private String administrative_area_level_1_short_name;
    private String administrative_area_level_1_long_name;
    private String postal_code;
    private String country;

    /**
     * Preenche a partir do json da API; componentes ausentes no primeiro resultado
     * são procurados nos seguintes, até maxResultados resultados.
     */
    public void getAddress(JSONObject json, int maxResultados) {
        // status is recorded before the results check, so it is available even when nothing else
        // gets set.
        status = json.optString("status");
        JSONArray results = json.optJSONArray("results");
        // With no results array or an empty one, every field other than status stays null.
        if (results == null || results.length() == 0)
            return;

        JSONObject primeiro = results.optJSONObject(0);
        // The null fallback keeps absent keys as null instead of empty strings.
        formatted_address = primeiro.optString("formatted_address", null);
        place_id = primeiro.optString("place_id", null);
        // geometry is built only when geometry.location exists in the first result; otherwise
        // getGeometry returns null.
        JSONObject location = primeiro.optJSONObject("geometry") != null ? primeiro.optJSONObject("geometry").optJSONObject("location") : null;
        if (location != null) {
            geometry = new Geometry();
            geometry.location = new Location();
            // optDouble yields NaN for a missing lat or lng, so these boxed fields hold a number
            // or NaN, never null.
            geometry.location.lat = location.optDouble("lat");
            geometry.location.lng = location.optDouble("lng");
        }

        // Example: with maxResultados 2 and three results, only results 0 and 1 are scanned; if
        // result 0 lacks postal_code and result 1 has it, result 1 supplies it. A maxResultados of
        // 0 or less scans none, leaving every component null.
        for (int i = 0; i < results.length() && i < maxResultados; i++) {
            JSONArray componentes = results.optJSONObject(i).optJSONArray("address_components");
            if (componentes == null)
                continue;
            for (int j = 0; j < componentes.length(); j++) {
                JSONObject componente = componentes.optJSONObject(j);
                JSONArray tipos = componente.optJSONArray("types");
                if (tipos == null)
                    continue;
                // long_name is read once per component and applied to each of its types, so one
                // component typed both sublocality and sublocality_level_5 fills both fields.
                String longName = componente.optString("long_name", null);
                for (int k = 0; k < tipos.length(); k++) {
                    // Types not listed here are ignored.
                    switch (tipos.optString(k)) {
                        case "street_number": if (street_number == null) street_number = longName; break;
                        case "route": if (route == null) route = longName; break;
                        case "establishment": if (establishment == null) establishment = longName; break;
                        case "neighborhood": if (neighborhood == null) neighborhood = longName; break;
                        case "sublocality": if (sublocality == null) sublocality = longName; break;
                        case "sublocality_level_5": if (sublocality_level_5 == null) sublocality_level_5 = longName; break;
                        case "locality": if (locality == null) locality = longName; break;
                        case "administrative_area_level_3": if (administrative_area_level_3 == null) administrative_area_level_3 = longName; break;
                        case "administrative_area_level_2": if (administrative_area_level_2 == null) administrative_area_level_2 = longName; break;
                        // Only this type also stores short_name, both taken from the same
                        // component so the pair stays consistent; only the long name being null
                        // decides whether to fill.
                        case "administrative_area_level_1":
                            if (administrative_area_level_1_long_name == null) {
                                administrative_area_level_1_long_name = longName;
                                administrative_area_level_1_short_name = componente.optString("short_name", null);
                            }
                            break;
                        case "postal_code": if (postal_code == null) postal_code = longName; break;
                        case "country": if (country == null) country = longName; break;
                    }
                }
            }
        }
    }

    public String getStatus() {
        return status;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public String getPlace_id() {
        return place_id;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public String getStreet_number() {
        return street_number;
    }

    public String getRoute() {
        return route;
    }

    public String getEstablishment() {
        return establishment;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public String getSublocality() {
        return sublocality;
    }

    public String getSublocality_level_5() {
        return sublocality_level_5;
    }

    public String getLocality() {
        return locality;
    }

    public String getAdministrative_area_level_3() {
        return administrative_area_level_3;
    }

    public String getAdministrative_area_level_2() {
        return administrative_area_level_2;
    }

    public String getAdministrative_area_level_1_ShortName() {
        return administrative_area_level_1_short_name;
    }

    public String getAdministrative_area_level_1_LongName() {
        return administrative_area_level_1_long_name;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public String getCountry() {
        return country;
    }

    public static class Geometry {
        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    /**
     * When built by getAddress, lat and lng hold a number or NaN, never null.
     */
    public static class Location {
        private Double lat;
        private Double lng;

        public Double getLat() {
            return lat;
        }

        public Double getLng() {
            return lng;
        }
    }
}
