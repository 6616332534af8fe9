/*
 * Asks the server to recalculate the current ride's route and records both the call and its
 * outcome in the ride log. All three request fields come from saved state: the FCM token, the
 * client id and the ride request id. The reply is parsed with a Gson that has a LatLng adapter
 * registered, and registrarRespostaNoLogCorrida then reduces it to a single log line. enviar
 * writes to the log before delegating, so each attempt leaves an entry even if no reply ever
 * arrives.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.RecalculoRotaObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ValidationErrors;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.servico.core.LatLngJsonAdapter;
import br.com.zalmetro.passenger.drivermachine.util.LogCorrida;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RecalcularRotaService extends CoreCommJ {
	private static final String URL = "solicitacao20/recalculoRota";
	private final static String USER_ID = "user_id";
	private final static String CLIENTE_ID = "cliente_id";

	private final static String SOLICITACAO_ID = "solicitacao_id";
	private RecalculoRotaObj objeto;

	public RecalcularRotaService(final Context ctx, ICallback callback) {
		super(ctx, callback, URL, true);
		setShowProgress(false);
		setShowError(false);
	}

	@Override
	protected Serializable prepareToReceive(final String jsonString) {
		// LatLng values in the reply are read through LatLngJsonAdapter instead of Gson's default
		// reflection.
		Gson gson = new GsonBuilder().registerTypeAdapter(LatLng.class, new LatLngJsonAdapter()).create();
		RecalculoRotaObj retorno = gson.fromJson(jsonString, RecalculoRotaObj.class);
		objeto = retorno;
		// This runs after objeto is assigned because registrarRespostaNoLogCorrida reads the
		// field, not the local variable.
		registrarRespostaNoLogCorrida();
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> parametros = new HashMap<>();
		addParam(parametros, USER_ID, FcmConfigObj.carregar(ctx).getToken());
		addParam(parametros, CLIENTE_ID, ClienteSetupObj.carregar(ctx).getClienteID());
		addParam(parametros, SOLICITACAO_ID, SolicitacaoSetupObj.carregar(ctx).getSolicitacaoID());
		return parametros;
	}

	@Override
	public boolean enviar(final DefaultObj object) {
		objeto = (RecalculoRotaObj) object;
		LogCorrida.getInstance().registrarMensagem(ctx, "Acionando API " + URL + "...");
		return super.enviar();
	}

	/**
	 * Builds one log line from the reply. The error message, each entry of the error list and each
	 * validation error are joined, each followed by "; ", and logged as an error. If there are
	 * none, the driver LatLng is logged, or a null-response note when the reply has no route. For
	 * example, errorMessage "x" plus one validation error with field f and message m produces "x;
	 * f - m; ".
	 */
	private void registrarRespostaNoLogCorrida() {
		// Gson returns null for an empty body, so in that case nothing is logged.
		if (objeto == null) {
			return;
		}
		RecalculoRotaObj.RecalculoRotaJson rota = objeto.getResponse();
		StringBuilder strMensagem = new StringBuilder();

		if (!Util.ehVazio(objeto.getErrorMessage())) {
			strMensagem.append(objeto.getErrorMessage());
			strMensagem.append("; ");
		}
		if (!Util.ehVazio(objeto.getErros())) {
			for (String erro : objeto.getErros()) {
				strMensagem.append(erro);
				strMensagem.append("; ");
			}
		}
		if (!Util.ehVazio(objeto.getValidationErrors())) {
			for (ValidationErrors erro : objeto.getValidationErrors()) {
				strMensagem.append(erro.getField()).append(" - ").append(erro.getMessage());
				strMensagem.append("; ");
			}
		}
		// Errors take precedence, so a reply that carries both errors and a route is logged only
		// as an error.
		if (!Util.ehVazio(strMensagem.toString())) {
			LogCorrida.getInstance().registrarMensagem(ctx, "Recebeu erro da API " + URL + ": "  + strMensagem);
		} else if (rota != null){
			String strResposta = " LatLng condutor: " + rota.getLatLngCondutor();
			LogCorrida.getInstance().registrarMensagem(ctx, "Recebeu resposta da API " + URL + ": "  + strResposta);
		} else {
			LogCorrida.getInstance().registrarMensagem(ctx, "Resposta da API " + URL + " nula");
		}
	}
}
