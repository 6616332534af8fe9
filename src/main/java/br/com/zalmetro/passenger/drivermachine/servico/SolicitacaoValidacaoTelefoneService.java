/*
 * Runs a two-step phone check by SMS: requestVerification posts the phone number so a code can be
 * sent, and verify posts back the code the user typed. Both requests reuse the phone number, the
 * bandeira id from the saved client setup and an app id from the first app signature, all fixed at
 * construction. The callback is held by the shared CoreCommRest instance, so it is read and set
 * through the get and set methods here.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.sms.SendRequestObj;
import br.com.zalmetro.passenger.drivermachine.obj.sms.VerifyRequestObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.AppSigHelper;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommRest;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback3;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.util.ArrayList;

public class SolicitacaoValidacaoTelefoneService {

    /*URLs*/
    public static final String URL_SEND_REQUEST  = "sms/verification/send";
    public static final String URL_VERIFY_REQUEST = "sms/verification/verify";
    private final Context ctx;
    /**
     * The single REST client, created with no extra handlers and the 30-second default timeout.
     * Both requests and the callback go through it.
     */
    CoreCommRest smsService;
    AppSigHelper appSigHelper;
    private String phoneNumber;
    private String appId;
    private String bandeira;

    public static final int DEFAULT_TIMEOUT_IN_SECONDS = 30;

    public SolicitacaoValidacaoTelefoneService(Context ctx, String phoneNumber) {
        this.ctx = ctx;
        this.phoneNumber = phoneNumber;
        // Order matters here. ctx is assigned first because both helpers read it. appId is
        // computed before appSigHelper exists, so getAppId builds its own helper.
        this.bandeira = getBandeira();
        this.appId = getAppId();
        appSigHelper = new AppSigHelper(ctx);
        smsService = new CoreCommRest(ctx, null, null, DEFAULT_TIMEOUT_IN_SECONDS);
    }

    public ICallback3 getCallback3() {
        return smsService.getCallback3();
    }

    public void setCallback3(ICallback3 callback3) {
        this.smsService.setCallback3(callback3);
    }

    private String getBandeira() {
        ClienteSetupObj cliente = ClienteSetupObj.carregar(ctx);
        return cliente.getBandeiraConfiguracaoId();
    }

    private String getAppId() {
        AppSigHelper helper = new AppSigHelper(ctx);
        ArrayList<String> sigs = helper.getAppSignatures();
        // A null or empty signature list gives an empty string. Otherwise only the first signature
        // is used: with two signatures, the first one becomes the id.
        String appId = (sigs != null && sigs.size() > 0) ? sigs.get(0) : "";
        return appId;
    }


    /**
     * Convert object to Json
     */
    public String getJsonString(Object object) {
        return new Gson().toJson(object);
    }

    public void requestVerification(int timeoutInSeconds) {
        // SendRequestObj takes appId before bandeira, while VerifyRequestObj below takes bandeira
        // before appId, so keep each constructor's argument order when editing. The last argument
        // is passed empty here.
        SendRequestObj sendRequestObj = new SendRequestObj(phoneNumber,appId, bandeira,"");
        // The full URL is the SMS base from Util.getURLSMS joined to the relative path by plain
        // concatenation, with no separator added.
        this.smsService.doPost(Util.getURLSMS(ctx)+URL_SEND_REQUEST, getJsonString(sendRequestObj),
                            null, timeoutInSeconds);
    }

    public void verify(String code, int timeoutInSeconds) {
        // The typed code travels with the phone, bandeira and appId captured at construction, so
        // an instance verifies codes only for the number it was built with.
        VerifyRequestObj verifyRequestObj = new VerifyRequestObj(phoneNumber, bandeira, appId, code);
        this.smsService.doPost(Util.getURLSMS(ctx)+ URL_VERIFY_REQUEST, getJsonString(verifyRequestObj),
                               null, timeoutInSeconds);
    }

}
