/*
 * Holds a user id and a request, typed as the Solicitacao nested in RejeitarFinalizacaoObj, on a
 * DefaultObj subclass.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class AceitarFinalizacaoObj extends DefaultObj {

    private String user_id;
    /**
     * Reusing the nested type keeps this request's shape identical to the one in
     * RejeitarFinalizacaoObj.
     */
    private RejeitarFinalizacaoObj.Solicitacao solicitacao;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public RejeitarFinalizacaoObj.Solicitacao getSolicitacao() {
        return solicitacao;
    }

    public void setSolicitacao(RejeitarFinalizacaoObj.Solicitacao solicitacao) {
        this.solicitacao = solicitacao;
    }
}
