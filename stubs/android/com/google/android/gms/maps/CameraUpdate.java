// Stand-in for Google Maps SDK (com.google.android.gms.maps.CameraUpdate): works out the new camera from the map it is applied to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Calculo {
        CameraPosition calcular(GoogleMap mapa);
    }

    final Calculo calculo;

    CameraUpdate(Calculo calculo) {
        this.calculo = calculo;
    }
}
