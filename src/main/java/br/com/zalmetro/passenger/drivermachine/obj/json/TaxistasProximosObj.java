/*
 * Holds three settable identifiers, user_id, cliente_id and solicitacao_id, and a response array
 * of TaxistasProximosJson points. The accessors use camelCase names over snake_case fields.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class TaxistasProximosObj extends DefaultObj {

    private String user_id;
    private String cliente_id;
    private String solicitacao_id;
    private TaxistasProximosJson[] response;

    public String getUserId() {
        return user_id;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public String getClienteId() {
        return cliente_id;
    }

    public void setClienteId(String cliente_id) {
        this.cliente_id = cliente_id;
    }

    public String getSolicitacaoId() {
        return solicitacao_id;
    }

    public void setSolicitacaoId(String solicitacao_id) {
        this.solicitacao_id = solicitacao_id;
    }

    public TaxistasProximosJson[] getResponse() {
        return response;
    }

    /**
     * Non-static inner class holding only coordinates, with no driver id. Both coordinates are
     * boxed Double and may be null.
     */
    public class TaxistasProximosJson {
        private Double lat;
        private Double lng;

        public Double getLat() {
            return lat;
        }

        public Double getLng() {
            return lng;
        }
    }
}
