/*
 * Gson deserializer that builds a LatLng from a JSON object whose keys match "lat" and "lng",
 * ignoring case. If either key holds an explicit null, the result is null at once. A non-object
 * element or a missing key also yields null, and other keys are ignored.
 */
package br.com.zalmetro.passenger.drivermachine.servico.core;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

public class LatLngJsonAdapter implements JsonDeserializer<LatLng> {
	
	private final static String LAT = "lat";
	private final static String LNG = "lng";

	@Override
	public LatLng deserialize(JsonElement elemento, Type type,
			JsonDeserializationContext context) throws JsonParseException {
		Double lat = null;
		Double lng = null;
		
		if (elemento.isJsonObject()) {
			for (Map.Entry<String, JsonElement> dados : elemento.getAsJsonObject().entrySet()) {
				if (LAT.equalsIgnoreCase(dados.getKey())) {
					if (dados.getValue() == null || dados.getValue().isJsonNull()) {
						return null;
					} else {
						lat = dados.getValue().getAsDouble();
					}
				}
				if (LNG.equalsIgnoreCase(dados.getKey())) {
					if (dados.getValue() == null || dados.getValue().isJsonNull()) {
						return null;
					} else {
						lng = dados.getValue().getAsDouble();
					}
				}

			}
			// For example, {"lat": 1.5} leaves lng null, so the method falls through and returns
			// null.
			if (lat != null && lng != null) {
				return new LatLng(lat, lng);
			}
		}
		return null;
	}

}
