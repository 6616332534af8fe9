/*
 * Holds NONE and PENDING; the parser returns NONE instead of throwing when valueOf rejects null,
 * unknown or wrongly cased text.
 */
package br.com.zalmetro.passenger.drivermachine.obj.enumerator;

public enum NPSAcaoPendenteEnum {

    NONE,
    PENDING;

    public static NPSAcaoPendenteEnum toNPSAcaoPendenteEnum(String value) {
        try {
            return NPSAcaoPendenteEnum.valueOf(value);
        } catch (Exception e) {
            return NPSAcaoPendenteEnum.NONE;
        }
    }

}
