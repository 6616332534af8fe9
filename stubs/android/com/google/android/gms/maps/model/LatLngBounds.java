// Stand-in for Google Maps SDK (com.google.android.gms.maps.model.LatLngBounds): longitudes may wrap across the 180th meridian.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (northeast.latitude < southwest.latitude)
            throw new IllegalArgumentException("southern latitude exceeds northern latitude (" + southwest.latitude + " > " + northeast.latitude + ")");
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean contains(LatLng point) {
        return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude && contemLongitude(point.longitude);
    }

    private boolean contemLongitude(double lng) {
        if (southwest.longitude <= northeast.longitude)
            return southwest.longitude <= lng && lng <= northeast.longitude;
        return southwest.longitude <= lng || lng <= northeast.longitude;
    }

    /**
     * Rebuilds the bounds from both corners and the point, so a span wider than 180° of longitude
     * is lost. For example, west -100, east 100 with a point at longitude 0, already inside, gives
     * west 100, east 0, where the SDK would keep the bounds as they are.
     */
    public LatLngBounds including(LatLng point) {
        return new Builder().include(southwest).include(northeast).include(point).build();
    }

    public LatLng getCenter() {
        double latitude = (southwest.latitude + northeast.latitude) / 2.0;
        double leste = northeast.longitude;
        if (southwest.longitude > leste)
            leste += 360.0;
        return new LatLng(latitude, (southwest.longitude + leste) / 2.0);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LatLngBounds))
            return false;
        LatLngBounds outro = (LatLngBounds) o;
        return southwest.equals(outro.southwest) && northeast.equals(outro.northeast);
    }

    @Override
    public int hashCode() {
        return 31 * southwest.hashCode() + northeast.hashCode();
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }

    public static final class Builder {
        private double sul = Double.POSITIVE_INFINITY;
        private double norte = Double.NEGATIVE_INFINITY;
        private double oeste = Double.NaN;
        private double leste = Double.NaN;

        public Builder include(LatLng point) {
            sul = Math.min(sul, point.latitude);
            norte = Math.max(norte, point.latitude);
            double lng = point.longitude;
            if (Double.isNaN(oeste)) {
                oeste = lng;
                leste = lng;
            } else if (!dentro(lng)) {
                // Estende para o lado que resulta no menor intervalo
                if (((oeste - lng + 360.0) % 360.0) < ((lng - leste + 360.0) % 360.0))
                    oeste = lng;
                else
                    leste = lng;
            }
            return this;
        }

        private boolean dentro(double lng) {
            if (oeste <= leste)
                return oeste <= lng && lng <= leste;
            return oeste <= lng || lng <= leste;
        }

        public LatLngBounds build() {
            if (Double.isNaN(oeste))
                throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(sul, oeste), new LatLng(norte, leste));
        }
    }
}
