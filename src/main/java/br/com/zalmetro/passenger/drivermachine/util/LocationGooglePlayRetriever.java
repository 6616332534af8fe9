/*
 * Keeps one process-wide location source built on the Google Play services fused provider, and
 * converts between positions and addresses. startRetrieval stores the listener and connects the
 * GoogleApiClient. onConnected then delivers the last known fix and subscribes to updates.
 * onLocationChanged forwards each fix unless it is paused, throttled to one per 15 s in background
 * mode, or held back while an address lookup runs. The getEndereco overloads raise skipGeoLocation
 * and start EnderecoAsyncTask, which geocodes through the platform Geocoder or an HTTP geocode
 * endpoint (via ParserJson) and clears that flag when it posts its result; place details, nearby
 * points and the location-settings dialog sit beside this flow.
 */
package br.com.zalmetro.passenger.drivermachine.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.CustomApplication;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.gps.GPSDataObj;
import br.com.zalmetro.passenger.drivermachine.gps.ICallbackLocalization;
import br.com.zalmetro.passenger.drivermachine.mapa.ICallbackAddress;
import br.com.zalmetro.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.zalmetro.passenger.drivermachine.obj.rota.json.LatLongObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.DadosEnderecoObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.calnovan.google.CustomPlace;
import br.com.calnovan.google.PlacesAround;
import br.com.calnovan.google.PlacesDetails;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The one instance is the connection observer and also the LocationListener that onConnected
 * registers and stopRetrieval removes, so updates and connection events reach the same shared
 * state.
 */
