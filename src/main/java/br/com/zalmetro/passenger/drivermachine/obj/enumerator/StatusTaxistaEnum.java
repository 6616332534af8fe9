/*
 * Gives ATIVO, REJEITADO, INATIVO, SUSPENSO and AGUARDANDO_ATIVACAO one-letter codes, and converts
 * a code back into its constant.
 */
package br.com.zalmetro.passenger.drivermachine.obj.enumerator;

public enum StatusTaxistaEnum {

    ATIVO("A"),
    REJEITADO("R"),
    INATIVO("I"),
    SUSPENSO("S"),
    AGUARDANDO_ATIVACAO("G");

    private String status;

    StatusTaxistaEnum(String status) {
        this.status = status;
    }

    public String getData() {
        return status;
    }

    /**
     * Compares the code against each letter in turn; null or an unlisted letter such as "X"
     * returns null.
     */
    public static StatusTaxistaEnum getEnumData(String status) {
        if(ATIVO.getData().equals(status)) return ATIVO;
        if(REJEITADO.getData().equals(status)) return REJEITADO;
        if(INATIVO.getData().equals(status)) return INATIVO;
        if(SUSPENSO.getData().equals(status)) return SUSPENSO;
        if(AGUARDANDO_ATIVACAO.getData().equals(status)) return AGUARDANDO_ATIVACAO;
        return null;
    }
}
