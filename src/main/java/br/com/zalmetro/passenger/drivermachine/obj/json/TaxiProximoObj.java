/*
 * Holds settable user_id, latitude and longitude, plus reply fields with getters only:
 * force_logout, message and response. response is an array of TaxisProximosJson, each with an id,
 * a position and a status string.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class TaxiProximoObj extends DefaultObj {

    private String user_id;
    private Double latitude;
    private Double longitude;
    /**
     * Primitive boolean, so it reads false whenever the reply leaves it out.
     */
    private boolean force_logout;
    private String message;
    private TaxisProximosJson[] response;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Named after the field (getForce_logout) rather than in the isX style, so callers must use
     * this exact name.
     */
    public boolean getForce_logout() {
        return force_logout;
    }

    public String getMessage() {
        return message;
    }

    public TaxisProximosJson[] getResponse() {
        return response;
    }

    /**
     * Non-static inner class. id is a boxed Integer and lat and lng are boxed Double, so any of
     * them may be null and must be checked before unboxing.
     */
    public class TaxisProximosJson {
        private Integer id;
        private Double lat;
        private Double lng;
        private String status_taxi;

        public Integer getId() {
            return id;
        }

        public Double getLat() {
            return lat;
        }

        public Double getLng() {
            return lng;
        }

        public String getStatus_taxi() {
            return status_taxi;
        }
    }
}
