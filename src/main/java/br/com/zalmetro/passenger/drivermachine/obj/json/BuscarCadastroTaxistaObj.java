/*
 * Read-only user id and id on a DefaultObj subclass; no member of this class assigns them.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class BuscarCadastroTaxistaObj extends DefaultObj {

    private String user_id;
    private String id;

    public String getUser_id() {
        return user_id;
    }

    public String getId() {
        return id;
    }
}
