// Stand-in for Google Maps SDK (com.google.android.gms.maps.Projection): Web Mercator between the map's camera and screen pixels.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    /** Lado, em dp, do mundo inteiro no zoom 0. */
    static final double TAMANHO_TILE = 256.0;

    private final CameraPosition camera;
    private final int largura;
    private final int altura;
    private final int[] padding;
    private final double mundo;

    Projection(CameraPosition camera, int largura, int altura, int[] padding, float densidade) {
        this.camera = camera;
        this.largura = largura;
        this.altura = altura;
        this.padding = padding.clone();
        this.mundo = TAMANHO_TILE * densidade * Math.pow(2.0, camera.zoom);
    }

    // Coordenadas do mundo entre 0 e 1
    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double y(double latitude) {
        double seno = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1.0 + seno) / (1.0 - seno)) / (4.0 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360.0 - 180.0;
    }

    static double latitude(double y) {
        return Math.toDegrees(2.0 * Math.atan(Math.exp((0.5 - y) * 2.0 * Math.PI)) - Math.PI / 2.0);
    }

    private double centroX() {
        return padding[0] + (largura - padding[0] - padding[2]) / 2.0;
    }

    private double centroY() {
        return padding[1] + (altura - padding[1] - padding[3]) / 2.0;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) - x(camera.target.longitude);
        if (dx > 0.5)
            dx -= 1.0;
        else if (dx < -0.5)
            dx += 1.0;
        dx *= mundo;
        double dy = (y(location.latitude) - y(camera.target.latitude)) * mundo;
        // Only the bearing turns the offset, because camera.tilt is never read. Points therefore
        // map as if the camera were untilted. The Maps SDK instead projects through the tilted
        // perspective.
        double rumo = Math.toRadians(camera.bearing);
        double sx = dx * Math.cos(rumo) + dy * Math.sin(rumo);
        double sy = -dx * Math.sin(rumo) + dy * Math.cos(rumo);
        return new Point((int) Math.round(centroX() + sx), (int) Math.round(centroY() + sy));
    }

    public LatLng fromScreenLocation(Point point) {
        double sx = point.x - centroX();
        double sy = point.y - centroY();
        double rumo = Math.toRadians(camera.bearing);
        double dx = sx * Math.cos(rumo) - sy * Math.sin(rumo);
        double dy = sx * Math.sin(rumo) + sy * Math.cos(rumo);
        double y = Math.max(0.0, Math.min(1.0, y(camera.target.latitude) + dy / mundo));
        return new LatLng(latitude(y), longitude(x(camera.target.longitude) + dx / mundo));
    }

    /** A regiao visivel, sem o padding do mapa. */
    public VisibleRegion getVisibleRegion() {
        int esquerda = padding[0];
        int topo = padding[1];
        int direita = largura - padding[2];
        int baixo = altura - padding[3];
        // Since tilt is ignored, these four corners always bound a screen rectangle. With a tilted
        // camera in the Maps SDK, the far edge spans more ground than the near edge.
        LatLng nearLeft = fromScreenLocation(new Point(esquerda, baixo));
        LatLng nearRight = fromScreenLocation(new Point(direita, baixo));
        LatLng farLeft = fromScreenLocation(new Point(esquerda, topo));
        LatLng farRight = fromScreenLocation(new Point(direita, topo));
        LatLngBounds bounds = new LatLngBounds.Builder().include(nearLeft).include(nearRight).include(farLeft).include(farRight).build();
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }
}
