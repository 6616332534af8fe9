/*
 * Carries a client id and an action string for an app-review event. Both fields are transient, so
 * serializers that honour that modifier leave them out, and both start as null.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class RegistrarAcaoAppReviewObj extends DefaultObj {

    private transient String cliente_id;
    private transient String acao;

    public String getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }

    public String getAcao() {
        return acao;
    }

    public void setAcao(String acao) {
        this.acao = acao;
    }
}
