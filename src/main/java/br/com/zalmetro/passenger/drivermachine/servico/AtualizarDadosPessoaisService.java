/*
 * Updates the passenger's personal data. The constructor loads ClienteSetupObj once, so the client
 * id sent is the one stored when the service was built; enviar(DefaultObj) stores the request and
 * stamps the app version on it, prepareToSend builds the form parameters, and prepareToReceive
 * replaces the stored request with the parsed reply.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.TratarPassageiroObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AtualizarDadosPessoaisService extends CoreCommJ {

	private TratarPassageiroObj	objeto;
	private ClienteSetupObj cliObj;
	
	private static final String URL_ATUALIZAR_DADOS_PESSOAIS = "passageiro/atualizarDadosPessoais";
	private static final String USER_ID = "user_id";
	private static final String CLIENTE = "cliente";
	private static final String CLIENTE_ID = "cliente_id";
	private static final String SMSCODE = "sms_code";
	private static final String TXMSMSTOKEN = "txm_sms_token";
	
	public AtualizarDadosPessoaisService(Context ctx, ICallback callb) {
		super(ctx, callb, URL_ATUALIZAR_DADOS_PESSOAIS, false);
		setShowProgress(true);
		setShowError(true);
		// Loaded here rather than per send, so a client id changed later is not seen by this
		// instance.
		cliObj = ClienteSetupObj.carregar(ctx);
	}

	@Override
	protected Serializable prepareToReceive(String input) {
		Gson result = new Gson();
		objeto = result.fromJson(input, TratarPassageiroObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Gson req = new Gson();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		
		addParam(paramMap, USER_ID, objeto.getUser_id());
		addParam(paramMap, CLIENTE_ID, cliObj.getClienteID());
		addParam(paramMap, CLIENTE, req.toJson(objeto.getCliente()));
		// sms_code and txm_sms_token are added as plain parameters next to the JSON-encoded
		// cliente.
		addParam(paramMap, SMSCODE, objeto.getSmsCode());
		addParam(paramMap, TXMSMSTOKEN, objeto.getTxm_sms_token());
		
		return paramMap;
	}
	
	public boolean enviar(DefaultObj obj) {
		objeto = (TratarPassageiroObj) obj;
		// setVersao changes the caller's own object, since the cast keeps the same reference.
		objeto.setVersao(ManagerUtil.getAppVersion(ctx));
		return super.enviar();
	}

}
