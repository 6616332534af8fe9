/*
 * Address object built from an existing EnderecoObj through the inherited copyDataFrom. It adds an
 * editavel flag that is fixed at construction and can be changed through its setter.
 */
package br.com.zalmetro.passenger.drivermachine.obj.telas;

import java.io.Serializable;

public class SolicitacaoEnderecoObj extends EnderecoObj implements Serializable {

    private static final long serialVersionUID = -8246621039486547135L;

    private boolean editavel = false;

    public SolicitacaoEnderecoObj(EnderecoObj enderecoObj, boolean editavel) {
        copyDataFrom(enderecoObj);
        this.editavel = editavel;
    }

    public boolean isEditavel() {
        return editavel;
    }

    public void setEditavel(boolean editavel) {
        this.editavel = editavel;
    }
}
