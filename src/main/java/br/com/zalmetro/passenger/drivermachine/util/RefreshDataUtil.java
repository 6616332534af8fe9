/*
 * Refreshes the stored client setup from the server in one of two ways: by requesting the brand
 * configuration, or by re-fetching the logged-in client's data. Each refresh loads the saved setup
 * into the shared static field and sends a request through a service. That service's callback
 * merges a successful reply into the setup and then reports only a success flag to the caller's
 * callback. Because both refreshes assign the same static field, a reply is merged into whichever
 * setup object was loaded most recently.
 */
package br.com.zalmetro.passenger.drivermachine.util;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.gps.GPSDataObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.BandeiraConfiguracaoObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.LoginObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.servico.ConfiguracaoService;
import br.com.zalmetro.passenger.drivermachine.servico.ObterDadosClienteService;
import br.com.zalmetro.passenger.drivermachine.servico.core.BaseCallback;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class RefreshDataUtil {
    private static ClienteSetupObj cliObj;
    /**
     * Callers implement only the boolean form; the default overload turns a generic response into
     * that flag.
     */
    public interface RefreshDataCallback extends BaseCallback {
        void callback(String callbackId, boolean isSuccess);
        /**
         * Only a Boolean TRUE response counts as success; null or any other object maps to false.
         */
        default void callback(String callbackId, Serializable resposta) { callback(callbackId, Boolean.TRUE.equals(resposta)); }
    }

    public static int MIN_DISTANCE_CONFIG = 50;
    
    public static void refreshConfigData(Context ctx, boolean showProgress, RefreshDataCallback callback){
        // Passes no position, so the request carries no coordinates and setConfigPosition receives
        // null when the reply succeeds.
        refreshConfigData(ctx, null, showProgress, callback);
    }

    public static void refreshConfigData(Context ctx, GPSDataObj gpsUsuario,  boolean showProgress, RefreshDataCallback callback){
        cliObj = ClienteSetupObj.carregar(ctx);
        ConfiguracaoService service = new ConfiguracaoService(ctx, new ICallback() {
            @Override
            public void callback(String s, Serializable response) {
                // Success needs a non-null reply whose own success flag is set; the cast relies on
                // the configuration service replying with a BandeiraConfiguracaoObj.
                boolean isSuccess = false;
                if (response != null){
                    BandeiraConfiguracaoObj configObj = (BandeiraConfiguracaoObj) response;
                    if (configObj.isSuccess()){
                        isSuccess = true;
                        cliObj.carregarFromBandeiraConfiguracaoObj(ctx, configObj);
                        cliObj.setConfigPosition(gpsUsuario);
                        // Re-reads the setup from storage rather than using the cached field, so
                        // the login state comes from what is currently saved.
                        cliObj.setConfigBeforeLogin(!ClienteSetupObj.carregar(ctx).isLogado());
                    }
                }
                if (callback != null){
                    // The callback id is always null here, whereas refreshDadosCliente forwards
                    // the service's id.
                    callback.callback(null, isSuccess);
                }
            }
        });

        FcmConfigObj fcmData = FcmConfigObj.carregar(ctx);
        ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(ctx);
            
        BandeiraConfiguracaoObj requestObj = new BandeiraConfiguracaoObj();
        // The push token is always sent as the user id. The client id is added only when logged
        // in, and coordinates only when logged in with a non-null position.
        requestObj.setUser_id(fcmData.getToken());
        if (clienteSetupObj.isLogado()) {
            requestObj.setCliente_id(clienteSetupObj.getClienteID());
            if (gpsUsuario != null) {
                requestObj.setLat(gpsUsuario.getLatitude());
                requestObj.setLng(gpsUsuario.getLongitude());
            }
        }
        service.setShowProgress(showProgress);
        service.enviar(requestObj);
        
    }
    
    public static void refreshDadosCliente(Context context, boolean showProgress, RefreshDataCallback callback){
        // The service and its callback hold the application context, not the context passed in.
        final Context appCtx = context.getApplicationContext();
        cliObj = ClienteSetupObj.carregar(appCtx);
        ObterDadosClienteService cliService = new ObterDadosClienteService(appCtx, new ICallback() {
            @Override
            public void callback(String s, Serializable response) {
                boolean isSuccess = false;
                if (response != null) {
                    LoginObj resObj = (LoginObj) response;
                    // Success also needs a non-null inner response, because that response is what
                    // gets merged into the setup.
                    if (resObj.isSuccess() && resObj.getResponse() != null){
                        isSuccess = true;
                        cliObj.carregarFromLoginJson(appCtx, resObj.getResponse());
                    }
                }
                if (callback != null){
                    callback.callback(s, isSuccess);
                }
            }
        });
        cliService.setShowProgress(showProgress);
        // Sends an empty LoginObj; nothing from the stored setup is put on it here.
        cliService.enviar(new LoginObj());
    }
}
