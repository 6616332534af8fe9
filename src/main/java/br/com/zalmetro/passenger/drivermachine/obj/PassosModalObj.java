/*
 * Holds the texts of a modal (a title, primary and secondary descriptions, and labels for a
 * positive and a negative action), together with an ordered list of steps. Each step is a
 * description and subdescription pair, appended through addPasso in call order. The whole object,
 * steps included, is Serializable.
 */
package br.com.zalmetro.passenger.drivermachine.obj;

import java.io.Serializable;
import java.util.ArrayList;

public class PassosModalObj implements Serializable {
    private String titulo;
    private String descricaoPrimaria;
    private String descricaoSecundaria;
    private String acaoPositivaTitulo;
    private String acaoNegativaTitulo;
    /**
     * Starts empty and has no setter, so getPassos never returns null.
     */
    private ArrayList<PassosObj> passos = new ArrayList<>();

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getDescricaoPrimaria() {
        return descricaoPrimaria;
    }

    public void setDescricaoPrimaria(String descricaoPrimaria) {
        this.descricaoPrimaria = descricaoPrimaria;
    }

    public String getDescricaoSecundaria() {
        return descricaoSecundaria;
    }

    public void setDescricaoSecundaria(String descricaoSecundaria) {
        this.descricaoSecundaria = descricaoSecundaria;
    }

    public String getAcaoPositivaTitulo() {
        return acaoPositivaTitulo;
    }

    public void setAcaoPositivaTitulo(String acaoPositivaTitulo) {
        this.acaoPositivaTitulo = acaoPositivaTitulo;
    }

    public String getAcaoNegativaTitulo() {
        return acaoNegativaTitulo;
    }

    public void setAcaoNegativaTitulo(String acaoNegativaTitulo) {
        this.acaoNegativaTitulo = acaoNegativaTitulo;
    }


    /**
     * No null or duplicate check is made; each call adds one more step at the end.
     */
    public void addPasso(String descricao, String subdescricao){
        passos.add(new PassosObj(descricao, subdescricao));
    }

    /**
     * Returns the internal list itself, so changes a caller makes to it change this modal's steps.
     */
    public ArrayList<PassosObj> getPassos(){
        return this.passos;
    }


    /**
     * Static, so a step holds no reference to its modal. It must be Serializable for the modal's
     * list to serialize without a NotSerializableException.
     */
    public static class PassosObj implements Serializable {
        private String descricao;
        private String subdescricao;

        public PassosObj(String descricao, String subdescricao) {
            this.descricao = descricao;
            this.subdescricao = subdescricao;
        }

        public String getDescricao() {
            return descricao;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public String getSubdescricao() {
            return subdescricao;
        }

        public void setSubdescricao(String subdescricao) {
            this.subdescricao = subdescricao;
        }
    }
}
