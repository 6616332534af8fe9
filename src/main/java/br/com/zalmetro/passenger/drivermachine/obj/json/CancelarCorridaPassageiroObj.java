/*
 * Holds user, request, reason and client ids as strings, plus two flags that boolean setters store
 * as "1" or "0" text.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class CancelarCorridaPassageiroObj extends DefaultObj {

    private static final long serialVersionUID = -8837672085125769280L;

    private String user_id;
    private String id;
    private String motivo_cancelamento_id;
    private String cliente_id;
    /**
     * Both flag fields stay null until their setter is called, so a getter can return null, "1" or
     * "0".
     */
    private String visualizou_taxa_cancelamento;
    private String confirmou_mensagem_cancelamento;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMotivo_cancelamento_id() {
        return motivo_cancelamento_id;
    }

    public void setMotivo_cancelamento_id(String motivo_cancelamento_id) {
        this.motivo_cancelamento_id = motivo_cancelamento_id;
    }

    public String getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }

    public String getVisualizouTaxaCancelamento() {
        return visualizou_taxa_cancelamento;
    }

    /**
     * Converts the boolean to text: true stores "1" and false stores "0".
     */
    public void setVisualizouTaxaCancelamento(boolean visualizouTaxaCancelamento) {
        visualizou_taxa_cancelamento = (visualizouTaxaCancelamento) ? "1" : "0";
    }

    /**
     * Uses the same encoding as setVisualizouTaxaCancelamento; the matching getter is
     * getConfirmouMensagemCancelamento.
     */
    public void setConfirmouMensagem(boolean confirmouMensagem) {
        this.confirmou_mensagem_cancelamento = (confirmouMensagem) ? "1" : "0";
    }

    public String getConfirmouMensagemCancelamento() {
        return confirmou_mensagem_cancelamento;
    }
}
