/*
 * Immutable pair of boxed coordinates with value equality, so two instances with the same lat and
 * lng match as the same HashMap key. Objects.equals on Double uses Double.equals, so NaN equals
 * NaN while 0.0 and -0.0 differ.
 */
package br.com.zalmetro.passenger.drivermachine.obj.rota.json;

import java.io.Serializable;
import java.util.Objects;

public class LatLongObj implements Serializable {

    private Double lat;
    private Double lng;

    public LatLongObj(Double lat, Double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    // Comparada e usada como chave de HashMap pelo ClienteHistoricoObj
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LatLongObj)) return false;
        LatLongObj that = (LatLongObj) o;
        return Objects.equals(lat, that.lat) && Objects.equals(lng, that.lng);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps equal points in the same
        // hash bucket.
        return Objects.hash(lat, lng);
    }
}
