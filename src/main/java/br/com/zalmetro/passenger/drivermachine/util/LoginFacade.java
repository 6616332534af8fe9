/*
 * Logs a passenger in and, when the server asks for it, runs a second "shadow login" that yields a
 * session token. doLogin sends the credentials through LoginPassageiroService. On success, if the
 * response carries an identity login, it requests a login flow, then posts a shadow login for that
 * flow and sets the session token on the shared ClienteSetupObj before reporting the first login
 * response to the caller. renovarSessionToken repeats the flow and shadow-login pair using values
 * saved on the device, queuing every caller until the shared run ends. One process-wide instance
 * holds the context, setup object, pending completion and the reusable renewal services.
 */
package br.com.zalmetro.passenger.drivermachine.util;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.LoginObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ShadowLoginFlowObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ShadowLoginObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.servico.LoginPassageiroService;
import br.com.zalmetro.passenger.drivermachine.servico.ShadowLoginFlowService;
import br.com.zalmetro.passenger.drivermachine.servico.ShadowLoginService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback2;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginFacade {

    public static final int ERROR_CODE_UNAUTHORIZED = 401;
    private static LoginFacade instance;
    private Context ctx;
    private ClienteSetupObj cliObj;
    private ShadowLoginService shadowLoginService;
    private ShadowLoginFlowService shadowLoginFlowService;
    /**
     * Callers waiting on a renewal; filled by renovarSessionToken and emptied by executeCallbacks.
     */
    private ArrayList<ICallback2> callbackList;
    public static final String LOGIN = "login";
    /**
     * Request object of the last successful login, read later to choose the shadow-login password.
     */
    private LoginObj credenciaisLogin;
    /**
     * Successful login response, handed to onCompleted after the shadow login instead of the
     * shadow response.
     */
    private Serializable respostaMachine;
    /**
     * Only one completion is kept, so a second doLogin before the first ends replaces the earlier
     * caller's callback.
     */
    private ICallback2 onCompleted;

    private LoginFacade() {
        // Singleton
    }

    /**
     * Only the first call uses ctx, storing its application context and loading the setup; later
     * calls ignore the argument.
     */
    public static LoginFacade getInstance(Context ctx) {
        if (instance == null) {
            instance = new LoginFacade();
            instance.ctx = ctx.getApplicationContext();
            instance.cliObj = ClienteSetupObj.carregar(ctx);
            instance.callbackList = new ArrayList<>();
        }
        return instance;
    }

    public void doLogin(LoginObj obj, ICallback2 onCompleted) {
        this.onCompleted = onCompleted;
        LoginPassageiroService loginPassageiroService = new LoginPassageiroService(ctx, new ICallback2() {
            @Override
            public void callback(String msgErro, Serializable resposta, boolean interrompido) {
                callbackLoginPassageiroService(msgErro, resposta, interrompido, obj);
            }
        });
        // The caller's object is changed in place: the FCM token becomes its user_id before
        // sending.
        obj.setUser_id(FcmConfigObj.carregar(ctx).getToken());
        obj.setVersao(ManagerUtil.getAppVersion(ctx));
        loginPassageiroService.setShowProgress(false);
        loginPassageiroService.enviar(obj);
    }

    /**
     * The cast assumes any non-null response is a LoginObj; a null or unsuccessful response goes
     * straight to the caller with its error.
     */
    private void callbackLoginPassageiroService(String msgErro, Serializable resposta, boolean interrompido, LoginObj loginObj) {
        if(resposta != null && ((LoginObj) resposta).isSuccess()) {
            credenciaisLogin = loginObj;
            respostaMachine = resposta;
            // No identity login means no session token: the flag is turned off and saved, and the
            // caller gets the login response with a null error.
            if (Util.ehVazio(((LoginObj) resposta).getResponse().getIdentityLogin())) {
                cliObj.setEnableSessionToken(false);
                cliObj.salvar(ctx);
                finalizarLoginFacade(null, resposta, interrompido);
            } else {
                cliObj.setEnableSessionToken(true);
                cliObj.salvar(ctx);
                cliObj.setIdentityLogin(((LoginObj) resposta).getResponse().getIdentityLogin());
                ShadowLoginFlowService shadowLoginFlowService = new ShadowLoginFlowService(ctx, new ICallback2() {
                    @Override
                    public void callback(String msgErro, Serializable resposta, boolean interrompido) {
                        callbackShadowLoginFlow(msgErro, resposta, interrompido);
                    }
                });
                // The flow request has an empty DefaultObj body; its response id is the flow id
                // used by the shadow login.
                shadowLoginFlowService.enviar(new DefaultObj());
            }
        }else{
            finalizarLoginFacade(msgErro, resposta, interrompido);
        }
    }

    private void finalizarLoginFacade(String msgErro, Serializable resposta, boolean interrompido){
        if(onCompleted!=null){
            onCompleted.callback(msgErro, resposta, interrompido);
        }
    }

    /**
     * Continues only with no error message, a non-null response and no interruption; anything else
     * ends the login with the flow's own error and response.
     */
    private void callbackShadowLoginFlow(String msgErro, Serializable resposta, boolean interrompido) {
        if(Util.ehVazio(msgErro) && resposta!=null && !interrompido) {
            String flowId = ((ShadowLoginFlowObj) resposta).getId();
            ShadowLoginService shadowLoginService = new ShadowLoginService(ctx, new ICallback2() {
                @Override
                public void callback(String msgErro, Serializable resposta, boolean interrompido) {
                    callbackShadowLogin(msgErro, resposta, interrompido);
                }
            });
            ShadowLoginObj loginObj = new ShadowLoginObj();
            loginObj.setIdentifier(cliObj.getIdentityLogin());
            loginObj.setFlowId(flowId);
            // Dados passados no login:
            if (!Util.ehVazio(credenciaisLogin.getFbAccessToken())) {
                loginObj.setPassword(Util.sha1(credenciaisLogin.getFbAccessToken()));
            } else if (!Util.ehVazio(credenciaisLogin.getTxmSmsToken())) {
                loginObj.setPassword(Util.sha1(credenciaisLogin.getTxmSmsToken()));
            } else {
                loginObj.setPassword(credenciaisLogin.getSenha());
            }
            shadowLoginService.enviar(loginObj);
        }else{
            CrashUtil.logException(new Exception("SegurancaLogin: Erro na request de shadowLoginFlow"));
            finalizarLoginFacade(msgErro, resposta, interrompido);
        }
    }

    private void callbackShadowLogin(String msgErro, Serializable resposta, boolean interrompido) {
        if(Util.ehVazio(msgErro) && resposta!=null && !interrompido) {
            ShadowLoginObj shadowLoginObj = (ShadowLoginObj)resposta;
            // Finaliza e utiliza o session token
            cliObj.setSessionToken(shadowLoginObj.getSessionToken());
            cliObj.setSessionTokenExpiresAt(shadowLoginObj.getSession().getExpiresAt());
            // The caller sees the original login response with interrupted false, so a finished
            // shadow login looks like a plain login success.
            finalizarLoginFacade(null, respostaMachine, false);
        }else{
            // Falha no shadow login: registra o erro e finaliza
            CrashUtil.logException(new Exception("SegurancaLogin: Erro na request de shadowLogin"));
            finalizarLoginFacade(msgErro, resposta, interrompido);
        }
    }

    /**
     * Returns without queuing when there is no context or the user is not logged in, so in those
     * cases the given callback is never called.
     */
    public synchronized void renovarSessionToken(ICallback2 callback){
        if(ctx==null){
            return;
        }
        if(!cliObj.isLogado()){
            // Usuario nao logado: registra o erro e nao executa
            CrashUtil.logException(new Exception("SegurancaLogin: Usuário não logado ao tentar renovar o token. Service não executado: "+callback.getClass().getName()));
            return;
        }
        // Built once and reused for every renewal, so its callback is shared by all callers.
        if (shadowLoginFlowService == null) {
            shadowLoginFlowService = new ShadowLoginFlowService(ctx, new ICallback2() {
                @Override
                public void callback(String msgErro, Serializable resposta, boolean interrompido) {
                    // A non-empty flow id hands off to the shadow login and returns early; the
                    // queued callbacks are then fired from the shadow login's callback.
                    if(resposta!=null) {
                        String flowId = ((ShadowLoginFlowObj) resposta).getId();
                        if(!Util.ehVazio(flowId)) {
                            efetuarShadowLogin(flowId);
                            return;
                        } else{
                            // Sem flow id: desliga a seguranca e registra o erro
                            cliObj.setEnableSessionToken(false);
                            cliObj.salvar(ctx);
                            CrashUtil.logException(new Exception("SegurancaLogin: Seguranca desligada - Renovacao shadowloginflow - msgErro: "+msgErro+" - resposta: "+resposta));
                        }
                    } else{
                        CrashUtil.logException(new Exception("SegurancaLogin: Usuário não conseguiu renovar session token - msgErro: "+msgErro));
                    }
                    // Reached on every failure path; callers get the possibly null response but
                    // never msgErro.
                    executeCallbacks(resposta);
                }
            });
        }
        // Queued before the running check, so a caller arriving mid-renewal still gets notified by
        // the current run.
        callbackList.add(callback); // Todos callbacks serao executados, mas a logica so roda uma vez
        // Example: caller A starts the flow request; caller B arrives while the shadow login runs,
        // is only queued, and both are called once the shadow login ends.
        if(!shadowLoginFlowService.isRunning()&&(shadowLoginService==null || !shadowLoginService.isRunning())){
            shadowLoginFlowService.enviar(new DefaultObj());
        }
    }

    /**
     * Second renewal step, built lazily like the flow service and reused for later renewals.
     */
    private void efetuarShadowLogin(String flowId){
        if(shadowLoginService==null){
            shadowLoginService = new ShadowLoginService(ctx, new ICallback2() {
                @Override
                public void callback(String msgErro, Serializable resposta, boolean interrompido) {
                    if(resposta!=null) {
                        ShadowLoginObj shadowloginObj = (ShadowLoginObj)resposta;
                        // Either a success flag or a non-empty token is enough to accept the
                        // session; otherwise the token feature is switched off and saved.
                        if(shadowloginObj.isSuccess() || !Util.ehVazio(shadowloginObj.getSessionToken())){
                            cliObj.setSessionToken(shadowloginObj.getSessionToken());
                            cliObj.setSessionTokenExpiresAt(shadowloginObj.getSession().getExpiresAt());
                        }else {
                            // Sem session token: desliga a seguranca e registra o erro
                            cliObj.setEnableSessionToken(false);
                            cliObj.salvar(ctx);
                            CrashUtil.logException(new Exception("SegurancaLogin: Seguranca desligada - Renovacao shadowlogin - msgErro: "+msgErro+" - resposta: "+resposta));
                        }
                    } else{
                        CrashUtil.logException(new Exception("SegurancaLogin: Usuário não conseguiu renovar session token - msgErro: "+msgErro));
                    }
                    executeCallbacks(resposta);
                }
            });
        }
        ShadowLoginObj loginObj = new ShadowLoginObj();
        loginObj.setIdentifier(cliObj.getIdentityLogin());
        loginObj.setFlowId(flowId);
        // Dados salvos no dispositivo
        if(!Util.ehVazio(cliObj.getFb_access_token())){
            loginObj.setPassword(Util.sha1(cliObj.getFb_access_token()));
        }else if("T".equals(cliObj.getTipoLogin())&&!Util.ehVazio(cliObj.getSmsTxmToken())){
            loginObj.setPassword(Util.sha1(cliObj.getSmsTxmToken()));
        }else{
            loginObj.setPassword(cliObj.getSenha());
        }
        shadowLoginService.enviar(loginObj);
    }

    /**
     * Shares the lock with renovarSessionToken. Each queued callback gets a null error and
     * interrupted false whatever the outcome, and the list is cleared so the next renewal starts
     * empty.
     */
    private synchronized void executeCallbacks(Serializable resposta) {
        for(int i=0; i<callbackList.size(); i++) {
            callbackList.get(i).callback(null, resposta, false);
        }
        callbackList.clear();
    }

}
