/*
 * Request naming a solicitacao id and a cliente id, with setters for both, and a Conversa response
 * exposed only through a getter.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class ConversaSolicitacaoObj extends DefaultObj {

    private String solicitacao_id;
    private String cliente_id;
    private Conversa response;

    public String getSolicitacao_id() {
        return solicitacao_id;
    }

    public void setSolicitacao_id(String solicitacao_id) {
        this.solicitacao_id = solicitacao_id;
    }

    public String getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }

    public Conversa getResponse() {
        return response;
    }
}
