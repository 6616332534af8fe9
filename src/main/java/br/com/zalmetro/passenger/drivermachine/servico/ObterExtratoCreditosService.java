/*
 * Requests the client's credit statement, sending the stored client id and FCM token along with
 * qtd and posicao_partida taken from the object passed to enviar. enviar stores that object.
 * prepareToReceive parses the reply with a Gson that routes Boolean values through
 * BooleanJsonAdapter and returns a new ObterExtratoCreditoObj.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ObterExtratoCreditoObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.BooleanJsonAdapter;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ObterExtratoCreditosService extends CoreCommJ {
	private static final String URL = "passageiro/obterExtratoCreditos";
	private static final String USER_ID = "user_id";
	private static final String CLIENTE_ID = "cliente_id";
	private static final String QTD = "qtd";
	private static final String POSICAO_PARTIDA = "posicao_partida";
	private ObterExtratoCreditoObj objeto;

	public ObterExtratoCreditosService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, true);
		setShowProgress(false);
		setShowError(false);
	}

	@Override
	protected Serializable prepareToReceive(String result) {
		// A new Gson is built for each reply; the custom adapter handles Boolean values during
		// parsing.
		Gson gson = new GsonBuilder().registerTypeAdapter(Boolean.class, new BooleanJsonAdapter()).create();
		objeto = gson.fromJson(result, ObterExtratoCreditoObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> args = new HashMap<String, Object>();
        // The client id and user_id come from stored config at send time, not from the object;
        // only qtd and posicao_partida are read from objeto.
        ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(ctx);
		addParam(args, CLIENTE_ID, clienteSetupObj.getClienteID());
        FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(ctx);
		addParam(args, USER_ID, fcmConfigObj.getToken());
		addParam(args, QTD, objeto.getQtd());
		addParam(args, POSICAO_PARTIDA, objeto.getPosicaoPartida());
		return args;
	}

	@Override
	public boolean enviar(DefaultObj obj) {
		objeto = (ObterExtratoCreditoObj) obj;
		return super.enviar();
	}
}
