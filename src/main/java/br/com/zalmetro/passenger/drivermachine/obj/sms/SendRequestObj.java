/*
 * Serializable bean that carries one send request as four strings: phone number, app id, bandeira
 * and message content. Callers either fill all four at once through the constructor or start from
 * the empty instance and use the setters. No field is checked or defaulted, so any field left
 * unset stays null.
 */
package br.com.zalmetro.passenger.drivermachine.obj.sms;

import java.io.Serializable;

public class SendRequestObj implements Serializable {

    private static final long serialVersionUID = 5174920194133585780L;

    private String phoneNumber;
    private String appId;
    private String bandeira;
    private String content;

    public SendRequestObj() {
    }

    /**
     * The argument order is phone, appId, bandeira, content, which differs from VerifyRequestObj,
     * where bandeira comes before appId.
     */
    public SendRequestObj(String phoneNumber, String appId, String bandeira, String content) {
        this.phoneNumber = phoneNumber;
        this.appId = appId;
        this.bandeira = bandeira;
        this.content = content;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getBandeira() {
        return bandeira;
    }

    public void setBandeira(String bandeira) {
        this.bandeira = bandeira;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
