/*
 * Read-only holder of a user id, a placa and a taxista id, with getters only and no other logic.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class DadosVeiculoObj extends DefaultObj {

    private String user_id;
    private String placa;
    private String taxista_id;

    public String getUser_id() {
        return user_id;
    }

    public String getPlaca() {
        return placa;
    }

    public String getTaxista_id() {
        return taxista_id;
    }
}
