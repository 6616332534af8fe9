// Stand-in for Google Maps SDK (com.google.android.gms.maps.SupportMapFragment): its view is a plain FrameLayout; getMapAsync hands over the stand-in GoogleMap on the main thread.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private GoogleMap mapa;
    private final List<OnMapReadyCallback> pendentes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapa = new GoogleMap(inflater.getContext());
        entregarPendentes();
        return mapa.getView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapa = null;
    }

    /**
     * Accepts calls from any thread, while the real getMapAsync throws IllegalStateException off
     * the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        pendentes.add(callback);
        if (mapa != null)
            entregarPendentes();
    }

    private void entregarPendentes() {
        if (pendentes.isEmpty())
            return;
        final GoogleMap pronto = mapa;
        final List<OnMapReadyCallback> callbacks = new ArrayList<>(pendentes);
        pendentes.clear();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (OnMapReadyCallback callback : callbacks)
                    callback.onMapReady(pronto);
            }
        });
    }
}
