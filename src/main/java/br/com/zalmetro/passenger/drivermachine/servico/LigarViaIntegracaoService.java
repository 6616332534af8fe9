/*
 * Asks the server to place a call through its integration for a ride request, with no progress or
 * error display. enviar stores the request object, prepareToSend sends its solicitacao id plus the
 * fixed responsible party, and prepareToReceive parses the reply with Gson.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.LigarViaIntegracaoObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LigarViaIntegracaoService extends CoreCommJ {

    private static final String URL = "solicitacao/ligarViaIntegracao";
    private static final String SOLICITACAO_ID = "solicitacao_id";
    private static final String RESPONSAVEL = "responsavel";
    /**
     * Holds the outgoing request until a reply arrives, then is overwritten by the parsed response
     * object.
     */
    private LigarViaIntegracaoObj objeto;

    public static final String RESPONSAVEL_LIGACAO = "cliente";

    public LigarViaIntegracaoService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String response) {
        objeto = new Gson().fromJson(response, LigarViaIntegracaoObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<>();
        addParam(params, SOLICITACAO_ID, objeto.getSolicitacaoId());
        addParam(params, RESPONSAVEL, RESPONSAVEL_LIGACAO);
        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // Any other DefaultObj subtype throws ClassCastException. The field must be set here
        // because prepareToSend dereferences it.
        objeto = (LigarViaIntegracaoObj) obj;
        return super.enviar();
    }
}
