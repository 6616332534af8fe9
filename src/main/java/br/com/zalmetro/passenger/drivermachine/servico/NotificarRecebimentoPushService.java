/*
 * Reports to the server that a push message arrived, sending the caller's object filled in with
 * device and app details. enviar casts the given object to RetornarPingObj and fills it with the
 * stored FCM token, the stored client id, the app version, the device model, the OS version and
 * the network operator name, then starts the base class send. prepareToSend turns that same object
 * into request parameters. prepareToReceive replaces it with the parsed reply, so the objeto field
 * is state shared across the whole request.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;
import android.telephony.TelephonyManager;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NotificarRecebimentoPushService extends CoreCommJ {

	private static final String URL = "marcaAplicativo/notificarRecebimentoPush";
	private static final String USER_ID = "user_id";
	private static final String CLIENTE_ID = "cliente_id";
	private static final String VERSAO = "versao";
	private static final String VERSAO_SO = "versao_so";
	private static final String MODELO = "modelo";
	private static final String PUSH_ID = "push_id";
	private static final String OPERADORA = "operadora";
	
	/**
	 * Holds the outgoing object set by enviar and, after a reply, the parsed response;
	 * prepareToSend reads it, so enviar must have set it before parameters are built.
	 */
	private RetornarPingObj objeto;

	public NotificarRecebimentoPushService(Context ctx, ICallback callback) {		
		super(ctx, callback, URL, false);
		// Enables the base class forced-retry flag and hides the progress display for this
		// background notification.
		super.setForceRetry(true);
		super.setShowProgress(false);
	}

	@Override
	protected Serializable prepareToReceive(String result) {
		Gson gson = new Gson();
		objeto = gson.fromJson(result, RetornarPingObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> args = new HashMap<String, Object>();
		addParam(args, USER_ID, objeto.getUser_id());
		addParam(args, CLIENTE_ID, objeto.getCliente_id());
		// push_id comes only from what the caller set on the object; enviar does not fill it.
		addParam(args, PUSH_ID, objeto.getPushId());
		addParam(args, VERSAO, objeto.getVersao());
		addParam(args, VERSAO_SO, objeto.getVersao_so());
		addParam(args, MODELO, objeto.getModelo());
		addParam(args, OPERADORA, objeto.getOperadora());
		return args;
	}

	public boolean enviar(DefaultObj obj) {
		// The cast throws ClassCastException if the caller passes any other DefaultObj subtype.
		objeto = (RetornarPingObj) obj;
        FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(ctx);
		// user_id is filled with the stored FCM token, not a separate user identifier.
		objeto.setUser_id(fcmConfigObj.getToken());
        ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(ctx);
		objeto.setCliente_id(clienteSetupObj.getClienteID());
		objeto.setVersao(ManagerUtil.getAppVersion(ctx));
		objeto.setModelo(ManagerUtil.getDeviceName());
		objeto.setVersao_so(ManagerUtil.getSOVersion());
		TelephonyManager telephonyManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String operadora;
		// getSystemService can return null; the fixed text is then sent as the operator name, so
		// the request still carries a value for that key.
		if(telephonyManager != null) {
			operadora = telephonyManager.getNetworkOperatorName();
		} else {
			operadora = "Erro ao obter operadora";
		}
		objeto.setOperadora(operadora);
		return super.enviar();
	}
	
	/**
	 * Request and reply shape for this call; Gson fills it from the reply JSON by field name, so
	 * renaming a field changes the JSON key it matches.
	 */
	public static class RetornarPingObj extends DefaultObj {
		

		private static final long serialVersionUID = 6569270775961491395L;

		private String cliente_id;
		
		private String user_id;
		
		private String versao;
		
		private String versao_so;
		
		private String modelo;
		
		private String push_id;
		
		private String imei;
		
		private String operadora;
		
		public RetornarPingObj() {
			
		}

		public String getCliente_id() {
			return cliente_id;
		}

		public void setCliente_id(String cliente_id) {
			this.cliente_id = cliente_id;
		}

		public String getUser_id() {
			return user_id;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		public String getVersao() {
			return versao;
		}

		public void setVersao(String versao) {
			this.versao = versao;
		}

		public String getVersao_so() {
			return versao_so;
		}

		public void setVersao_so(String versao_so) {
			this.versao_so = versao_so;
		}

		public String getImei() {
			return imei;
		}

		public void setImei(String imei) {
			this.imei = imei;
		}

		public String getModelo() {
			return modelo;
		}

		public void setModelo(String modelo) {
			this.modelo = modelo;
		}
		
		public void setPushId(String push_id) {
			this.push_id = push_id;
		}
		
		public String getPushId() {
			return push_id;
		}

		public String getOperadora() {
			return operadora;
		}

		public void setOperadora(String operadora) {
			this.operadora = operadora;
		}
	}
	
}
