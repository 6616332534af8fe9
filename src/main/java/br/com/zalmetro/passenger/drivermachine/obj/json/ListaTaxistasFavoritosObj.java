/*
 * Holds a favourite-driver list: user_id and cliente_id identify the client, and response holds
 * TaxistaFavoritoJson entries. Each entry is an id plus a ListaAvaliacoesObj.Taxista record.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

public class ListaTaxistasFavoritosObj extends DefaultObj {

    /**
     * transient, so Java serialization skips both ids.
     */
    private transient String user_id;
    private transient String cliente_id;

    private TaxistaFavoritoJson[] response;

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

    public TaxistaFavoritoJson[] getResponse() {
        return response;
    }

    /**
     * Non-static inner class, so each entry is tied to an enclosing list object.
     */
    public class TaxistaFavoritoJson implements Serializable {

        private String id;
        private ListaAvaliacoesObj.Taxista taxista;

        public String getId() {
            return id;
        }

        public ListaAvaliacoesObj.Taxista getTaxista() {
            return taxista;
        }
    }
}
