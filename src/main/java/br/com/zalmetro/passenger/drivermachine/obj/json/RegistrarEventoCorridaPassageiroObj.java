/*
 * Holds user_id, cliente_id and id with getters only. registro is the single settable field and
 * carries the event value to record.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class RegistrarEventoCorridaPassageiroObj extends DefaultObj {

    private String user_id;
    private String cliente_id;
    private String id;
    private String registro;

    public String getUser_id() {
        return user_id;
    }

    public String getCliente_id() {
        return cliente_id;
    }

    public String getId() {
        return id;
    }

    public String getRegistro() {
        return registro;
    }

    public void setRegistro(String registro) {
        this.registro = registro;
    }
}
