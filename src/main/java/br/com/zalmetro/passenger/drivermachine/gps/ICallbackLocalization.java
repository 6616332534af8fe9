/*
 * Callback pair through which location code delivers either a position measurement with a
 * new-location flag or a connection failure result.
 */
package br.com.zalmetro.passenger.drivermachine.gps;

import com.google.android.gms.common.ConnectionResult;

public interface ICallbackLocalization {
    void measurementTaken(GPSDataObj gpsData, boolean novaLocalizacao);

    void measurementError(ConnectionResult result);
}
