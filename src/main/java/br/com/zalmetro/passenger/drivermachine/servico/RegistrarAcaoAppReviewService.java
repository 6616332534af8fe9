/*
 * Reports a user action on the app review prompt. The caller's RegistrarAcaoAppReviewObj supplies
 * both cliente_id and acao, so enviar must set objeto before the request is built. The reply is
 * parsed into a new object of the same type, which replaces objeto and is returned.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.RegistrarAcaoAppReviewObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RegistrarAcaoAppReviewService extends CoreCommJ {
	private static final String URL = "avaliacao/registrarAcao";
	private final static String CLIENTE_ID = "cliente_id";
    private final static String ACAO = "acao";
	private RegistrarAcaoAppReviewObj objeto;

	public RegistrarAcaoAppReviewService(final Context ctx, ICallback callback) {
		super(ctx, callback, URL, false);
		setShowProgress(true);
		setShowError(false);
	}

	@Override
	protected Serializable prepareToReceive(final String jsonString) {
		Gson gson = new Gson();
		RegistrarAcaoAppReviewObj retorno = gson.fromJson(jsonString, RegistrarAcaoAppReviewObj.class);
		objeto = retorno;
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> parametros = new HashMap<>();
		// Unlike some sibling services, the client id here comes from the caller's object, not
		// from saved setup.
		addParam(parametros, CLIENTE_ID, objeto.getCliente_id());
        addParam(parametros, ACAO, objeto.getAcao());
		return parametros;
	}

	@Override
	public boolean enviar(final DefaultObj object) {
		objeto = (RegistrarAcaoAppReviewObj) object;
		return super.enviar();
	}

    /**
     * Seven action constants declared alongside this service; their order defines their ordinal
     * values.
     */
    public enum ACOES {
        PERGUNTAR, FECHAR, GOSTEI, NAO_GOSTEI, PERGUNTAR_DEPOIS, AVALIAR, NAO_OBRIGADO
    }
}
