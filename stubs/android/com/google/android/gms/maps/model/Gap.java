// Stand-in for Google Maps SDK (com.google.android.gms.maps.model.Gap).
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {

    public final float length;

    public Gap(float length) {
        super(2, length);
        this.length = length;
    }
}
