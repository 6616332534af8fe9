/*
 * Supplies the UF data, from a saved copy when one holds a successful answer and otherwise from
 * the server. enviar checks UFSavedObj first. If the stored JSON is non-empty, parses into a
 * successful UFObj and the callback is an ICallback, the object goes straight to the callback and
 * no network call is made. A successful server reply is stored verbatim for the next call, and a
 * failed reply deletes the saved copy.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.UFObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.UFSavedObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

public class UFService extends CoreCommJ {

    private static final String URL ="uf";
    private DefaultObj objeto;


    public UFService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();

        objeto = gson.fromJson(
                json, UFObj.class);

        UFSavedObj savedObj = UFSavedObj.carregar(ctx);

        DefaultObj objAux = objeto;

        // The raw JSON of a successful reply is saved so the next enviar can answer from it. Any
        // failure erases the saved copy, so a failed answer is not reused.
        if (objAux.isSuccess()) {
            savedObj.setUfJson(json);
            savedObj.salvar(ctx);
        } else {
            savedObj.apagar(ctx);
        }

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {

        // The request carries no parameters, so null is returned.
        return null;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = objeto;
        UFSavedObj cacheObj = UFSavedObj.carregar(ctx);
        String json = cacheObj.getUfJson();
        // Stays true unless the cached path below delivers a result. An empty cache, a failed
        // cached reply, a parse error or a callback of another type all fall through to the
        // server.
        boolean enviarServidor = true;
        // A cached successful response is delivered directly without contacting the server
        if (!Util.ehVazio(json)) {
            Gson gson = new Gson();
            // A stored JSON that fails to parse is ignored, and the request goes to the server.
            try {
                this.objeto = gson.fromJson(json, UFObj.class);
                if (this.objeto.isSuccess()) {
                    // The cached object is passed as the second argument, with null as the first.
                    if (callback instanceof ICallback) {
                        ((ICallback)callback).callback(null,  this.objeto);
                        enviarServidor = false;
                    }
                }
            } catch (Exception ex) {

            }

        }

        // Returns true for a cache hit without calling the base send.
        return (enviarServidor) ? (super.enviar()) : true;
    }
}
