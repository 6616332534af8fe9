// Stand-in for Google Play services location (com.google.android.gms.location.SettingsApi): checks Android's location providers; the resolution opens the location settings screen.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class SettingsApi {

    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        Context context = client.getContext();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean rede = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        boolean precisaGps = false;
        for (LocationRequest locationRequest : request.requests) {
            if (locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY)
                precisaGps = true;
        }

        Status status;
        if (precisaGps ? gps : (gps || rede)) {
            status = new Status(CommonStatusCodes.SUCCESS);
        } else {
            // Unlike Play services, whose resolution shows an in-app dialog that can switch
            // location on, this one opens the system location settings screen.
            Intent configuracoes = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            status = new Status(CommonStatusCodes.RESOLUTION_REQUIRED, null,
                    PendingIntent.getActivity(context, 0, configuracoes, PendingIntent.FLAG_IMMUTABLE));
        }
        return new PendingResult<>(new LocationSettingsResult(status, new LocationSettingsStates(gps, rede)));
    }
}
