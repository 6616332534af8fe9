// Stand-in for Google Play services location (com.google.android.gms.location.FusedLocationProviderApi): the position comes from Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FusedLocationProviderApi {

    private static final String[] PROVEDORES = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private final Map<LocationListener, android.location.LocationListener> ouvintes = new HashMap<>();

    FusedLocationProviderApi() {
    }

    private static LocationManager getLocationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A posicao mais recente entre as ultimas conhecidas pelos provedores GPS, rede e passivo. */
    @SuppressWarnings("MissingPermission")
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = getLocationManager(client);
        List<String> existentes = manager.getAllProviders();
        Location melhor = null;
        for (String provedor : PROVEDORES) {
            if (!existentes.contains(provedor))
                continue;
            Location location = manager.getLastKnownLocation(provedor);
            if (location != null && (melhor == null || location.getElapsedRealtimeNanos() > melhor.getElapsedRealtimeNanos()))
                melhor = location;
        }
        return melhor;
    }

    /** Registra o ouvinte nos provedores GPS e rede, com o intervalo pedido, entregando na thread principal. */
    @SuppressWarnings("MissingPermission")
    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager manager = getLocationManager(client);
        List<String> existentes = manager.getAllProviders();
        android.location.LocationListener ouvinte = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each provider's fixes reach the listener separately, so GPS and network
                // positions can arrive interleaved rather than as one fused stream.
                listener.onLocationChanged(location);
            }
        };
        for (String provedor : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (existentes.contains(provedor))
                manager.requestLocationUpdates(provedor, request.getInterval(), 0, ouvinte, Looper.getMainLooper());
        }
        ouvintes.put(listener, ouvinte);
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener ouvinte = ouvintes.remove(listener);
        if (ouvinte != null)
            getLocationManager(client).removeUpdates(ouvinte);
    }
}
