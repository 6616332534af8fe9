/*
 * Polls the ride-details web service for the passenger's current request and passes each reply to
 * MessageController. execute builds the request from the token, client ID and request ID that the
 * base constructor loaded, creates one service per executor on first use, and sends the request.
 * The callback stores the server-chosen interval in a static field, and getTimeWaitingNextPolling
 * turns that field into milliseconds. Because the interval is static, it survives across the fresh
 * executors the factory builds each round.
 */
package br.com.zalmetro.passenger.drivermachine.obj.GCM.Polling;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.GCM.MessageController;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.zalmetro.passenger.drivermachine.servico.DetalhesCorridaClienteService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;

import java.io.Serializable;

public class SE_DetalhesCorridaPassageiro extends ServiceExecutor {
  public static final int DEFAULT_POLLING_INTERVAL_SECONDS   = 10;
  
  private DetalhesCorridaClienteService srv;
  /**
   * Shared by all instances. It stays null until a successful reply arrives, and a failed or null
   * reply leaves the last value in place.
   */
  public static Integer polling_interval = null;

  public SE_DetalhesCorridaPassageiro(Context c) {
    super(c);
  }

  @Override
  public void execute() {
    // Chamando web service de detalhes
    DetalhesCorridaClienteObj sobj = new DetalhesCorridaClienteObj(confObj.getToken(), clienteSetupObj.getClienteID(), solObj.getSolicitacaoID());
    if (srv == null) {
      srv = new DetalhesCorridaClienteService(context, new ICallback() {
        @Override
        public void callback(final String actionName, final Serializable obj) {
          // Repassando a atualização para o MessageController
          MessageController.getInstance(context).notificationFromPollingArrived(obj);
          // Definindo polling
          if (obj instanceof DetalhesCorridaClienteObj) {
            DetalhesCorridaClienteObj resposta = (DetalhesCorridaClienteObj) obj;
            if (resposta.isSuccess() && resposta.getResponse() != null) {
              polling_interval = resposta.getResponse().getTempo_atualizacao();
            } else {
              CrashUtil.log("Objeto isSuccess: "+resposta.isSuccess());
              CrashUtil.log("Objeto response != null: "+(resposta.getResponse() != null));
              CrashUtil.logException(new Exception("SE_Detalhes: Obj resposta com erro"));
            }
          } else {
            if (obj == null) {
              CrashUtil.log("Objeto nulo");
            }
            CrashUtil.logException(new Exception("SE_Detalhes: Obj resposta nulo ou inconsistente com o tipo definido"));
          }
          // Invocando callback para casos específicos
          if (singleCallCallback != null) {
            singleCallCallback.callback(actionName, obj);
            // Cleared after one use, so a callback given to executeWithCallback fires only for the
            // next reply.
            singleCallCallback = null;
          }
        }
      });
    }
    srv.enviar(sobj);
  }

  @Override
  public int getTimeWaitingNextPolling() {
    if (SE_DetalhesCorridaPassageiro.polling_interval != null) {
      // Example: an interval of 15 seconds gives 15000 ms, and with no interval stored the default
      // of 10 gives 10000 ms.
      return SE_DetalhesCorridaPassageiro.polling_interval * 1000;
    }
    else {
      return DEFAULT_POLLING_INTERVAL_SECONDS * 1000;
    }
  }

}
