/*
 * Carries one ride's log: user_id, cliente_id and solicitacao_id identify it, log_corrida holds
 * the log text, and erro_obtencao_log holds a separate error text. Every field is a String with a
 * getter and setter, and the camelCase accessor names sit over snake_case fields.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class LogCorridaObj extends DefaultObj {

    private String user_id;
    private String cliente_id;
    private String solicitacao_id;
    private String log_corrida;
    private String erro_obtencao_log;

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

    public String getLogCorrida() {
        return log_corrida;
    }

    public void setLogCorrida(String log_corrida) {
        this.log_corrida = log_corrida;
    }

    public String getErroObtencaoLog() {
        return erro_obtencao_log;
    }

    public void setErroObtencaoLog(String erro_obtencao_log) {
        this.erro_obtencao_log = erro_obtencao_log;
    }
}
