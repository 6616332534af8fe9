/*
 * Reports a lost object for a ride to objetoPerdido/informar and parses the reply into
 * InformarObjetoPerdidoObj. It sends the ride request id, description, date and contact phone,
 * plus the client id from the saved client setup. enviar stores the request in objeto,
 * prepareToSend reads it, and prepareToReceive replaces it with the response. Progress is shown
 * with the R.string.enviando text, and the base error display is switched off.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.InformarObjetoPerdidoObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Informa objeto perdido
 */
public class InformarObjetoPerdidoService extends CoreCommJ {
    private static final String URL = "objetoPerdido/informar";

    private static final String CLIENTE_ID = "cliente_id";
    private static final String SOLICITACAO_ID = "solicitacao_id";
    private static final String DESCRICAO = "descricao";
    private static final String DATA = "data";
    private static final String TELEFONE = "telefone";

    private InformarObjetoPerdidoObj objeto;

    public InformarObjetoPerdidoService(Context _ctx, ICallback _callback) {
        super(_ctx, _callback, URL, false);
        super.setShowProgress(true);
        super.setShowError(false);
    }

    /**
     * Monta o objeto retornado do servidor
     */
    @Override
    protected Serializable prepareToReceive(String respJsonStr) {
        this.objeto = new Gson().fromJson(respJsonStr, InformarObjetoPerdidoObj.class);
        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The client id comes from ClienteSetupObj loaded at send time, not from the request
        // object, the same way EnviarFotoPassageiroService gets it.
        addParam(params, CLIENTE_ID, ClienteSetupObj.carregar(this.ctx).getClienteID());
        addParam(params, SOLICITACAO_ID, this.objeto.getSolicitacaoId());
        addParam(params, DESCRICAO, this.objeto.getDescricao());
        addParam(params, DATA, this.objeto.getData());
        addParam(params, TELEFONE, this.objeto.getTelefone());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj _obj) {
        // Any other DefaultObj type throws ClassCastException here, before the request starts.
        this.objeto = (InformarObjetoPerdidoObj) _obj;
        return super.enviar();
    }

    @Override
    protected String getProgressMessage() {
        // Resolved from the service Context on each call, so the text follows the current locale's
        // resources.
        return ctx.getString(R.string.enviando);
    }
}
