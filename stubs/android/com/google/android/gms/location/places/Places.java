// Stand-in for the old Google Places API of Google Play services (com.google.android.gms.location.places.Places).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public class Places {

    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");

    private Places() {
    }
}