public class LocationGooglePlayRetriever implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Created lazily by the first getInstance call that passes a non-null context.
     */
    private static LocationGooglePlayRetriever instance;
    /**
     * Default geocode host; searchLocationJson uses it unless the setup's getGeocodeApiUrl is
     * non-empty, and the address search compares the built URL against it to decide whether
     * place_id is appended.
     */
    protected static String mapsApiUrl = "https://maps.googleapis.com";
    /**
     * The context given to the first getInstance call; contexts passed to later getInstance calls
     * are not stored, and this one backs permission checks, LocationManager, history and nearby
     * searches.
     */
    private Context context;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    /**
     * Shortest gap, in ms, at which the fused provider may deliver updates; UPDATE_INTERVAL is the
     * normal requested gap.
     */
    private long FATEST_UPDATE_INTERVAL = 3000;
    private long UPDATE_INTERVAL = 5000;
    /**
     * In background mode the minimum gap between forwarded fixes, and also the age of the last
     * forwarded fix after which skipGeoLocation is cleared.
     */
    private long SLOW_UPDATE_INTERVAL = 15000;

    /**
     * Lower clamp for the history search radius in getCurrentGPSData: radius is accuracy times
     * two, kept within 50 to 500.
     */
    private float MIN_ACCURACY_DISTANCE = 50.0f; //VALOR MINIMO A UTILIZAR SE FOR NECESSARIO BUSCAR NOME E ENDERECO DO PONTO

    private float MAX_ACCURACY_DISTANCE = 500.0f; //VALOR MAXIMO A UTILIZAR SE FOR NECESSARIO BUSCAR NOME E ENDERECO DO PONTO

    /**
     * Latest fix, written by onConnected and by every onLocationChanged even while forwarding is
     * paused; null before the first fix and after resetGPSData.
     */
    private Location mCurrentLocation = null;

    /**
     * Listener from the latest startRetrieval; onConnected and onConnectionFailed call it without
     * a null check, so startRetrieval has to run before the client connects.
     */
    private ICallbackLocalization callback;

    /**
     * pauseGeoLocation is driven from outside; skipGeoLocation is raised by the getEndereco
     * overloads and lowered by onPostExecute or by the 15 s timeout in onLocationChanged.
     */
    private boolean pauseGeoLocation = false;
    private boolean skipGeoLocation = false;

    private boolean backgroundInterval = false;
    /**
     * Wall-clock millis of the last forwarded fix; starting at 0 lets the first background fix
     * through at once.
     */
    private long timeCounter = 0;

    /**
     * Builds the client and request but does not connect; connection waits for startRetrieval.
     */
    private LocationGooglePlayRetriever(Context context) {
        this.context = context;

        buildGoogleApiClient();
        createLocationRequest();
    }

    /**
     * A null context returns whatever instance exists, which may still be null; synchronized so
     * concurrent first calls cannot build two clients.
     */
    public static synchronized LocationGooglePlayRetriever getInstance(Context context) {
        if (context == null)
            return instance;

        if (instance == null) {
            instance = new LocationGooglePlayRetriever(context);
        }
        return instance;
    }

    /**
     * Registers this object for both connection callbacks and adds the location and Places geo
     * data APIs.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .build();
    }

    public boolean isPlacesAPIConnected() {
        return mGoogleApiClient != null && mGoogleApiClient.hasConnectedApi(Places.GEO_DATA_API);
    }

    /**
     * High accuracy at a 5 s interval and 3 s fastest; showDialog reuses this same request for the
     * settings check.
     */
    private void createLocationRequest() {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_UPDATE_INTERVAL);
    }

    /**
     * Builds a modal warning that back or outside taps cannot dismiss; only the OK button closes
     * it.
     */
    private void createGpsDisabledAlert(Context funContext){

		AlertDialog.Builder builder = new AlertDialog.Builder(funContext);
		builder.setMessage(R.string.gps_desligado)
		.setTitle(R.string.aviso)
		.setCancelable(false)
		.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setNegativeButton(R.string.ok,
				new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog,
					final int idSecond) {
				dialog.cancel();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();

	}

    /**
     * Returns false only when both the GPS and network providers are off, and shows the alert only
     * then and only with pAlert true; uses funContext rather than the stored context.
     */
    public boolean checkGPSActive(boolean pAlert, Context funContext) {

        LocationManager manager = (LocationManager) funContext.getSystemService(Context.LOCATION_SERVICE);

        final boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        final boolean networkEnabled = manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );

        if (!gpsEnabled && !networkEnabled) {
            if(pAlert)
                createGpsDisabledAlert(funContext);
            return false;
        }

        return true;
    }

    public Location getCurrentLocation() {
        return mCurrentLocation;
    }

    /**
     * Turns on the 15 s throttle read by onLocationChanged; onConnected turns it back off on every
     * connect.
     */
    public void setBackgroundInterval() {
        this.backgroundInterval = true;
        Util.log("BACKGROUND MAP INTERVAL--------");
    }

    public void setOnlineInterval() {
        this.backgroundInterval = false;
        Util.log("ONLINE MAP INTERVAL--------");
    }

    /**
     * Pausing stops only the forwarding to the callback; mCurrentLocation keeps updating.
     */
    public void pauseGeoLocation() {
        pauseGeoLocation = true;
    }

    public void resumeGeoLocation() {
        pauseGeoLocation = false;
    }

    /**
     * Replaces the callback each time and connects only when not yet connected, so a second call
     * while connected just swaps the listener and the next fix goes to the new one.
     */
    public void startRetrieval(Context funContext, ICallbackLocalization pContext) { //Só vai setar o callback aqui, pois vai utilizar o mesmo context.

        callback = pContext;

        if (!mGoogleApiClient.isConnected())
            mGoogleApiClient.connect();
    }

    /**
     * Updates are removed before disconnecting; does nothing if the client is not connected.
     */
    public void stopRetrieval() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        callback.measurementError(result);
    }

    /**
     * Without location permission it returns before touching the pause or interval flags and
     * before subscribing. The last location may be null, in which case nothing is delivered until
     * the first update arrives.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onConnected(Bundle bundle) {
        Util.log("GEO LOCALIZA\u00c7\u00c3O CONECTADA");

        if (!Util.hasLocationPermission(context, false))
            return;

        mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mCurrentLocation != null) {
            GPSDataObj gpsData = new GPSDataObj(mCurrentLocation.getLongitude(), mCurrentLocation.getLatitude());
            callback.measurementTaken(gpsData, false);
        }
        // Each connection starts unpaused and in online mode, whatever was set before.
        resumeGeoLocation();
        setOnlineInterval();
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    /**
     * Example in background mode with timeCounter at 10000: a fix at 20000 is stored but not
     * forwarded (10000 < 15000), one at 25000 is forwarded and resets timeCounter. Forwarded fixes
     * carry accuracy truncated to int and the fix time.
     */
    @Override
    public void onLocationChanged(Location location) {
        mCurrentLocation = location;

        if (!pauseGeoLocation && !skipGeoLocation){
            if(backgroundInterval) {
                if(System.currentTimeMillis() - timeCounter >= SLOW_UPDATE_INTERVAL) {
                    GPSDataObj gpsData = new GPSDataObj(mCurrentLocation.getLongitude(), mCurrentLocation.getLatitude());
                    gpsData.setAcuracia((int) location.getAccuracy());
                    gpsData.setQuando(new Date(location.getTime()));
                    callback.measurementTaken(gpsData, true);
                    timeCounter = System.currentTimeMillis();
                }
            } else {
                GPSDataObj gpsData = new GPSDataObj(mCurrentLocation.getLongitude(), mCurrentLocation.getLatitude());
                gpsData.setAcuracia((int) location.getAccuracy());
                gpsData.setQuando(new Date(location.getTime()));
                callback.measurementTaken(gpsData, true);
                timeCounter = System.currentTimeMillis();
            }
        }

        // Checked after forwarding, so the fix that clears skipGeoLocation is itself not
        // forwarded; if onPostExecute never runs, the flag still drops once the last forwarded fix
        // is over 15 s old.
        if(skipGeoLocation && System.currentTimeMillis() - timeCounter > SLOW_UPDATE_INTERVAL){
            skipGeoLocation = false;
        }

    }

    /**
     * Reconnecting leads to onConnected again, which re-requests updates.
     */
    @Override
    public void onConnectionSuspended(int i) {
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }

    /**
     * Needs fine or coarse permission on the stored context, then defers to Util.invalidPosition,
     * so a null fix counts as unavailable only as far as that check treats it so.
     */
    public boolean checkGeoLocalization() {
        if(ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return false;
        return !Util.invalidPosition(mCurrentLocation);
    }

    /**
     * Returns the history-adjusted position, not the raw fix.
     */
    public GPSDataObj getGPSData() {
        return getCurrentGPSData(false);
    }

    /**
     * With ignoreEstabClient true the raw fix is returned. Otherwise the radius is clamped
     * accuracy times two: accuracy 10 gives 20, raised to 50; 120 gives 240; 400 gives 800, cut to
     * 500. A typical position found within that radius in the client history replaces the fix.
     */
    public GPSDataObj getCurrentGPSData(boolean ignoreEstabClient) {
        if (mCurrentLocation != null) {
            GPSDataObj gpsData = new GPSDataObj(mCurrentLocation.getLongitude(), mCurrentLocation.getLatitude());
            if(ignoreEstabClient) {
                return gpsData;
            }
            ClienteHistoricoObj clienteHistorico = ClienteHistoricoObj.getInstance(context);
            float distance = (mCurrentLocation.getAccuracy() * 2);
            if(distance < MIN_ACCURACY_DISTANCE) {
                distance = MIN_ACCURACY_DISTANCE;
            } else if(distance > MAX_ACCURACY_DISTANCE) {
                distance = MAX_ACCURACY_DISTANCE;
            }
            LatLongObj typicalPos = clienteHistorico.getBestLimitedPositionFrom(new LatLongObj(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()), distance);
            if(typicalPos == null) {
                return gpsData;
            } else {
                // GPSDataObj takes longitude first, so the history point's lng and lat are passed
                // in that order.
                return new GPSDataObj(typicalPos.getLng(), typicalPos.getLat());
            }
        } else
            return null;
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    /**
     * After a reset getGPSData returns null, and the one-argument getEndereco reports null at once
     * until a new fix arrives.
     */
    public void resetGPSData() {
        mCurrentLocation = null;
    }

    /**
     * Params layout: [0] Context, [1] GPSDataObj for reverse or String for forward lookup, [2]
     * ICallbackAddress, [3] Boolean offline geocoder, [4] Integer idTipoEndereco, [5] optional
     * String place id.
     */
    private class EnderecoAsyncTask extends AsyncTask<Object, Void, EnderecoObj> {

        private Context contexto;
        private ICallbackAddress cb = null;

        @SuppressLint("WrongThread")
        @Override
        protected EnderecoObj doInBackground(Object... params) {
            contexto = (Context) params[0];
            boolean erroPosicao = true;
            String endereco = null;
            GPSDataObj gpsData = null;
            boolean isGPS = params[1] instanceof GPSDataObj;
            if(isGPS) {
                gpsData = (GPSDataObj) params[1];
            } else {
                endereco = (String) params[1];
            }
            String placeId = null;
            // The place id exists only on the forward call with six params; the reverse calls pass
            // five.
            if(params.length > 5 && params[5] instanceof String) {
                placeId = (String) params[5];
            }
            // The address is placed unencoded into the geocode query string, where an ampersand
            // would split the parameter.
            if(endereco != null)
                endereco = endereco.replaceAll("&", "e");

            cb = (ICallbackAddress) params[2];
            boolean useOfflineGeocoder = (Boolean) params[3];
            int idTipoEndereco = (Integer) params[4];
            EnderecoObj enderecoObj = null;
            // Ate 3 tentativas, com 1 segundo de espera entre elas
            int countFail = 3;
            // Up to three attempts, with a one-second sleep before the second and third, so a
            // total failure waits two seconds plus request time.
            while (erroPosicao && countFail > 0) {
                try {
                    if (countFail < 3) {
                        SystemClock.sleep(1000);
                    }
                    if (isGPS) {
                        try {
                            Address address;
                            if (useOfflineGeocoder) {
                                // A null Geocoder result makes translateAddress throw on
                                // address.toString(), which the inner catch turns into a failed
                                // attempt.
                                address = searchLocationGeocoder(gpsData.getLatitude(), gpsData.getLongitude(), 1, contexto);
                                enderecoObj = translateAddress(address, true);
                            } else {
                                JSONObject addressJson = searchLocationJson(gpsData.getLatitude(), gpsData.getLongitude(), 1, idTipoEndereco, contexto);
                                enderecoObj = translateJsonAddress(addressJson, true);
                            }
                            enderecoObj.setLat(gpsData.getLatitude());
                            enderecoObj.setLng(gpsData.getLongitude());
                            // A reverse lookup succeeds only with both a non-empty city and a
                            // non-empty street line.
                            if (!Util.ehVazio(enderecoObj.getCidade()) && !Util.ehVazio(enderecoObj.getEndereco()))
                                erroPosicao = false;
                            else
                                erroPosicao = true;
                        } catch (Exception ex) {
                        }
                    } else {
                        try {
                            Address address;
                            if (useOfflineGeocoder) {
                                address = searchLocationGeocoder(endereco, 1, contexto);
                                enderecoObj = translateAddress(address, false);
                            } else {
                                JSONObject addressJson = searchLocationJson(endereco, placeId, 1, idTipoEndereco, contexto);
                                enderecoObj = translateJsonAddress(addressJson, false);
                            }
                            // A forward lookup succeeds whenever coordinates came back, even with
                            // empty text fields.
                            erroPosicao = enderecoObj.getLatLng() == null;
                        } catch (Exception ex) {
                        }
                    }
                } catch (Exception exi) {
                }
                countFail--;
            }

            // Null after three failed attempts; a partial object is never returned.
            return erroPosicao ? null : enderecoObj;
        }

        /**
         * Both translators fill the object from EnderecoObj.getInstanceSearch(), a shared search
         * instance; a null input throws in the log line and counts as a failed attempt.
         */
        private EnderecoObj translateJsonAddress(JSONObject addressJson, boolean reverseGeocoding) {
            Util.log("JSONObject: " + addressJson.toString());
            return EnderecoObj.getInstanceSearch().carregarJsonFromGeocode(addressJson, reverseGeocoding);
        }

        private EnderecoObj translateAddress(Address address, boolean reverseGeocoding) {
            Util.log("Address: " + address.toString());
            return EnderecoObj.getInstanceSearch().carregarFromGeocodeAddress(address, reverseGeocoding);
        }

        /**
         * Runs on the main thread after doInBackground; the callback fires before skipGeoLocation
         * is lowered, with null on failure.
         */
        @Override
        protected void onPostExecute(EnderecoObj result) {
            cb.callback(result);
            LocationGooglePlayRetriever.this.skipGeoLocation = false;
        }
    }

    /**
     * Returns the first match or null; IOException and IllegalArgumentException are swallowed, so
     * a network failure looks like no match.
     */
    private static Address searchLocationGeocoder(String address, int maxResults, Context contexto) {
        Geocoder coder = new Geocoder(contexto, Locale.getDefault());
        List<Address> resultado = null;

        try {
            resultado = coder.getFromLocationName(address, maxResults);
        } catch (IOException | IllegalArgumentException e) {

        }

        if (resultado == null || resultado.size() == 0)
            return null;

        Address applicationData = resultado.get(0);


        List<String> listPost = new ArrayList<>();

        return applicationData;
    }

    /**
     * The usage event is logged only when the context is a BaseFragmentActivity or the
     * CustomApplication itself; any other context skips analytics but still geocodes.
     */
    private static Address searchLocationGeocoder(double latitude, double longitude, int maxResults, Context contexto) {
        //ANALYTICS CONSUMO
        CustomApplication aplicacao = null;

        if(BaseFragmentActivity.class.isAssignableFrom(contexto.getClass())){
            aplicacao = (CustomApplication) ((BaseFragmentActivity) contexto).getApplication();
        } else if(CustomApplication.class.isAssignableFrom(contexto.getClass())){
            aplicacao = (CustomApplication) contexto;
        }

        if(aplicacao != null) {
            AnalyticsUtil.logFAEvent(aplicacao.getDefaultFirebaseAnalyticsInstance(), contexto.getString(R.string.fa_consumo_android),
                    contexto.getString(R.string.fa_consumo_google_geocode_nativo), contexto.getString(R.string.fa_lat_lng), null);
        }

        Geocoder coder = new Geocoder(contexto, Locale.getDefault());
        List<Address> resultado = null;

        try {
            resultado = coder.getFromLocation(latitude, longitude, maxResults);
        } catch (IOException | IllegalArgumentException e) {

        }

        if (resultado == null || resultado.size() == 0)
            return null;

        Address applicationData = resultado.get(0);

        List<String> listPost = new ArrayList<>();

        return applicationData;

    }

    /**
     * Returns the parsed response or null from ParserJson; the caller's translator then throws on
     * null and the attempt counts as failed.
     */
    private static JSONObject searchLocationJson(double latitude, double longitude, int maxResults, int idTipoEndereco, Context contexto) throws Exception {
        Util.log("searchLocationJson: " + latitude + ", " + longitude);
        //ANALYTICS CONSUMO
        if(contexto != null) {
            CustomApplication aplicacao = null;

            if (BaseFragmentActivity.class.isAssignableFrom(contexto.getClass())) {
                aplicacao = (CustomApplication) ((BaseFragmentActivity) contexto).getApplication();
            } else if (CustomApplication.class.isAssignableFrom(contexto.getClass())) {
                aplicacao = (CustomApplication) contexto;
            }

            if (aplicacao != null) {
                AnalyticsUtil.logFAEvent(aplicacao.getDefaultFirebaseAnalyticsInstance(), contexto.getString(R.string.fa_consumo_google),
                        contexto.getString(R.string.fa_consumo_google_geocode), contexto.getString(R.string.fa_lat_lng), null);
            }
        }

        ClienteSetupObj setup = ClienteSetupObj.carregar(contexto);

        String baseMapsUrl = mapsApiUrl;
        String baseMapsUrlOverride = ClienteSetupObj.carregar(contexto).getGeocodeApiUrl();

        if(!Util.ehVazio(baseMapsUrlOverride)){
            baseMapsUrl = baseMapsUrlOverride;
        }

        // Locale.ENGLISH keeps a dot decimal separator: latitude -23.5 formats as -23.500000
        // rather than -23,500000, which would break the latlng parameter.
        String jsonURL = String.format(Locale.ENGLISH, baseMapsUrl + "/maps/api/geocode/json?latlng=%1$f,%2$f&sensor=true&key=%3$s&bnid=%4$s&clid=%5$s&tipo=%6$d&so=%7$s&language=" + Util.getBrasilLocale(), latitude, longitude, setup.getProperGeocodeApiKey(contexto), setup.getBandeiraConfiguracaoId(), setup.getClienteID(), idTipoEndereco, "A");

        JSONObject object = ParserJson.getJSONfromURL(contexto, jsonURL);

        return object;
    }

    /**
     * Same as the reverse search but queries by address text, optionally adding a place id.
     */
    private static JSONObject searchLocationJson(String endereco, String placeId, int maxResults, int idTipoEndereco, Context contexto) throws Exception {
        Util.log("searchLocationJson: " + endereco);
        //ANALYTICS CONSUMO
        if(contexto != null) {
            CustomApplication aplicacao = null;

            if (BaseFragmentActivity.class.isAssignableFrom(contexto.getClass())) {
                aplicacao = (CustomApplication) ((BaseFragmentActivity) contexto).getApplication();
            } else if (CustomApplication.class.isAssignableFrom(contexto.getClass())) {
                aplicacao = (CustomApplication) contexto;
            }

            if (aplicacao != null) {
                AnalyticsUtil.logFAEvent(aplicacao.getDefaultFirebaseAnalyticsInstance(), contexto.getString(R.string.fa_consumo_google),
                        contexto.getString(R.string.fa_consumo_google_geocode), contexto.getString(R.string.fa_endereco), null);
            }
        }

        ClienteSetupObj setup = ClienteSetupObj.carregar(contexto);

        String baseMapsUrl = mapsApiUrl;
        String baseMapsUrlOverride = ClienteSetupObj.carregar(contexto).getGeocodeApiUrl();

        if(!Util.ehVazio(baseMapsUrlOverride)){
            baseMapsUrl = baseMapsUrlOverride;
        }

        String jsonURL = String.format(Locale.ENGLISH, baseMapsUrl + "/maps/api/geocode/json?address=%1$s&sensor=true&key=%2$s&bnid=%3$s&clid=%4$s&tipo=%5$d&so=%6$s&language=" + Util.getBrasilLocale(), endereco, setup.getProperGeocodeApiKey(contexto), setup.getBandeiraConfiguracaoId(), setup.getClienteID(), idTipoEndereco, "A");

        // place_id so e enviado quando a URL nao e a da API padrao
        if(!jsonURL.contains(mapsApiUrl) && !Util.ehVazio(placeId)) {
            jsonURL = jsonURL + String.format("&place_id=%s", placeId);
        }

        // A null response makes object.getString throw, and the exception propagates to the task's
        // catch as a failed attempt.
        JSONObject object = ParserJson.getJSONfromURL(contexto, jsonURL);

        // When the status is not ok and a place id was sent, it retries once with a null place id;
        // the null ends the recursion since the condition then fails.
        if(!"ok".equalsIgnoreCase(object.getString("status")) && !Util.ehVazio(placeId)) {
            object = searchLocationJson(endereco, null, 1, idTipoEndereco, contexto);
        }

        return object;
    }

    /**
     * The callback is required; without it nothing runs and the skip flag stays as it was.
     */
    public void getEndereco(Context contexto, double latitude, double longitude, boolean useOfflineGeocoder, int idTipoEndereco, ICallbackAddress c) {
        if (c == null)
            return;
        skipGeoLocation = true;
        // Longitude goes first in the GPSDataObj constructor.
        GPSDataObj gpsData = new GPSDataObj(longitude, latitude);
        EnderecoAsyncTask asyncTask = new EnderecoAsyncTask();
        asyncTask.execute(contexto, gpsData, c, useOfflineGeocoder, idTipoEndereco);
    }

    public void getEndereco(Context contexto, String endereco, String idGoogle, boolean useOfflineGeocoder, int idTipoEndereco, ICallbackAddress c) {
        if (c == null)
            return;
        skipGeoLocation = true;
        EnderecoAsyncTask asyncTask = new EnderecoAsyncTask();
        // idGoogle goes in slot 5, where doInBackground reads the place id.
        asyncTask.execute(contexto, endereco, c, useOfflineGeocoder, idTipoEndereco, idGoogle);
    }

    /**
     * Details are fetched on a new plain thread, and the callback runs on that thread, not the
     * main one; success fills and returns the shared search instance, failure gives null.
     */
    public void getEnderecoByPlaceId(final Context ctx, final String placeId, final ICallbackAddress callback) {
    	if(callback == null) {
    		return;
    	}

        new Thread(new Runnable() {
            @Override
            public void run() {
                CustomPlace place = PlacesDetails.getInstance(ctx).getPlaceDetails(placeId);
                if(place != null) {
                    EnderecoObj.getInstanceSearch().carregarFromPlace(place, true);
                }
                callback.callback(place != null ? EnderecoObj.getInstanceSearch() : null);
            }
        }).start();
	}

    /**
     * Reverses the history-adjusted current position and always uses the HTTP geocoder; getGPSData
     * is read twice, so a fix arriving in between can change the point looked up.
     */
    public void getEndereco(Context contexto, int idTipoEndereco, ICallbackAddress c) {
        if (c == null)
            return;
        if(getGPSData() == null) {
            c.callback(null);
            return;
        }
        skipGeoLocation = true;
        EnderecoAsyncTask asyncTask = new EnderecoAsyncTask();
        asyncTask.execute(contexto, getGPSData(), c, false, idTipoEndereco);
    }

    /**
     * Sum of flags: GPS adds 2, network adds 1, so 0 is none, 1 network only, 2 GPS only and 3
     * both.
     */
    public int getActiveProviders() {
        int activeProviders = 0;

        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if(manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            activeProviders += 2;
        if(manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            activeProviders ++;

        return activeProviders;
    }

    /**
     * Searches around the address point with radius 200, or with a null reference when the address
     * is null; the callback is always posted on the main looper, with an empty list when the
     * result is not an ArrayList.
     */
    public void buscarPontosInteresse(final EnderecoObj enderecoCompleto, final ICallback callback) {
        LatLng referenceLatLng = null;
        if(enderecoCompleto != null) {
            referenceLatLng = enderecoCompleto.getLatLng();
        }
        PlacesAround.getInstance(context).getNearbyPlaces(referenceLatLng, 200, new ICallback() {

            @Override
            public void callback(String senderAction, Serializable result) {
                final ArrayList<DadosEnderecoObj> dadosEndereco = new ArrayList<>();
                if(result != null && result instanceof ArrayList) {
                    ArrayList<ListaEnderecosObj.EnderecoJson> nearList = (ArrayList<ListaEnderecosObj.EnderecoJson>) result;
                    for(ListaEnderecosObj.EnderecoJson location : nearList) {
                        DadosEnderecoObj d = new DadosEnderecoObj();
                        location.normalizarEnderecoPlaces(location.getEndereco());
                        d.setPrimeiraLinha(location.getApelido());
                        d.setSegundaLinha(location.getEndereco());
                        // Copies the address's state code into nearby results whose city lacks
                        // one, only when both the city and that code exist.
                        if(location.getCidade() != null && location.getCidade().getUf() == null && enderecoCompleto != null && !Util.ehVazio(enderecoCompleto.getUf())) {
                            ListaEnderecosObj.UF uf = new ListaEnderecosObj.UF();
                            uf.setSigla(enderecoCompleto.getUf());
                            location.getCidade().setUf(uf);
                        }
                        d.setEnderecoCompleto(location);

                        dadosEndereco.add(d);
                    }
                }
                new Handler(Looper.getMainLooper())
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(null, dadosEndereco);
                            }
                        });
            }
        });
    }

    /**
     * Only RESOLUTION_REQUIRED is acted on, opening the system prompt for the request code; other
     * statuses are ignored. ctx is cast to Activity, so it must be one.
     */
    public void showDialog(final Context ctx, final int resolutionRequest) {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().setAlwaysShow(true)
                .addLocationRequest(mLocationRequest);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
                        builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                final com.google.android.gms.common.api.Status status = locationSettingsResult.getStatus();
                final LocationSettingsStates stats = locationSettingsResult.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        /* * Localização não está satisfeita.
                          * Mas pode ser satisfeito chamando startResolutionForResult ().
                          * Então mostraremos o usuário uma espécie de alerta solicitando o consentimento para ativar o GPS *
                        */
                        try {
                            status.startResolutionForResult((Activity) ctx, resolutionRequest);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignorado o erro.
                        }
                        break;
                }
            }
        });
    }

    /**
     * Synchronous HTTP GET that parses the body as a JSON object; it blocks, so callers run it off
     * the main thread, as EnderecoAsyncTask does.
     */
    public static class ParserJson {

        public static JSONObject getJSONfromURL(Context contexto, String url) {

            JSONObject jArray = null;

            try {
                ClienteSetupObj cliente = ClienteSetupObj.carregar(contexto);
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                OkHttpClient client = builder.build();
                Request.Builder requestBuilder = new Request.Builder()
                        .addHeader("App-Key", Util.getAppKey(contexto)).addHeader("App-Type", "P").addHeader("App-Version", ManagerUtil.getAppVersion(contexto)).addHeader("App-Sec", "D").url(url);
                // The session token header is added only when one is stored.
                if(!Util.ehVazio(cliente.getSessionToken())) {
                    requestBuilder.addHeader("X-Session-Token", cliente.getSessionToken());
                }
                Request request = requestBuilder.build();
                Response response = client.newCall(request).execute();
                // A 401 is reported to crash logging, but the body is still parsed and returned.
                if(response.code() == 401){
                    CrashUtil.logException(new Exception("SegurancaLogin: 401 ao fazer request de mapas"));
                }
                String responseString = response.body().string();
                jArray = new JSONObject(responseString);

            } catch (Exception e) {

                Util.log("JSONPARSER - Error in http connection " + e.toString());
                CrashUtil.logException(new Exception("SegurancaLogin: Erro ao fazer request de mapas: " + e.getMessage()));

            }

            // Null on any network, HTTP body or JSON error; every failure is logged and reported,
            // never thrown.
            return jArray;
        }
    }

}
