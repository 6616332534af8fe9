// Stand-in for Google Maps SDK (com.google.android.gms.maps.GoogleMap): keeps the camera, padding, markers, polylines and circles it is given and answers from them; draws no tiles.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Visao view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private int proximoId;

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2.0f, 0, 0);
    private final int[] padding = new int[4];
    private float minZoom = 2.0f;
    private float maxZoom = 21.0f;
    private MapStyleOptions mapStyle;
    private boolean buildingsEnabled = true;

    private OnCameraChangeListener onCameraChangeListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveCanceledListener onCameraMoveCanceledListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnMarkerClickListener onMarkerClickListener;

    // Fim de movimento de camera ainda nao entregue
    private Runnable fimPendente;
    private CancelableCallback callbackPendente;

    GoogleMap(Context context) {
        this.view = new Visao(context);
    }

    View getView() {
        return view;
    }

    int getLargura() {
        return view.getWidth();
    }

    int getAltura() {
        return view.getHeight();
    }

    int[] getPaddingMapa() {
        return padding.clone();
    }

    float getDensidade() {
        return view.getResources().getDisplayMetrics().density;
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null)
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        Marker marker = new Marker("m" + proximoId++, options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline("pl" + proximoId++, options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle("ci" + proximoId++, options, circles);
        circles.add(circle);
        return circle;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, getLargura(), getAltura(), padding, getDensidade());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        this.maxZoom = maxZoomPreference;
    }

    public void setBuildingsEnabled(boolean enabled) {
        this.buildingsEnabled = enabled;
    }

    /** @return false quando o estilo nao e um JSON valido */
    public boolean setMapStyle(MapStyleOptions style) {
        // Only checks that the text parses as a JSON array; the kept style draws nothing here.
        if (style != null) {
            try {
                new JSONArray(style.getJson());
            } catch (JSONException e) {
                return false;
            }
        }
        this.mapStyle = style;
        return true;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.onCameraChangeListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.onCameraIdleListener = listener;
    }

    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
        this.onCameraMoveCanceledListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        this.onCameraMoveListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        this.onCameraMoveStartedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        mudarCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, null);
    }

    public void animateCamera(CameraUpdate update) {
        mudarCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, null);
    }

    /** A camera vai direto a posicao final; o fim da animacao e avisado logo em seguida, na thread principal. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // durationMs is ignored, whereas the Maps SDK would move the camera gradually over that
        // time.
        mudarCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, callback);
    }

    private void mudarCamera(CameraUpdate update, int motivo, CancelableCallback callback) {
        CameraPosition nova = update.calculo.calcular(this);
        // A move still waiting for its finish notice is reported as cancelled, even though its
        // camera position was already applied in full.
        cancelarMovimento();
        if (onCameraMoveStartedListener != null)
            onCameraMoveStartedListener.onCameraMoveStarted(motivo);
        camera = new CameraPosition(nova.target, Math.max(minZoom, Math.min(maxZoom, nova.zoom)), nova.tilt, nova.bearing);
        if (onCameraMoveListener != null)
            onCameraMoveListener.onCameraMove();
        agendarFim(callback);
    }

    private void cancelarMovimento() {
        if (fimPendente == null)
            return;
        handler.removeCallbacks(fimPendente);
        fimPendente = null;
        CancelableCallback callback = callbackPendente;
        callbackPendente = null;
        if (callback != null)
            callback.onCancel();
        if (onCameraMoveCanceledListener != null)
            onCameraMoveCanceledListener.onCameraMoveCanceled();
    }

    private void agendarFim(final CancelableCallback callback) {
        callbackPendente = callback;
        fimPendente = new Runnable() {
            @Override
            public void run() {
                fimPendente = null;
                callbackPendente = null;
                if (callback != null)
                    callback.onFinish();
                if (onCameraChangeListener != null)
                    onCameraChangeListener.onCameraChange(camera);
                if (onCameraIdleListener != null)
                    onCameraIdleListener.onCameraIdle();
            }
        };
        handler.post(fimPendente);
    }

    // Arrastar o mapa com o dedo move a camera, como no mapa real
    private float toqueX;
    private float toqueY;
    private boolean arrastando;

    /**
     * Handles one-finger panning only; the SDK's pinch zoom, rotation, tilt, fling and double-tap
     * zoom are not implemented, and only the scroll-gesture setting is consulted.
     */
    private boolean tocar(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                toqueX = event.getX();
                toqueY = event.getY();
                arrastando = false;
                cancelarMovimento();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!uiSettings.isScrollGesturesEnabled())
                    return true;
                float dx = event.getX() - toqueX;
                float dy = event.getY() - toqueY;
                if (!arrastando) {
                    if (Math.hypot(dx, dy) < ViewConfiguration.get(view.getContext()).getScaledTouchSlop())
                        return true;
                    arrastando = true;
                    if (onCameraMoveStartedListener != null)
                        onCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
                }
                Projection projection = getProjection();
                Point centro = projection.toScreenLocation(camera.target);
                LatLng alvo = projection.fromScreenLocation(new Point(Math.round(centro.x - dx), Math.round(centro.y - dy)));
                camera = new CameraPosition(alvo, camera.zoom, camera.tilt, camera.bearing);
                toqueX = event.getX();
                toqueY = event.getY();
                if (onCameraMoveListener != null)
                    onCameraMoveListener.onCameraMove();
                return true;
            case MotionEvent.ACTION_UP:
                if (arrastando) {
                    arrastando = false;
                    agendarFim(null);
                } else {
                    tocarMarcador(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (arrastando) {
                    arrastando = false;
                    agendarFim(null);
                }
                return true;
            default:
                return true;
        }
    }

    // Toque num marcador: avisa o ouvinte; se ele nao tratar, centraliza a camera no marcador
    private void tocarMarcador(float x, float y) {
        Projection projection = getProjection();
        Marker tocado = null;
        for (Marker marker : markers) {
            if (!marker.isVisible() || (tocado != null && marker.getZIndex() < tocado.getZIndex()))
                continue;
            // A marker without an icon keeps zero size here, so only its exact anchor pixel hits
            // it, whereas the SDK's default pin can be tapped.
            int largura = 0;
            int altura = 0;
            BitmapDescriptor icone = marker.getIcon();
            if (icone != null && icone.getBitmap() != null) {
                largura = icone.getBitmap().getWidth();
                altura = icone.getBitmap().getHeight();
            } else if (icone != null && icone.getResourceId() != 0) {
                Drawable drawable = view.getContext().getDrawable(icone.getResourceId());
                largura = drawable.getIntrinsicWidth();
                altura = drawable.getIntrinsicHeight();
            }
            Point ponto = projection.toScreenLocation(marker.getPosition());
            float esquerda = ponto.x - marker.getAnchorU() * largura;
            float topo = ponto.y - marker.getAnchorV() * altura;
            if (x >= esquerda && x <= esquerda + largura && y >= topo && y <= topo + altura)
                tocado = marker;
        }
        if (tocado == null)
            return;
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(tocado))
            animateCamera(CameraUpdateFactory.newLatLng(tocado.getPosition()));
    }

    private final class Visao extends FrameLayout {
        Visao(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return tocar(event);
        }
    }
}
