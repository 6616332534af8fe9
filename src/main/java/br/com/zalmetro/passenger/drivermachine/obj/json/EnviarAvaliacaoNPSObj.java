/*
 * Carries an NPS rating submission: a score, a justification text and a flag for declining, plus a
 * client id marked transient so Java serialization and Gson's default settings leave it out.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class EnviarAvaliacaoNPSObj extends DefaultObj {

    private transient String cliente_id;
    private String justificativa = "";
    /**
     * Stays -1 until setNota is called; no range is enforced here.
     */
    private int nota = -1;
    private boolean negado = false;

    public boolean getNegado() {
        return negado;
    }
    public void setNegado(boolean negado) {
        this.negado = negado;
    }

    public String getJustificativa() {
        return justificativa;
    }
    public void setJustificativa(String justificativa) {
        this.justificativa = justificativa;
    }

    public int getNota() {
        return nota;
    }
    public void setNota(int nota) {
        this.nota = nota;
    }

    public String getCliente_id() {
        return cliente_id;
    }
    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }
}
