/*
 * Loads the client's saved addresses and publishes the latest response in a static holder on
 * ListaEnderecosObj. A static isRunning flag allows one request in flight across all instances:
 * enviar sets it and refuses new calls while it is set, and both prepareToReceive and the response
 * handler's onFinish clear it. The parameters are user_id and cliente_id from the request object.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.BaseAsyncHttpResponseHandler;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ListarEnderecosService extends CoreCommJ {

    private static final String URL = "endereco/lista";
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    /**
     * Static, so every instance shares it. While it is true, enviar returns false without sending.
     */
    private static boolean isRunning = false;
    private ListaEnderecosObj objeto;

    public ListarEnderecosService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(true);
    }

    @Override
    protected String getProgressMessage() {
        return ctx.getResources().getString(R.string.enderecosCliente);
    }

    @Override
    protected Serializable prepareToReceive(String response) {
        objeto = new Gson().fromJson(response, ListaEnderecosObj.class);
        // Publishes the response list statically, so it outlives this service instance.
        ListaEnderecosObj.setStaticResponse(objeto.getResponse());
        isRunning = false;
        return objeto;
    }

    @Override
    protected AsyncHttpResponseHandler getAsyncHttpResponseHandler() {
        return new BaseAsyncHttpResponseHandler(this) {
            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success and after failure alike. Clearing the flag here
                // keeps a failed request from blocking later calls.
                isRunning = false;
            }
        };
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<>();
        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, CLIENTE_ID, objeto.getCliente_id());
        return params;
    }

    @Override
    public synchronized boolean enviar(DefaultObj obj) {
        if (isRunning) return false;
        isRunning = true;
        objeto = (ListaEnderecosObj) obj;
        return super.enviar();
    }
}
