/*
 * Cancels a scheduled ride request by sending the user id, client id and request id to
 * solicitacao/cancelamentoProgramada, then parses the reply into ExcluirAgendamentoObj. While the
 * request runs, it shows a progress message from R.string.exclusaoAgendamento. enviar stores the
 * request in objeto, prepareToSend reads it, and prepareToReceive replaces it with the response.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ExcluirAgendamentoObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * "Exclui" (cancela) um agendamento (solicitação)
 */
public class ExcluirAgendamentoService extends CoreCommJ {
    private static final String URL = "solicitacao/cancelamentoProgramada";

    // PARAM
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String ID = "id";

    // objeto Receb/Envio
    private ExcluirAgendamentoObj objeto;

    public ExcluirAgendamentoService(Context _ctx, ICallback _callback) {
        super(_ctx, _callback, URL, false);
        super.setShowProgress(true);
    }

    @Override
    protected String getProgressMessage() {
        // Overrides the base progress text with a localized string that is resolved from the
        // service Context on each call.
        return ctx.getResources().getString(R.string.exclusaoAgendamento);
    }

    @Override
    protected Serializable prepareToReceive(String respJsonStr) {
        Gson gson = new Gson();
        this.objeto.getId();
        // From here on objeto holds the server response, so the request ids are no longer
        // available on this instance.
        this.objeto = gson.fromJson(respJsonStr, ExcluirAgendamentoObj.class);
        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        addParam(params, USER_ID, this.objeto.getUser_id());
        addParam(params, CLIENTE_ID, this.objeto.getCliente_id());
        // id names the scheduled request to cancel; user_id and cliente_id come from the same
        // request object.
        addParam(params, ID, this.objeto.getId());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj _obj) {
        this.objeto = (ExcluirAgendamentoObj) _obj;
        return super.enviar();
    }

}
