/*
 * Carries cliente_id, conversa_id and primeira together with a response array of MensagemJson,
 * extending DefaultObj. None of the three values is transient, unlike the request ids in the
 * sibling history and ratings classes, so Java serialization writes them.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class ListaAnterioresObj extends DefaultObj {
    private static final long serialVersionUID = 6011468997407976245L;

    private String cliente_id;
    private String conversa_id;
    /**
     * Kept as a String rather than a boolean; this code defines no accepted values and does not
     * check what it receives.
     */
    private String primeira;

    private MensagemJson[] response;

    public String getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }

    public MensagemJson[] getResponse() {
        return response;
    }

    public void setResponse(MensagemJson[] response) {
        this.response = response;
    }

    public String getConversa_id() {
        return conversa_id;
    }

    public void setConversa_id(String conversa_id) {
        this.conversa_id = conversa_id;
    }

    public String getPrimeira() {
        return primeira;
    }

    public void setPrimeira(String primeira) {
        this.primeira = primeira;
    }


}
