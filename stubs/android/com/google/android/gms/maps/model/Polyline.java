// Stand-in for Google Maps SDK (com.google.android.gms.maps.model.Polyline): a line kept by the map until removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final String id;
    private final List<Polyline> mapa;
    private List<LatLng> points;
    private float width;
    private int color;
    private float zIndex;
    private Cap startCap;
    private Cap endCap;
    private int jointType;
    private List<PatternItem> pattern;
    private boolean geodesic;
    /**
     * Starts true whatever the options say, where the SDK creates the polyline with the visibility
     * set in PolylineOptions.
     */
    private boolean visible = true;
    private Object tag;

    /** Criada pelo mapa, que guarda a linha na lista informada enquanto ela nao for removida. */
    public Polyline(String id, PolylineOptions options, List<Polyline> mapa) {
        this.id = id;
        this.mapa = mapa;
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
        this.zIndex = options.getZIndex();
        this.startCap = options.getStartCap();
        this.endCap = options.getEndCap();
        this.jointType = options.getJointType();
        this.pattern = options.getPattern();
        this.geodesic = options.isGeodesic();
    }

    public String getId() {
        return id;
    }

    public void remove() {
        mapa.remove(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getZIndex() {
        return zIndex;
    }

    public Cap getStartCap() {
        return startCap;
    }

    public Cap getEndCap() {
        return endCap;
    }

    public int getJointType() {
        return jointType;
    }

    public List<PatternItem> getPattern() {
        return pattern;
    }

    public boolean isGeodesic() {
        return geodesic;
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
}
