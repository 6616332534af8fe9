/*
 * Sends a referral code for validation. enviar stores the CodigoIndicacaoObj, prepareToSend builds
 * bandeira_id and codigo_indicacao from the saved client setup and that object, and
 * prepareToReceive parses the reply with Gson into the same field. The constructor turns off error
 * display, the session token and the progress indicator.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ValidarCodigoIndicacaoService extends CoreCommJ {
    private static final String URL = "passageiro/validarCodigoIndicacao";
    private static final String BANDEIRA_ID = "bandeira_id";
    private static final String CODIGO_INDICACAO = "codigo_indicacao";

    private CodigoIndicacaoObj obj;

    public ValidarCodigoIndicacaoService(Context ctx, ICallback cb) {
        super(ctx, cb, URL, true);

        setShowError(false);
        super.setSendSessionToken(false);
        setShowProgress(false);
    }

    @Override
    protected Serializable prepareToReceive(String result) {
        // The parsed reply replaces the request object, so after receipt the field holds the
        // response.
        obj = new Gson().fromJson(result, CodigoIndicacaoObj.class);
        return obj;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<>();

        addParam(params, BANDEIRA_ID, ClienteSetupObj.carregar(ctx).getBandeiraConfiguracaoId());
        addParam(params, CODIGO_INDICACAO, obj.getCodigoIndicacao());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj o) {
        // The cast requires a CodigoIndicacaoObj; prepareToSend reads this field, so enviar must
        // have stored it first.
        this.obj = (CodigoIndicacaoObj) o;
        return super.enviar();
    }
}
