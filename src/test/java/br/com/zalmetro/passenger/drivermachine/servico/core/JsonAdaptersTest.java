/*
 * Checks that BooleanJsonAdapter, registered for Boolean in Gson, reads literal true, quoted "1"
 * and "false" and bare 0 as booleans, and gives null for other values such as "talvez" or 2.
 */
package br.com.zalmetro.passenger.drivermachine.servico.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

public class JsonAdaptersTest {

    static class Flags {
        Boolean ativo;
    }

    private Boolean parse(String valor) {
        Gson gson = new GsonBuilder().registerTypeAdapter(Boolean.class, new BooleanJsonAdapter()).create();
        // Wraps the value as the ativo field so that Gson reaches the adapter through a Boolean
        // field; for example, 0 becomes {"ativo":0}.
        return gson.fromJson("{\"ativo\":" + valor + "}", Flags.class).ativo;
    }

    @Test
    public void booleanAdapterAcceptsTheServersForms() {
        assertEquals(true, parse("true"));
        assertEquals(true, parse("\"1\""));
        assertEquals(false, parse("\"false\""));
        assertEquals(false, parse("0"));
        assertNull(parse("\"talvez\""));
        assertNull(parse("2"));
    }
}
