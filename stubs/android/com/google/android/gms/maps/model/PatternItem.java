// Stand-in for Google Maps SDK (com.google.android.gms.maps.model.PatternItem): one stroke of a polyline pattern.
package com.google.android.gms.maps.model;

public class PatternItem {

    private final int type;
    private final float length;

    PatternItem(int type, float length) {
        this.type = type;
        this.length = length;
    }

    @Override
    public String toString() {
        return "[PatternItem: type=" + type + " length=" + length + "]";
    }
}
