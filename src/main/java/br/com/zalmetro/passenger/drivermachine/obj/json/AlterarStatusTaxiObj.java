/*
 * Holds three strings, user_id, taxista_id and status, which are copied in and out unchanged. No
 * value is checked, so any status text is accepted and unset fields remain null.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class AlterarStatusTaxiObj extends DefaultObj {

    private static final long serialVersionUID = -8190204033125431091L;

    private String user_id;
    private String taxista_id;
    private String status;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
