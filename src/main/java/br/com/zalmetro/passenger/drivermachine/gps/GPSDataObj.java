package br.com.zalmetro.passenger.drivermachine.gps;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.Serializable;
import java.util.Date;

/**
 * Uma medição de posição: coordenadas, acurácia (em metros) e o momento em que foi obtida.
 */
public class GPSDataObj implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Diferença máxima, em graus, para considerar duas coordenadas iguais (cerca de 10 cm). */
    private static final double TOLERANCIA_GRAUS = 0.000001;

    private double latitude;
    private double longitude;
    private double acuracia;
    private Date quando;

    public GPSDataObj() {
    }

    /**
     * Atenção à ordem: longitude primeiro.
     */
    public GPSDataObj(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public GPSDataObj(LatLng latLng) {
        this(latLng.longitude, latLng.latitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLatitudeString() {
        return String.valueOf(latitude);
    }

    public String getLongitudeString() {
        return String.valueOf(longitude);
    }

    public double getAcuracia() {
        return acuracia;
    }

    public void setAcuracia(double acuracia) {
        this.acuracia = acuracia;
    }

    public Date getQuando() {
        return quando;
    }

    public void setQuando(Date quando) {
        this.quando = quando;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public boolean equalsLatLng(LatLng latLng) {
        return latLng != null
                && Math.abs(latLng.latitude - latitude) < TOLERANCIA_GRAUS
                && Math.abs(latLng.longitude - longitude) < TOLERANCIA_GRAUS;
    }

    /**
     * Move a câmera do mapa para exibir todos os pontos.
     *
     * @param pontos             pontos a enquadrar (nulos são ignorados)
     * @param mapa               mapa a mover
     * @param padding            margem, em pixels, entre os pontos e a borda do mapa
     * @param duracaoAnimacao    duração da animação em ms (0 usa a duração padrão do mapa)
     * @param animar             anima a câmera ou a move imediatamente
     * @param focarPrimeiroPonto mantém o primeiro ponto no centro do mapa
     * @throws IllegalStateException se o mapa ainda não foi dimensionado (os chamadores tentam de novo)
     */
    public static void zoomSpan(LatLng[] pontos, GoogleMap mapa, int padding, int duracaoAnimacao, boolean animar, boolean focarPrimeiroPonto) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        LatLng centro = focarPrimeiroPonto ? pontos[0] : null;
        for (LatLng ponto : pontos) {
            if (ponto == null) {
                continue;
            }
            builder.include(ponto);
            if (centro != null) {
                // O ponto espelhado em relação ao centro mantém o centro no meio do enquadramento
                builder.include(new LatLng(2 * centro.latitude - ponto.latitude, 2 * centro.longitude - ponto.longitude));
            }
        }

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
        if (!animar) {
            mapa.moveCamera(cameraUpdate);
        } else if (duracaoAnimacao > 0) {
            mapa.animateCamera(cameraUpdate, duracaoAnimacao, null);
        } else {
            mapa.animateCamera(cameraUpdate);
        }
    }
}
