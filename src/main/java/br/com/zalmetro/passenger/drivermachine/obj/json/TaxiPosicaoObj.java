/*
 * Read-only holder of user_id and taxista_id with boxed latitude and longitude. The coordinates
 * stay null, not 0.0, when absent.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class TaxiPosicaoObj extends DefaultObj {

    private String user_id;
    private String taxista_id;
    private Double latitude;
    private Double longitude;

    public String getUser_id() {
        return user_id;
    }

    public String getTaxista_id() {
        return taxista_id;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
