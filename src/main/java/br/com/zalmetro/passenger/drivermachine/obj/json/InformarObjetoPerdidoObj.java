/*
 * Request reporting a lost item for one solicitacao: description, date and phone are set as
 * strings, and the reply is typed as the OcorrenciasObjetosPerdidosJson nested in
 * OcorrenciasObjetosPerdidosObj.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class InformarObjetoPerdidoObj extends DefaultObj {

    private String solicitacao_id;
    private String descricao;
    /**
     * The date is stored exactly as given; no format check or parsing happens here.
     */
    private String data;
    private String telefone;
    private OcorrenciasObjetosPerdidosObj.OcorrenciasObjetosPerdidosJson response;

    public String getSolicitacaoId() {
        return solicitacao_id;
    }

    public void setSolicitacaoId(String solicitacao_id) {
        this.solicitacao_id = solicitacao_id;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    /**
     * The reply has only a getter; no member of this class assigns it.
     */
    public OcorrenciasObjetosPerdidosObj.OcorrenciasObjetosPerdidosJson getResponse() {
        return response;
    }
}
