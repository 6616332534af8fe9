/*
 * Pairs a cliente_id with a response array of Conversa, extending DefaultObj; cliente_id is not
 * transient, unlike the request ids in the history and ratings classes, so Java serialization
 * writes it along with response.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class ListaConversasObj extends DefaultObj {
    private static final long serialVersionUID = -5935759169646256397L;

    private String cliente_id;

    private Conversa[] response;

    public String getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }

    public Conversa[] getResponse() {
        return response;
    }

    public void setResponse(Conversa[] response) {
        this.response = response;
    }
}
