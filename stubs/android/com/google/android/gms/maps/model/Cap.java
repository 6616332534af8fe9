// Stand-in for Google Maps SDK (com.google.android.gms.maps.model.Cap): how a polyline ends.
package com.google.android.gms.maps.model;

public class Cap {

    protected Cap() {
    }
}
