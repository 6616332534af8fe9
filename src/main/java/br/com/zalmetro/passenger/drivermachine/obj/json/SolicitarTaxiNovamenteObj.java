/*
 * Read-only holder of three identifiers, user_id, id and cliente_id. There are no setters, so the
 * fields are filled by code that writes them directly.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class SolicitarTaxiNovamenteObj extends DefaultObj {

    private String user_id;
    private String id;
    private String cliente_id;

    public String getUser_id() {
        return user_id;
    }

    public String getId() {
        return id;
    }

    public String getCliente_id() {
        return cliente_id;
    }
}
