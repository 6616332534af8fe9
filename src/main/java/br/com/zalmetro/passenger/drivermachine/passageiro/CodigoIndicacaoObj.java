/*
 * Carries one string code on top of the DefaultObj fields, read and written through a single
 * getter and setter pair.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class CodigoIndicacaoObj extends DefaultObj {

    private String codigo_indicacao;

    public String getCodigoIndicacao() {
        return codigo_indicacao;
    }

    public void setCodigoIndicacao(String codigo_indicacao) {
        this.codigo_indicacao = codigo_indicacao;
    }
}
