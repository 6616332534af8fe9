/*
 * Requests the client's notification history from the "notificacaoCliente/index" endpoint through
 * the CoreCommJ base class. prepareToSend builds the client id and FCM token parameters from
 * stored setups, and prepareToReceive parses the JSON reply with Gson into a
 * HistoricoNotificacoesObj. The request shows a progress indicator but not errors.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.HistoricoNotificacoesObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class HistoricoNotificacoesService extends CoreCommJ
{
    private static final String URL = "notificacaoCliente/index";

    private static final String CLIENTE_ID = "cliente_id";
    private static final String USER_ID = "user_id";

    /**
     * Holds the last parsed reply, or the object passed to enviar until a reply replaces it.
     */
    private HistoricoNotificacoesObj objeto;

    public HistoricoNotificacoesService(Context c, ICallback i)
    {
        super(c, i, URL, true);

        setShowProgress(true);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String response)
    {
        Gson gson = new Gson();

        // The whole reply body maps onto HistoricoNotificacoesObj; its return value is handed back
        // to the base class.
        objeto = gson.fromJson(response, HistoricoNotificacoesObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend()
    {
        Map<String, Object> params = new HashMap<String, Object>();

        FcmConfigObj fcmConfig = FcmConfigObj.carregar(ctx);

        // Both values are read from storage at send time, so they reflect the current client and
        // the current FCM token.
        addParam(params, CLIENTE_ID, ClienteSetupObj.carregar(ctx).getClienteID());
        addParam(params, USER_ID, fcmConfig.getToken());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj)
    {
        // The argument must be a HistoricoNotificacoesObj or the cast throws; sending then uses
        // the base class's no-argument enviar.
        this.objeto = (HistoricoNotificacoesObj) obj;

        return super.enviar();
    }
}
