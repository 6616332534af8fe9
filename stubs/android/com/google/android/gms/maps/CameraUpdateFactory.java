// Stand-in for Google Maps SDK (com.google.android.gms.maps.CameraUpdateFactory).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate(mapa -> cameraPosition);
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(mapa -> new CameraPosition.Builder(mapa.getCameraPosition()).target(latLng).build());
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(mapa -> new CameraPosition.Builder(mapa.getCameraPosition()).target(latLng).zoom(zoom).build());
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(mapa -> new CameraPosition.Builder(mapa.getCameraPosition()).zoom(zoom).build());
    }

    /** Enquadra os limites na area do mapa (sem o padding do mapa), deixando a margem informada em cada lado. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(mapa -> {
            if (mapa.getLargura() == 0 || mapa.getAltura() == 0)
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. Most likely, layout has not yet occured for the map view.");
            int[] p = mapa.getPaddingMapa();
            double largura = mapa.getLargura() - p[0] - p[2] - 2.0 * padding;
            double altura = mapa.getAltura() - p[1] - p[3] - 2.0 * padding;
            if (largura <= 0 || altura <= 0)
                throw new IllegalStateException("View size is too small after padding is applied.");

            double oeste = Projection.x(bounds.southwest.longitude);
            double leste = Projection.x(bounds.northeast.longitude);
            if (leste < oeste)
                leste += 1.0;
            double norte = Projection.y(bounds.northeast.latitude);
            double sul = Projection.y(bounds.southwest.latitude);

            double mundoZoom0 = Projection.TAMANHO_TILE * mapa.getDensidade();
            double zoomX = (leste - oeste) > 0 ? log2(largura / ((leste - oeste) * mundoZoom0)) : Double.MAX_VALUE;
            double zoomY = (sul - norte) > 0 ? log2(altura / ((sul - norte) * mundoZoom0)) : Double.MAX_VALUE;
            float zoom = (float) Math.min(zoomX, zoomY);

            LatLng centro = new LatLng(Projection.latitude((norte + sul) / 2.0), Projection.longitude((oeste + leste) / 2.0));
            return new CameraPosition(centro, zoom, 0.0f, 0.0f);
        });
    }

    private static double log2(double valor) {
        return Math.log(valor) / Math.log(2.0);
    }
}
