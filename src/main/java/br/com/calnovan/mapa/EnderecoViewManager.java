/*
 * Floats one address window per map Marker over the GoogleMap, as views inside rootView, and keeps
 * each window pinned to its marker's screen point. Two maps keyed by the same Marker hold the
 * shared state: the inflated view and an anchor given as fractions of that view's width and
 * height. createView builds or refreshes a window and adds it hidden the first time. exibirViews
 * reveals the windows, and reposicionarMarcadores or setAncoraJanela moves them again.
 * removeMarkerView and limpar drop a window from rootView and from both maps together, so the two
 * maps always hold the same markers.
 */
package br.com.calnovan.mapa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.util.IBasicCallback;
import br.com.zalmetro.passenger.drivermachine.util.ISimpleCallback;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.geometry.Point;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class EnderecoViewManager {

    private final HashMap<Marker, Point> hashMapAncoras;
    private final HashMap<Marker, View> hashMapViews;

    public static final float ANCORA_CENTRO = 0.5f;
    public static final float ANCORA_HORIZONTAL = 0.05f;
    public static final float ANCORA_VERTICAL = 1.2f;

    private final GoogleMap googleMapController;
    private final ViewGroup rootView;
    private final LayoutInflater inflater;
    private final Context context;

    public EnderecoViewManager(Context context, ViewGroup rootView, GoogleMap googleMapController){
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.googleMapController = googleMapController;
        this.rootView = rootView;
        this.hashMapViews = new HashMap<>();
        this.hashMapAncoras = new HashMap<>();
    }

    @SuppressLint("CheckResult")
    public void createView(final Marker marker, final String endereco, Float distancia, Integer tempo, IBasicCallback onClickCallback, ISimpleCallback<android.graphics.Point> onTamanhoObtido) {
        if(marker == null)
            return;

        // Decides between refreshing an already registered window and building a new one; later
        // steps use it to skip re-adding, re-registering and hiding a reused view.
        final boolean EXISTE_VIEW = hashMapViews.containsKey(marker);
        View view = null;
        if(EXISTE_VIEW)
            view = hashMapViews.get(marker);
        // Inflated with attachToRoot false, so it gets rootView's layout params but is only added
        // at the addView step below.
        if(view == null)
            view = inflater.inflate(R.layout.endereco_window, rootView, false);


        TextView txtEndereco = view.findViewById(R.id.txtWindowEndereco);
        TextView txtEstimativa = view.findViewById(R.id.txtWindowEstimativa);
        View viewBackground = view.findViewById(R.id.viewWindowBackground);
        ImageView imgArrow = view.findViewById(R.id.imgWindowEnderecoArrow);

        // Pins the window to the parent's top-start corner, so the setX/setY calls in
        // posicionarJanela measure from rootView's origin.
        if(view instanceof ConstraintLayout) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(layoutParams);
        }

        txtEndereco.setText(endereco);

        ConstraintLayout clEndereco = view.findViewById(R.id.clWindowEndereco);

        // The estimate line shows only when both distance and time are given and the client setup
        // allows it. Otherwise the address block takes a bottom margin equal to the window
        // elevation dimension.
        if(distancia == null || tempo == null || !ClienteSetupObj.carregar(context).getExibir_estimativa_corrida()) {
            txtEstimativa.setVisibility(View.GONE);
            viewBackground.setVisibility(View.GONE);

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) clEndereco.getLayoutParams();
            layoutParams.bottomMargin = (int)context.getResources().getDimension(R.dimen.endereco_window_elevation);
            clEndereco.setLayoutParams(layoutParams);
        }
        else{
            txtEstimativa.setVisibility(View.VISIBLE);
            viewBackground.setVisibility(View.VISIBLE);

            // For example, 3.46f and 12 give "3.5 KM · 12 MIN"; the decimal separator follows the
            // device locale.
            txtEstimativa.setText(String.format(Locale.getDefault(),"%.1f KM · %d MIN", distancia, tempo));

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) clEndereco.getLayoutParams();
            layoutParams.bottomMargin = 0;
            clEndereco.setLayoutParams(layoutParams);

            // Only a reused window realigns its estimate here; a new window gets the centre anchor
            // further down.
            final Point ancora = this.hashMapAncoras.get(marker);
            if(EXISTE_VIEW && ancora != null) {
                this.atualizarPosicaoEstimativa(view, ancora);
            }
        }

        // The arrow icon and clickability follow whether a click action was given.
        if(onClickCallback != null) {
            view.setOnClickListener(v -> onClickCallback.callback());
            imgArrow.setVisibility(View.VISIBLE);
            view.setClickable(true);
        }
        else{
            imgArrow.setVisibility(View.GONE);
            clEndereco.setFocusable(false);
            clEndereco.setFocusableInTouchMode(false);
            view.setClickable(false);
        }

        if(!EXISTE_VIEW)
            rootView.addView(view);

        // The listener removes itself on the first layout pass, so onTamanhoObtido fires once per
        // createView call with the measured width and height.
        if(onTamanhoObtido != null){
            final View finalView = view;
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    finalView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    android.graphics.Point tamanho = new android.graphics.Point(finalView.getWidth(), finalView.getHeight());
                    onTamanhoObtido.callback(tamanho);
                }
            });
        }

        // A new window starts invisible and unclickable until exibirViews; a reused one is shown
        // at once.
        if(!EXISTE_VIEW) {
            hashMapViews.put(marker, view);
            hashMapAncoras.put(marker, new Point(ANCORA_CENTRO, ANCORA_CENTRO));

            view.setVisibility(View.INVISIBLE);
            view.setClickable(false);
        }
        else
            view.setVisibility(View.VISIBLE);

        // Before the first layout, width and height are 0, so the window's corner lands on the
        // marker point until it is positioned again.
        this.posicionarJanela(marker, false);
    }

    /**
     * Shows every registered window and makes it clickable only if a click listener was attached,
     * then snaps it to its marker.
     */
    public void exibirViews() {
        Set<Map.Entry<Marker, View>> set = hashMapViews.entrySet();
        for (Map.Entry<Marker, View> entry : set) {
            if(entry.getKey() != null) {
                View view = hashMapViews.get(entry.getKey());
                if(view != null) {
                    view.setVisibility(View.VISIBLE);
                    view.setClickable(view.hasOnClickListeners());
                    this.posicionarJanela(entry.getKey(), false);
                }
            }
        }
    }

    /**
     * Moves every window to its marker's current screen point, optionally with animation.
     */
    public void reposicionarMarcadores(boolean animar){
        Set<Map.Entry<Marker, View>> set = hashMapViews.entrySet();
        for (Map.Entry<Marker, View> entry : set) {
            if(entry.getKey() == null){
                removeMarkerView(entry.getKey());
                continue;
            }
            this.posicionarJanela(entry.getKey(), animar);
        }
    }

    /**
     * x and y are fractions of the window's width and height that should sit on the marker point.
     * An x below 0.5 also moves the estimate to the start edge.
     */
    public void setAncoraJanela(Marker marker, float x, float y, boolean animar){
        if(marker == null)
            return;

        Point ponto = new Point(x, y);
        this.hashMapAncoras.put(marker, ponto);
        View view = this.hashMapViews.get(marker);
        if(view != null)
            this.atualizarPosicaoEstimativa(view, ponto);
        this.posicionarJanela(marker, animar);
    }

    /**
     * left = markerX − width·anchorX and top = markerY − height·anchorY. With anchor (0.5, 0.5), a
     * 200×80 window and the marker at (500, 300), this gives (400, 260). Without a stored anchor,
     * (0.5, 1.7) is stored, which puts the window above the marker: top = 300 − 136 = 164.
     */
    public void posicionarJanela(Marker marker, boolean animar){
        if(marker == null)
            return;

        View view = this.hashMapViews.get(marker);
        // A marker with no view is cleared from both maps so no stale anchor remains.
        if(view == null){
            removeMarkerView(marker);
            return;
        }
        android.graphics.Point point = this.googleMapController.getProjection().toScreenLocation(marker.getPosition());
        float height = view.getHeight();
        float width = view.getWidth();

        Point ponto = this.hashMapAncoras.get(marker);
        if(ponto == null){
            ponto = new Point(ANCORA_CENTRO, 1.7f);
            this.hashMapAncoras.put(marker, ponto);
        }

        float left = (float)(width * -ponto.x) + point.x;
        float top = (float)(height * -ponto.y) + point.y;
        if(animar) {
            view.animate().x(left).setInterpolator(new AccelerateDecelerateInterpolator());
            view.animate().y(top).setInterpolator(new AccelerateDecelerateInterpolator());
        }
        else{
            view.setX(left);
            view.setY(top);
        }
    }

    /**
     * Detaches the view if there is one and always drops the marker from both maps.
     */
    public void removeMarkerView(Marker marker) {
        if(marker == null)
            return;

        View view = this.hashMapViews.get(marker);
        if(view != null)
            rootView.removeView(view);
        this.hashMapViews.remove(marker);
        this.hashMapAncoras.remove(marker);
    }

    public void limpar(){
        // The keys are copied first because removeMarkerView changes hashMapViews, and changing it
        // while iterating its entry set would throw ConcurrentModificationException.
        List<Marker> markers = new ArrayList<>();
        Set<Map.Entry<Marker, View>> set = hashMapViews.entrySet();
        for (Map.Entry<Marker, View> entry : set)
            markers.add(entry.getKey());
        for (Marker marker : markers)
            this.removeMarkerView(marker);
    }

    /**
     * Does nothing while the estimate is hidden.
     */
    private void atualizarPosicaoEstimativa(View view, Point ancora){
        if(view == null || ancora == null)
            return;

        TextView txtEstimativa = view.findViewById(R.id.txtWindowEstimativa);
        if(txtEstimativa.getVisibility() != View.VISIBLE)
            return;

        View viewBackground = view.findViewById(R.id.viewWindowBackground);
        ConstraintLayout.LayoutParams layoutParamsBackground = (ConstraintLayout.LayoutParams) viewBackground.getLayoutParams();
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) txtEstimativa.getLayoutParams();

        // Setting the opposite side to UNSET is required: with both start and end constrained, the
        // estimate and its background would be centred instead of hugging one edge of the address
        // block.
        if(ancora.x < ANCORA_CENTRO){
            // Esquerda
            layoutParamsBackground.endToEnd = ConstraintLayout.LayoutParams.UNSET;
            layoutParamsBackground.startToStart = R.id.clWindowEndereco;

            layoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.startToStart = R.id.clWindowEndereco;
        }
        else{
            // Direita
            layoutParamsBackground.startToStart = ConstraintLayout.LayoutParams.UNSET;
            layoutParamsBackground.endToEnd = R.id.clWindowEndereco;

            layoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.endToEnd = R.id.clWindowEndereco;
        }

        viewBackground.setLayoutParams(layoutParamsBackground);
        txtEstimativa.setLayoutParams(layoutParams);
    }
}
