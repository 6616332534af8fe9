/*
 * Holds NONE, LIKE and DISLIKE; fromString turns a name into one, returning NONE instead of
 * throwing for null, unknown or wrongly cased text.
 */
package br.com.zalmetro.passenger.drivermachine.obj.enumerator;

public enum InAppAcaoPendenteEnum {

    NONE,
    LIKE,
    DISLIKE;

    public static InAppAcaoPendenteEnum fromString(String value) {
        try {
            return InAppAcaoPendenteEnum.valueOf(value);
        } catch (Exception e) {
            return InAppAcaoPendenteEnum.NONE;
        }
    }

}
