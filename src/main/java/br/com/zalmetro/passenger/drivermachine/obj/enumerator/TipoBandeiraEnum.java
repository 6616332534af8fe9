/*
 * Maps MOTOTAXI, TAXI and EXECUTIVO to the one-letter codes "M", "T" and "E", returned by getData.
 */
package br.com.zalmetro.passenger.drivermachine.obj.enumerator;

public enum TipoBandeiraEnum {

    MOTOTAXI("M"),
    TAXI("T"),
    EXECUTIVO("E");

    private String tipoBandeira;

    TipoBandeiraEnum(String tipoBandeira) {
        this.tipoBandeira = tipoBandeira;
    }

    public String getData() {
        return tipoBandeira;
    }

}
