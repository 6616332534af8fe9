package br.com.zalmetro.passenger.drivermachine.obj.sms;

import java.io.Serializable;

/**
 * Resposta do serviço de SMS (envio e validação do código): data traz o token de acesso
 */
public class SmsResponseObj implements Serializable {

    private boolean success;
    private String msg;
    private String data;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
