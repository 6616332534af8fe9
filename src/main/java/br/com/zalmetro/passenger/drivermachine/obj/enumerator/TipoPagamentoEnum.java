/*
 * Maps each payment method to a string resource for its display label and a one-letter code.
 * getNomeForTipoPag turns a code back into the localized label through a Context, and falls back
 * to the code itself when no constant matches.
 */
package br.com.zalmetro.passenger.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.R;

public enum TipoPagamentoEnum {

    DINHEIRO(R.string.aceitaDinheiro, "D"),
    DEBITO(R.string.aceitaCartaoDebito, "B"),
    CREDITO(R.string.aceitaCartaoCredito, "C"),
    E_TICKET(R.string.ticket, "T"),
    VOUCHER(R.string.voucher, "V"),
    CARTAO_APP(R.string.cartao_app, "A"),
    FATURADO(R.string.faturado, "F"),
    PICPAY(R.string.picpay, "P"),
    PIX_PRESENCIAL(R.string.pix, "X"),
    PIX_AUTOMATICO(R.string.pix, "I"),
    WHATSAPP(R.string.whatsapp, "H"),
    CARTEIRA_CREDITO(R.string.carteira, "R");

    /**
     * String resource id of the label, resolved later with Context.getString.
     */
    private int nome;
    /**
     * One-letter code returned by getData; the twelve constants all use different codes.
     */
    private String tipoPag;

    TipoPagamentoEnum(int value, String tipoPag) {
        this.nome = value;
        this.tipoPag = tipoPag;
    }

    public int getNome() {
        return nome;
    }

    public String getData() {
        return tipoPag;
    }

    /**
     * Checks the code against each constant in declaration order, calling equals on the constant's
     * side. A null code therefore matches nothing and is returned as null. An unknown code such as
     * "Z" comes back unchanged, while "C" yields the credit card label.
     */
    public static String getNomeForTipoPag(Context context, String tipoPagamento) {
        if (DINHEIRO.tipoPag.equals(tipoPagamento)) {
            return context.getString(DINHEIRO.nome);
        } else if (DEBITO.tipoPag.equals(tipoPagamento)) {
            return context.getString(DEBITO.nome);
        } else if (CREDITO.tipoPag.equals(tipoPagamento)) {
            return context.getString(CREDITO.nome);
        } else if (E_TICKET.tipoPag.equals(tipoPagamento)) {
            return context.getString(E_TICKET.nome);
        } else if (VOUCHER.tipoPag.equals(tipoPagamento)) {
            return context.getString(VOUCHER.nome);
        } else if (CARTAO_APP.tipoPag.equals(tipoPagamento)) {
            return context.getString(CARTAO_APP.nome);
        } else if (FATURADO.tipoPag.equals(tipoPagamento)) {
            return context.getString(FATURADO.nome);
        } else if (PICPAY.tipoPag.equals(tipoPagamento)) {
            return context.getString(PICPAY.nome);
        } else if (PIX_PRESENCIAL.tipoPag.equals(tipoPagamento) || PIX_AUTOMATICO.tipoPag.equals(tipoPagamento)) {
            return context.getString(PIX_PRESENCIAL.nome);
        } else if (WHATSAPP.tipoPag.equals(tipoPagamento)) {
            return context.getString(WHATSAPP.nome);
        } else if (CARTEIRA_CREDITO.tipoPag.equals(tipoPagamento)) {
            return context.getString(CARTEIRA_CREDITO.nome);
        }

        return tipoPagamento;
    }
}
