/*
 * Fetches the client's active ride from the server and writes each request and reply to the ride
 * log. prepareToSend sends user_id and cliente_id from the stored object and remembers them.
 * prepareToReceive parses the reply, copies the remembered ids back onto it, tags the response
 * origin and logs it. The static checkStatus helpers reuse this service to compare the stored
 * solicitation against the server's copy and answer SAME_STATUS or DIFF_STATUS on the main thread.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.ErrConnStatusEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ValidationErrors;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.LogCorrida;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ObterCorridaAtivaClienteService extends CoreCommJ {

	private static final String URL_DETALHES = "solicitacao20/ativa";
	private static final String USER_ID = "user_id";
	private static final String CLIENTE_ID = "cliente_id";
	private DetalhesCorridaClienteObj objeto;
	private String c_id;
	private String u_id;
	/**
	 * One-shot flag: when set, the next getProgressMessage call returns the poor-connection
	 * message and clears it.
	 */
	private boolean retry = false;

	public ObterCorridaAtivaClienteService(Context ctx, ICallback callback) {
		super(ctx, callback, URL_DETALHES, true);
		
		setShowProgress(false);
		setShowError(false);
	}

	@Override
	protected String getProgressMessage() {
		if(retry){
			retry = false;
			return ctx.getResources().getString(R.string.internetRuim);	
		}		
		return super.getProgressMessage();
	}

	@Override
	protected Serializable prepareToReceive(String result) {
		Util.log("ObtendoCorrida --- PREPARETORECEIVE");
		Gson gson = new Gson();
		objeto = gson.fromJson(result, DetalhesCorridaClienteObj.class);
		// The parsed reply is a new object, so the ids captured in prepareToSend are copied back
		// onto it.
		objeto.setCliente_id(c_id);
		objeto.setUser_id(u_id);

		if (objeto.getResponse() != null) {
			// Marks the response as coming from this endpoint; skipped when the reply has no
			// response body.
			objeto.getResponse().setApiOrigem("ativa");
		}
		
		Util.log("ObtendoCorrida --- RECEIVED");

		registrarRespostaNoLogCorrida();

		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {

		Map<String, Object> args = new HashMap<String, Object>();

		addParam(args, USER_ID, objeto.getUser_id());
		addParam(args, CLIENTE_ID, objeto.getCliente_id());

		// Remembered here because prepareToReceive replaces objeto with the parsed reply.
		c_id = objeto.getCliente_id();
		u_id = objeto.getUser_id();

		Util.log("ObtendoCorrida --- PREPARETOSEND");
		return args;
	}

	@Override
	public boolean enviar(DefaultObj obj) {
		objeto = (DetalhesCorridaClienteObj) obj;
		// A log line is written only when a solicitation id is stored locally.
		if (!Util.ehVazio(SolicitacaoSetupObj.carregar(ctx).getSolicitacaoID())) {
			LogCorrida.getInstance().registrarMensagem(ctx, "Acionando API " + URL_DETALHES + "...");
		}
		return super.enviar();
	}

	/**
	 * Compares the ride record value (registro) instead of the solicitation status.
	 */
	public static void checkStatusRegistroCorrida(Context ctx, ICallback callback) {
		checkStatus(ctx, true, callback);
	}
	
	/**
	 * Compares the solicitation status.
	 */
	public static void checkStatusSolicitacao(Context ctx, ICallback callback) {
		checkStatus(ctx, false, callback);
	}

	/**
	 * The stored solicitation is loaded once before the request, so the reply is compared against
	 * this snapshot. Nothing happens when callback is null.
	 */
	private static void checkStatus(Context ctx, final boolean registroCorrida, final ICallback callback) {
		if(callback == null) return;
		
		final SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(ctx);
		// Results are posted to the main looper so callback runs on the main thread, whatever
		// thread delivers the reply.
		final Handler main = new Handler(Looper.getMainLooper());
		ObterCorridaAtivaClienteService service = new ObterCorridaAtivaClienteService(ctx, new ICallback() {
			@Override
			public void callback(String msg, Serializable t) {
				boolean sucesso = false;
				try {
					String solID = solObj.getSolicitacaoID();
					String statusSolObj = solObj.getSolicitacao().getStatusSolicitacao().getStatus();
					String registroObj = solObj.getRegistroCorrida().getRegistro();
					if (t != null) {
						DetalhesCorridaClienteObj responderCheckDataObj = (DetalhesCorridaClienteObj) t;
						DetalhesCorridaClienteObj.DetalhesCorridaJson detalhesCorridaJson = responderCheckDataObj.getResponse();
						// A match needs a successful reply whose response id equals the stored
						// solicitation id; otherwise sucesso stays false and DIFF_STATUS is
						// posted.
						if (responderCheckDataObj.isSuccess() && (detalhesCorridaJson != null) && solID.equals(detalhesCorridaJson.getId())) {
							if (!registroCorrida) {
								String statusMotor = detalhesCorridaJson.getStatusSolicitacao().getStatus();
								// Example: stored status S and server status S give SAME_STATUS;
								// server status T gives DIFF_STATUS.
								if (statusMotor.equals(statusSolObj)) {
									sucesso = true;
									main.post(new Runnable() {
										@Override
										public void run() {
											Util.log("----- checkStatusSolicitação: NÃO HOUVE ALTERAÇÃO DE STATUS");
											callback.callback(null, ErrConnStatusEnum.SAME_STATUS);
										}
									});
								}
							} else {
								String registroMotor = detalhesCorridaJson.getRegistroCorrida().getRegistro();
								if (registroMotor.equals(registroObj)) {
									sucesso = true;
									main.post(new Runnable() {
										@Override
										public void run() {
											Util.log("----- checkStatusRegistro: NÃO HOUVE ALTERAÇÃO DO REGISTRO DA CORRIDA");
											callback.callback(null, ErrConnStatusEnum.SAME_STATUS);
										}
									});
								}
							}
						}
					}
				} catch (Exception e) {
					// Any exception, such as a null field in the stored or returned data, is
					// treated as a changed status.
					sucesso = false;
				}
				if (!sucesso) {
					main.post(new Runnable() {
						@Override
						public void run() {
							if (!registroCorrida) {
								Util.log("----- checkStatusSolicitação: STATUS ALTERADO");
							} else {
								Util.log("----- checkStatusRegistro: STATUS ALTERADO");
							}
							callback.callback(null, ErrConnStatusEnum.DIFF_STATUS);
						}
					});
				}
			}
		});

		FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(ctx);
		ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(ctx);

		// The request object carries the stored FCM token as user_id and the stored client id.
		DetalhesCorridaClienteObj clienteObj = new DetalhesCorridaClienteObj();
		clienteObj.setUser_id(fcmConfigObj.getToken());
		clienteObj.setCliente_id(clienteSetupObj.getClienteID());

		service.retry = true;
		service.getProgressMessage();

		service.enviar(clienteObj);
	}

	/**
	 * Writes one ride-log line: the joined error texts if the reply carries any, otherwise a
	 * summary of the response, or a null-response note.
	 */
	private void registrarRespostaNoLogCorrida() {
		if (objeto == null) {
			return;
		}

		DetalhesCorridaClienteObj.DetalhesCorridaJson resposta = objeto.getResponse();
		StringBuilder erros = new StringBuilder();

		// Each error piece ends with "; ", so errorMessage a and erros [b] give "a; b; ".
		if (!Util.ehVazio(objeto.getErrorMessage())) {
			erros.append(objeto.getErrorMessage());
			erros.append("; ");
		}

		if (!Util.ehVazio(objeto.getErros())) {
			for (String s : objeto.getErros()) {
				erros.append(s);
				erros.append("; ");
			}
		}

		// Validation errors are written as field - message.
		if (!Util.ehVazio(objeto.getValidationErrors())) {
			for (ValidationErrors errors : objeto.getValidationErrors()) {
				erros.append(errors.getField());
				erros.append(" - ");
				erros.append(errors.getMessage());
				erros.append("; ");
			}
		}

		if (!Util.ehVazio(erros.toString())) {
			LogCorrida.getInstance().registrarMensagem(ctx, "Recebeu erro da API " + URL_DETALHES + ": " + erros.toString());
		} else {
			if (resposta != null) {
				// Status and driver id stay null in the log text when their objects are missing.
				String statusSolicitacao = null;
				String condutorId = null;

				if (resposta.getStatusSolicitacao() != null) {
					statusSolicitacao = resposta.getStatusSolicitacao().getStatus();
				}

				if (resposta.getTaxista() != null) {
					condutorId = resposta.getTaxista().getId();
				}

				String logOP = "Recebeu resposta da API " + URL_DETALHES + ":  Id: " + resposta.getId()  + " Status: " + statusSolicitacao + " Taxista_id: " + condutorId + " LatLng condutor: (" + resposta.getLat_taxi() + ", " + resposta.getLng_taxi() + ")";
				LogCorrida.getInstance().registrarMensagem(ctx, logOP);
			} else {
				LogCorrida.getInstance().registrarMensagem(ctx, "Resposta da API " + URL_DETALHES + " nula");
			}
		}
	}
}
