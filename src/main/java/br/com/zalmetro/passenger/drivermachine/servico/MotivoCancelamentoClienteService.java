/*
 * Fetches the client's cancellation reasons for a ride request while showing progress.
 * prepareToSend takes user_id from the FCM token in stored config rather than from the request
 * object. It adds the app version from ManagerUtil and takes only solicitacao_id and cliente_id
 * from the MotivoCancelamentoObj that enviar stores. prepareToReceive parses the reply with Gson.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.MotivoCancelamentoObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MotivoCancelamentoClienteService extends CoreCommJ
{
    private static final String URL_MOT_CANC_CLIENTE = "motivoCancelamento/cliente20";
    private static final String USER_ID = "user_id"; 
    private static final String VERSAO = "versao";
    private static final String SOLICITACAO_ID = "solicitacao_id";

    private static final String CLIENTE_ID = "cliente_id";

    private MotivoCancelamentoObj objeto;

    public MotivoCancelamentoClienteService(Context ctx, ICallback callback) {
        super(ctx, callback, URL_MOT_CANC_CLIENTE, true);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String response) {
        objeto = new Gson().fromJson(response, MotivoCancelamentoObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        // Config is reloaded on each send, so a token saved after this service was built is still
        // used.
        FcmConfigObj config = FcmConfigObj.carregar(ctx);
        Map<String, Object> params = new HashMap<>();
        addParam(params, USER_ID, config.getToken());
        // versao is computed from the installed app version at send time, not carried in the
        // request object.
        addParam(params, VERSAO, ManagerUtil.getAppVersion(ctx));
        addParam(params, SOLICITACAO_ID, objeto.getSolicitacao_id());
        addParam(params, CLIENTE_ID, objeto.getCliente_id());
        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // Stores the request before delegating. An argument of another type throws
        // ClassCastException, and a null one makes prepareToSend fail on its getters.
        objeto = (MotivoCancelamentoObj)obj;
        return super.enviar();
    }
}
