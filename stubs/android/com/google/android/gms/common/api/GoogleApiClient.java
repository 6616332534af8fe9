// Stand-in for Google Play services (com.google.android.gms.common.api.GoogleApiClient): connects at once, as the services are present.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            connectionCallbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<Api> apis;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean conectando;
    private boolean conectado;

    private GoogleApiClient(Builder builder) {
        this.context = builder.context;
        this.apis = new ArrayList<>(builder.apis);
        this.connectionCallbacks = new ArrayList<>(builder.connectionCallbacks);
        this.failedListeners = new ArrayList<>(builder.failedListeners);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Connects on the next main-loop turn without reaching Play services. The added Api list is
     * used only by hasConnectedApi and never causes a failure.
     */
    public synchronized void connect() {
        if (conectado || conectando)
            return;
        conectando = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (GoogleApiClient.this) {
                    if (!conectando)
                        return;
                    conectando = false;
                }
                // GoogleApiAvailability in these stubs always answers SUCCESS, so the failure
                // listeners are never called.
                int codigo = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
                if (codigo == ConnectionResult.SUCCESS) {
                    conectado = true;
                    for (ConnectionCallbacks callback : connectionCallbacks)
                        callback.onConnected(null);
                } else {
                    for (OnConnectionFailedListener listener : failedListeners)
                        listener.onConnectionFailed(new ConnectionResult(codigo));
                }
            }
        });
    }

    public synchronized void disconnect() {
        conectando = false;
        conectado = false;
    }

    public synchronized boolean isConnected() {
        return conectado;
    }

    public synchronized boolean hasConnectedApi(Api api) {
        return conectado && apis.contains(api);
    }
}
