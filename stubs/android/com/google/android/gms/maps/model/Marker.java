// Stand-in for Google Maps SDK (com.google.android.gms.maps.model.Marker): a marker kept by the map until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final String id;
    private final List<Marker> mapa;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private float zIndex;
    private boolean visible;
    private Object tag;
    private boolean janelaAberta;

    /** Criado pelo mapa, que guarda o marcador na lista informada enquanto ele nao for removido. */
    public Marker(String id, MarkerOptions options, List<Marker> mapa) {
        this.id = id;
        this.mapa = mapa;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.zIndex = options.getZIndex();
        this.visible = options.isVisible();
    }

    public String getId() {
        return id;
    }

    public void remove() {
        janelaAberta = false;
        mapa.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        if (latlng == null)
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.position = latlng;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor iconDescriptor) {
        this.icon = iconDescriptor;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Abre a janela de informacao (a padrao, com o titulo), fechando a de outro marcador do mesmo mapa. */
    public void showInfoWindow() {
        // Unlike the SDK, which shows the window only for a marker that isVisible(), this stub
        // ignores visibility and looks only at the title.
        if (!mapa.contains(this))
            return;
        for (Marker marker : mapa)
            marker.janelaAberta = false;
        janelaAberta = title != null && !title.isEmpty();
    }

    public void hideInfoWindow() {
        janelaAberta = false;
    }

    public boolean isInfoWindowShown() {
        return janelaAberta;
    }

    @Override
    public String toString() {
        return "Marker{id=" + id + ", position=" + position + ", title=" + title + "}";
    }
}
