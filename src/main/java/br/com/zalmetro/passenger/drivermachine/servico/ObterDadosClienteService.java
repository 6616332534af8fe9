/*
 * Loads the client's data from the server, sending the stored FCM token and client id plus the
 * device model and network operator. enviar fills the model and operator onto the given LoginObj
 * and starts the base send. prepareToSend reads the token and client id from stored config at that
 * moment rather than from the object. prepareToReceive parses the reply into a new LoginObj.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;
import android.telephony.TelephonyManager;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.LoginObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ObterDadosClienteService extends CoreCommJ {

	private static final String URL_VERIFICAR_LOGIN = "passageiro/obterDadosCliente";
	private static final String USER_ID = "user_id";
	private static final String CLIENTE_ID = "cliente_id";
	private static final String MODELO = "modelo";
	private static final String OPERADORA = "operadora";
	
	private LoginObj objeto;

	public ObterDadosClienteService(Context ctx, ICallback callback) {		
		super(ctx, callback, URL_VERIFICAR_LOGIN, true);
		setShowProgress(false);
		setShowError(false);
	}

	@Override
	protected Serializable prepareToReceive(String result) {
		Gson gson = new Gson();
		objeto = gson.fromJson(result, LoginObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> args = new HashMap<String, Object>();
        // user_id is the stored FCM token; any user or client id set on the passed object is not
        // used.
        FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(ctx);
		addParam(args, USER_ID, fcmConfigObj.getToken());
        ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(ctx);
		addParam(args, CLIENTE_ID, clienteSetupObj.getClienteID());
		addParam(args, MODELO, objeto.getModelo());
		addParam(args, OPERADORA, objeto.getOperadora());
		return args;
	}

	@Override
	public boolean enviar(DefaultObj obj) {
		// The cast fails with ClassCastException for any argument that is not a LoginObj.
		objeto = (LoginObj) obj;
		objeto.setModelo(ManagerUtil.getDeviceName());
		TelephonyManager telephonyManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String operadora;
		// When the telephony service is unavailable, the fixed error text is sent as the operator.
		if(telephonyManager != null) {
			operadora = telephonyManager.getNetworkOperatorName();
		} else {
			operadora = "Erro ao obter operadora";
		}
		objeto.setOperadora(operadora);
		return super.enviar();
	}

}
