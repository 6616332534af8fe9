/*
 * Maps each of the two app kinds to a one-letter code, which getData returns.
 */
package br.com.zalmetro.passenger.drivermachine.obj.enumerator;

public enum AppTypeEnum {

    APP_TAXISTA("T"),
    APP_PASSAGEIRO("P");

    private String appType;

    AppTypeEnum(String appType){
        this.appType = appType;
    }

    public String getData() {
        return appType;
    }
}
