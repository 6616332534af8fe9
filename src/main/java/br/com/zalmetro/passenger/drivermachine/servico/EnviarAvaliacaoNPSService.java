/*
 * Sends a passenger's NPS answer (score, refusal flag and justification) for a client to
 * nps/salvarResposta and parses the reply with Gson into the same object type. enviar stores the
 * request object in objeto and then starts the base send. prepareToSend reads that field to build
 * the parameters, so it depends on enviar having set it first. prepareToReceive then overwrites
 * the field with the parsed response.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.EnviarAvaliacaoNPSObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EnviarAvaliacaoNPSService extends CoreCommJ {
    private static final String URL = "nps/salvarResposta";

    private static final String CLIENTE_ID = "cliente_id";
    private static final String NOTA = "nota";
    private static final String NEGADO = "negado";
    private static final String JUSTIFICATIVA = "justificativa";

    /**
     * Holds the request until a reply is parsed, then the response.
     */
    private EnviarAvaliacaoNPSObj objeto;

    public EnviarAvaliacaoNPSService(Context _ctx, ICallback _callback) {
        super(_ctx, _callback, URL, false);
        super.setShowProgress(true);
        super.setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String respJsonStr) {
        this.objeto = new Gson().fromJson(respJsonStr, EnviarAvaliacaoNPSObj.class);
        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        addParam(params, CLIENTE_ID, this.objeto.getCliente_id());
        addParam(params, NOTA, this.objeto.getNota());
        addParam(params, NEGADO, this.objeto.getNegado());
        addParam(params, JUSTIFICATIVA, this.objeto.getJustificativa());
        return params;
    }

    @Override
    public boolean enviar(DefaultObj _obj) {
        // Any other DefaultObj type fails this cast with ClassCastException before anything is
        // sent.
        this.objeto = (EnviarAvaliacaoNPSObj) _obj;
        return super.enviar();
    }

}
