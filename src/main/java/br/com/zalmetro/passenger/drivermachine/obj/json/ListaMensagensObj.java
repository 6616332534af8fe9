/*
 * Carries a message exchange: cliente_id, conversa_id and texto have setters. ultima and response
 * have getters only, so they are filled by code that writes the fields directly, and response
 * holds the MensagemJson array.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class ListaMensagensObj extends DefaultObj {

    private String cliente_id;
    private String conversa_id;
    private String texto;
    private String ultima;
    private MensagemJson[] response;

    public String getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }

    public String getConversa_id() {
        return conversa_id;
    }

    public void setConversa_id(String conversa_id) {
        this.conversa_id = conversa_id;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public String getUltima() {
        return ultima;
    }

    public MensagemJson[] getResponse() {
        return response;
    }
}
