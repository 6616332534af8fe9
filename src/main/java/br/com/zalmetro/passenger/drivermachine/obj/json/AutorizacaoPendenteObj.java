/*
 * Holds a user id and a cliente id as plain strings on a DefaultObj subclass, with getters and
 * setters and no other logic.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class AutorizacaoPendenteObj extends DefaultObj {

    private String user_id;
    private String cliente_id;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }
}
