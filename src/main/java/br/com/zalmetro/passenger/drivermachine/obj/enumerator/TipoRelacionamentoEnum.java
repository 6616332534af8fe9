/*
 * Pairs three relationship constants with one-letter codes and offers static checks that classify
 * a raw code string.
 */
package br.com.zalmetro.passenger.drivermachine.obj.enumerator;

import br.com.zalmetro.passenger.drivermachine.util.Util;

public enum TipoRelacionamentoEnum {

    BLOQUEADO("B"),
    REMOVER_MARCACAO("N"),
    FAVORITO("F");

    private String tpRel;

    TipoRelacionamentoEnum(String valor) {
        this.tpRel = valor;
    }

    public String getData() {
        return tpRel;
    }

    /**
     * Returns false when Util.ehVazio reports the value empty. Otherwise it compares only the
     * first character, upper-cased, so "f" and "Fav" both count.
     */
    public static boolean isFavorito(String tpRel) {

        if (Util.ehVazio(tpRel)) {
            return false;
        }

        return "F".equals(tpRel.substring(0, 1).toUpperCase());
    }

    public static boolean isBloqueado(String tpRel) {

        if (Util.ehVazio(tpRel)) {
            return false;
        }

        return "B".equals(tpRel.substring(0, 1).toUpperCase());
    }
}
