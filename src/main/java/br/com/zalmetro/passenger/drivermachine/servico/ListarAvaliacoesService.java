/*
 * Fetches the list of ratings for a user and client while a progress message from string resources
 * is shown. enviar keeps the request object, prepareToSend sends its user_id and cliente_id, and
 * prepareToReceive parses the reply with Gson into a ListaAvaliacoesObj.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ListaAvaliacoesObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ListarAvaliacoesService extends CoreCommJ {

    private static final String URL = "solicitacao/listaAvaliacoes";
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String ID = "id";
    /**
     * Request object set by enviar and read by prepareToSend. It is replaced by the parsed reply
     * once a response is received.
     */
    private ListaAvaliacoesObj objeto;

    public ListarAvaliacoesService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(true);
    }

    @Override
    protected String getProgressMessage() {
        // Reads the carregandoAvaliacoes string resource through the stored context each time it
        // is called.
        return ctx.getResources().getString(R.string.carregandoAvaliacoes);
    }

    @Override
    protected Serializable prepareToReceive(String response) {
        objeto = new Gson().fromJson(response, ListaAvaliacoesObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<>();
        addParam(params,USER_ID, objeto.getUser_id());
        addParam(params,CLIENTE_ID, objeto.getCliente_id());
        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // Stores the request before delegating. An argument that is not a ListaAvaliacoesObj
        // throws ClassCastException, and a null argument makes prepareToSend fail when it reads
        // the ids.
        objeto = (ListaAvaliacoesObj) obj;
        return super.enviar();
    }
}
