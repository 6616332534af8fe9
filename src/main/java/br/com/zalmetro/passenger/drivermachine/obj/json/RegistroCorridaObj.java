/*
 * Holds a ride record code with its display name in three language variants. getNomeCorreto
 * returns one of the names through Util.getMessageFromIdioma.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.util.Util;

/**
 * Último registro da corrida feito pelo taxista (chegada ao local, passageiro entrou, ...)
 */
public class RegistroCorridaObj {

    private String registro;
    private String nome;
    private String nome_es;
    private String nome_en;

    public String getRegistro() {
        return registro;
    }

    public void setRegistro(String registro) {
        this.registro = registro;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getNome_es() {
        return nome_es;
    }

    public void setNome_es(String nome_es) {
        this.nome_es = nome_es;
    }

    public String getNome_en() {
        return nome_en;
    }

    public void setNome_en(String nome_en) {
        this.nome_en = nome_en;
    }

    /**
     * Passes nome, nome_en, nome_es in that order, which differs from the field order; swapping
     * them would pick the wrong variant.
     */
    public String getNomeCorreto() {
        return Util.getMessageFromIdioma(nome, nome_en, nome_es);
    }
}
