/*
 * DefaultObj subclass with no fields of its own; its inner CorridaJson is Serializable and exposes
 * only an id.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

public class CorridasDisponiveisObj extends DefaultObj {

    public class CorridaJson implements Serializable {
        private String id;

        public String getId() {
            return id;
        }
    }
}
