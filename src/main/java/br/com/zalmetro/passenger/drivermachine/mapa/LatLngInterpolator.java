/*
 * Two ways to compute the point a given fraction of the way from a to b: Linear blends latitude
 * and longitude directly, while LinearFixed does the same for latitude but takes the shorter way
 * around in longitude.
 */
package br.com.zalmetro.passenger.drivermachine.mapa;

import com.google.android.gms.maps.model.LatLng;

/**
 * Interpoladores de posição usados na animação dos marcadores.
 */
public interface LatLngInterpolator {
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    class Linear implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            // Fraction 0 gives a and 1 gives b; values outside 0..1 extrapolate past the
            // endpoints.
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lng = (b.longitude - a.longitude) * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }

    class LinearFixed implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lngDelta = b.longitude - a.longitude;
            // Segue o menor caminho quando cruza o antimeridiano
            if (Math.abs(lngDelta) > 180) {
                // Example: a at longitude 170 and b at -170 give a delta of -340; adding 360 makes
                // it 20, so fraction 0.5 lands at 180 instead of 0.
                lngDelta -= Math.signum(lngDelta) * 360;
            }
            double lng = lngDelta * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }
}
