/*
 * Carries a single solicitacaoId String on top of whatever DefaultObj holds, with plain get and
 * set access.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class LigarViaIntegracaoObj extends DefaultObj {

    private String solicitacaoId;

    public String getSolicitacaoId() {
        return solicitacaoId;
    }

    public void setSolicitacaoId(String solicitacaoId) {
        this.solicitacaoId = solicitacaoId;
    }
}
