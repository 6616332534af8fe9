/*
 * Carries a user id plus a nested request record holding the request id, the client id and the
 * passenger's justification, all through plain getters and setters.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class RejeitarFinalizacaoObj extends DefaultObj {

    /**
     * Java serialization compares this value when reading a stored instance, so changing it makes
     * earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = -5252117813975306718L;

    private String user_id;
    /**
     * Created up front so callers can chain getSolicitacao().setId(...) right away. After
     * setSolicitacao(null), that chain throws NullPointerException.
     */
    private Solicitacao solicitacao = new Solicitacao();

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public Solicitacao getSolicitacao() {
        return solicitacao;
    }

    public void setSolicitacao(Solicitacao solicitacao) {
        this.solicitacao = solicitacao;
    }


    /**
     * An inner, non-static class, so outside code must create it through an enclosing instance.
     */
    public class Solicitacao {
        private String id;
        private String cliente_id;
        private String justificativa_passageiro;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCliente_id() {
            return cliente_id;
        }

        public void setCliente_id(String cliente_id) {
            this.cliente_id = cliente_id;
        }

        public String getJustificativa_passageiro() {
            return justificativa_passageiro;
        }

        public void setJustificativa_passageiro(String justificativa_passageiro) {
            this.justificativa_passageiro = justificativa_passageiro;
        }
    }
}
