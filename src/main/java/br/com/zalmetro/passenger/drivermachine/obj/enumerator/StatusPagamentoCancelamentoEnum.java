/*
 * Pairs each cancellation payment status with a one-letter code that getData returns, so
 * FINALIZADO gives "F".
 */
package br.com.zalmetro.passenger.drivermachine.obj.enumerator;

public enum StatusPagamentoCancelamentoEnum {

    AGUARDANDO_PAGAMENTO("A"),
    FINALIZADO("F"),
    DESCARTADO("D");

    private String statusCancelamento;

    StatusPagamentoCancelamentoEnum(String statusCancelamento){
        this.statusCancelamento = statusCancelamento;
    }

    public String getData() {
        return statusCancelamento;
    }
}
