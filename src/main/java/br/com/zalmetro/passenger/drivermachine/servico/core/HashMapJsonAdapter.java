/*
 * Gson deserializer that reads a JSON object into a HashMap keyed by its property names,
 * deserializing each value as tClass through the given context. Any element that is not an object,
 * such as an array, a primitive or JSON null, gives null instead of an exception.
 */
package br.com.zalmetro.passenger.drivermachine.servico.core;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HashMapJsonAdapter<T> implements JsonDeserializer<HashMap<String, T>> {
	private final Class<T> tClass;

	public HashMapJsonAdapter(Class<T> tClass) {
		this.tClass = tClass;
	}

	@Override
	public HashMap<String, T> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		if (json.isJsonObject()) {
			// A HashMap is used, so the order of the JSON properties is not kept; if a key
			// repeats, the later entry replaces the earlier one.
			HashMap<String, T> map = new HashMap<>();

			JsonObject jsonObject = json.getAsJsonObject();
			Set<Map.Entry<String, JsonElement>> jsonEntrySet = jsonObject.entrySet();
			for (Map.Entry<String, JsonElement> entry : jsonEntrySet)
				map.put(entry.getKey(), context.deserialize(entry.getValue(), tClass));

			return map;
		} else
			return null;
	}
}
