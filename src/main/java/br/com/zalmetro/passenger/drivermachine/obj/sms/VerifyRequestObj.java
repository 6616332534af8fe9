/*
 * Serializable bean for one verification request: phone number, bandeira, app id and the
 * validation code being checked. It is either built empty and filled by the setters or built in
 * one step by the constructor. Nothing is validated, so missing values stay null.
 */
package br.com.zalmetro.passenger.drivermachine.obj.sms;

import java.io.Serializable;

public class VerifyRequestObj implements Serializable {

    private static final long serialVersionUID = -5359336707216513654L;

    private String phoneNumber;
    private String bandeira;
    private String appId;
    private String validationCode;

    public VerifyRequestObj() {
    }

    /**
     * Here bandeira comes before appId, the reverse of the SendRequestObj constructor, so swapping
     * the two strings still compiles but stores each in the wrong field.
     */
    public VerifyRequestObj(String phoneNumber, String bandeira, String appId, String validationCode) {
        this.phoneNumber = phoneNumber;
        this.bandeira = bandeira;
        this.appId = appId;
        this.validationCode = validationCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getBandeira() {
        return bandeira;
    }

    public void setBandeira(String bandeira) {
        this.bandeira = bandeira;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getValidationCode() {
        return validationCode;
    }

    public void setValidationCode(String validationCode) {
        this.validationCode = validationCode;
    }
}
