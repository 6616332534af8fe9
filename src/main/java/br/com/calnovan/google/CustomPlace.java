/*
 * Immutable value object that serves an id, name, address and coordinates through the Places Place
 * interface, so code that takes a Place can use values read from a details response.
 */
package br.com.calnovan.google;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * Lugar montado a partir da resposta JSON do serviço de detalhes do Places.
 */
public class CustomPlace implements Place {

    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;

    public CustomPlace(String id, String name, String address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public CharSequence getName() {
        return name;
    }

    @Override
    public CharSequence getAddress() {
        return address;
    }

    @Override
    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public String toString() {
        // Fields are concatenated as given, so a null field shows up as the text null in the
        // output.
        return "CustomPlace{id=" + id + ", name=" + name + ", address=" + address + ", latLng=" + latLng + "}";
    }
}
