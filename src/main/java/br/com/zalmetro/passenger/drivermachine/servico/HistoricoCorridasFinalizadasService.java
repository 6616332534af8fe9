/*
 * Loads one page of the client's ride history from solicitacao/historico, optionally limited to
 * finished rides, and parses it into HistoricoCorridasFinalizadasObj. enviar stores the request,
 * and prepareToSend reads the user id, client id, page and finished-only flag from it.
 * prepareToReceive replaces the request with the parsed page. The constructor passes true as the
 * fourth base argument and sets neither progress nor error display, so the base defaults apply.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class HistoricoCorridasFinalizadasService extends CoreCommJ {
    private static final String URL = "solicitacao/historico";

    // PARAM
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String PAGINA = "pagina";
    private static final String APENAS_FINALIZADAS = "apenas_finalizadas";

    private HistoricoCorridasFinalizadasObj objeto;

    public HistoricoCorridasFinalizadasService(Context _ctx, ICallback _callback) {
        super(_ctx, _callback, URL, true);
    }

    @Override
    protected Serializable prepareToReceive(String respJsonStr) {
        this.objeto = new Gson().fromJson(respJsonStr, HistoricoCorridasFinalizadasObj.class);
        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        addParam(params, USER_ID, this.objeto.getUser_id());
        addParam(params, CLIENTE_ID, this.objeto.getCliente_id());
        // Paging is driven by the caller: each send fetches only the page set in the request
        // object.
        addParam(params, PAGINA, this.objeto.getPagina());
        addParam(params, APENAS_FINALIZADAS, this.objeto.isApenasFinalizadas());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj _obj) {
        this.objeto = (HistoricoCorridasFinalizadasObj) _obj;
        return super.enviar();
    }

}
