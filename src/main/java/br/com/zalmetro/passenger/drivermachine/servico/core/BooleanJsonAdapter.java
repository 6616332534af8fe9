/*
 * A Gson deserializer for Boolean that accepts JSON booleans, the strings "1", "0", "true" and
 * "false" in any case, and the numbers 0 and 1. Any other value, such as the string "yes" or the
 * number 2, yields null instead of an exception. Objects and arrays fail the JsonPrimitive cast
 * with ClassCastException.
 */
package br.com.zalmetro.passenger.drivermachine.servico.core;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

public class BooleanJsonAdapter implements JsonDeserializer<Boolean>{

	@Override
	public Boolean deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		
		JsonPrimitive primitive = (JsonPrimitive) json;
        if( primitive.isBoolean() ) {
        	return json.getAsBoolean() ;
        } if( primitive.isString() ) {
        	String value = json.getAsString() ;
        	if( "1".equalsIgnoreCase( value ) || "true".equalsIgnoreCase( value ) )
        		return true ;
        	else if( "0".equalsIgnoreCase( value ) || "false".equalsIgnoreCase( value ) )
        		return false ;
        } else {
        	int value = json.getAsInt() ;
            // Only 0 and 1 are mapped. For example, 1 gives true, 0 gives false, and 5 falls
            // through to null.
            if (value >= 0 && value <= 1) {
            	return value != 0;
            }
        }
        return null;
	}
 
}
