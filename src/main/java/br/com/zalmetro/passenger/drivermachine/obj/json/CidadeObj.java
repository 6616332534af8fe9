/*
 * Pairs a state id with an array of CidadeJson entries, which declare no fields.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class CidadeObj extends DefaultObj {

    /**
     * transient keeps uf_id out of Java serialization and out of any serializer that honors the
     * modifier.
     */
    private transient String uf_id;
    private CidadeJson[] response;

    public String getUf_id() {
        return uf_id;
    }

    public void setUf_id(String uf_id) {
        this.uf_id = uf_id;
    }

    public CidadeJson[] getResponse() {
        return response;
    }

    public class CidadeJson {
    }
}
