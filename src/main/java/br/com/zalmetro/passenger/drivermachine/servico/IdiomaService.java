/*
 * Fetches language data from the idioma endpoint without sending any parameters, shows progress,
 * and parses the reply into IdiomaObj. enviar keeps any DefaultObj without casting because
 * prepareToSend reads nothing from it. prepareToReceive overwrites the field with the parsed
 * response.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.IdiomaObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

public class IdiomaService extends CoreCommJ {
    private static final String URL_IDIOMA = "idioma";
    /**
     * Declared as DefaultObj so both the caller's object and the parsed IdiomaObj fit without a
     * cast.
     */
    private DefaultObj objeto;

    public IdiomaService(Context _ctx, ICallback _callback) {
        super(_ctx, _callback, URL_IDIOMA, true);
        super.setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String respJsonStr) {
        this.objeto = new Gson().fromJson(respJsonStr, IdiomaObj.class);
        return this.objeto;
    }

    /**
     * Envia e trata RESPOSTA
     */
    @Override
    public boolean enviar(DefaultObj obj) {
        this.objeto = obj;
        return super.enviar();
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        // Nenhum parâmetro é enviado
        return null;
    }
}
