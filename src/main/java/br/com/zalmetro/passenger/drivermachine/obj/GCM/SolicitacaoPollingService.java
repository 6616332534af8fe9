/*
 * A foreground service that keeps polling ride details for the passenger's current request and
 * shows an ongoing status notification. onCreate posts that notification silently, using the saved
 * status message. run executes on the thread started by the base class: each round it gets a fresh
 * executor from the factory, decides from the saved request status whether to query, and then
 * sleeps for the executor's interval. Bound clients reach the service through the binder and can
 * call updateNotification to replace the notification under the same ID.
 */
package br.com.zalmetro.passenger.drivermachine.obj.GCM;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.Polling.FactoryPollingService;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.Polling.ServiceExecutor;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

public class SolicitacaoPollingService extends PollingService {
  private final IBinder mBinder = new SolicitacaoPollingBinder();

  public static final int POLLING_SERVICE_ID = 204;

  public class SolicitacaoPollingBinder extends Binder {
    /**
     * Returns this service instance directly to bound callers. The method is package-private.
     */
    SolicitacaoPollingService getService() {
      return SolicitacaoPollingService.this;
    }
  }

  @Override
  public IBinder onBind(final Intent intent) {
    return mBinder;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(this);
    String textoNotificacao = null;
    // Guards against a saved setup that has no request or no status. In that case the notification
    // shows no text.
    if (solObj.getSolicitacao() != null && solObj.getSolicitacao().getStatusSolicitacao() != null) {
      textoNotificacao = solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta();
    }
    ManagerUtil.prepararSomHorn(this);
    // Cria uma nova notificação e a mostra
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // On Android 10 and later the foreground service type is passed explicitly as data sync.
      startForeground(POLLING_SERVICE_ID, createNotification(textoNotificacao, false, false), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }
    else {
      startForeground(POLLING_SERVICE_ID, createNotification(textoNotificacao, false, false));
    }

  }

  @Override
  public void run() {
    long tempoAguardando = 0;
    ServiceExecutor se;

    while (!stop) {
      try {
        // A new executor each round reloads the saved token and IDs, so any change to them is used
        // by the next query.
        se = FactoryPollingService.getInstance().getService(this);
        // Enquanto a solicitação estiver NAO_ATENDIDO, no máximo 4 consultas são feitas;
        // quando o status muda, uma nova consulta é disparada e a contagem recomeça.
        if (tempoAguardando >= 4) {
          String status = carregarStatus();
          if (StatusSolicitacaoEnum.NAO_ATENDIDO.getData().equals(status)) {
            // Trace: while the status stays NAO_ATENDIDO, rounds 1 to 4 each query and count from
            // 1 to 4. From round 5 on, the count keeps rising but no query is sent. When the
            // status changes, the else branch queries once and resets the count to 0.
            tempoAguardando++;
          }
          else {
            // The extra query runs only when the count is above zero, which means right after a
            // NAO_ATENDIDO stretch. A missing request gives a null status, which also lands here
            // and just resets the count.
            if (tempoAguardando > 0 && se != null) {
              se.execute();
            }
            tempoAguardando = 0;
          }
        }
        else {
          if (se != null) {
            se.execute();
          }
          String status = carregarStatus();
          if (StatusSolicitacaoEnum.NAO_ATENDIDO.getData().equals(status)) {
            tempoAguardando++;
          }
          else {
            if (tempoAguardando > 0 && se != null) {
              // In this branch, a status change seen after this round's query triggers a second
              // query in the same round.
              se.execute();
            }
            tempoAguardando = 0;
          }
        }

        // Aguardando n-segundos para próxima rodada
        try {
          // Waits for the executor's interval in milliseconds. An interrupt from stopService or
          // startService is caught below and logged.
          Thread.sleep(se.getTimeWaitingNextPolling());
        }
        catch (Throwable ignore) {
          CrashUtil.logException(ignore);
          Thread.sleep(PollingService.TIME_WAITING_UNTIL_NEXT_POLLING_SECONDS);
        }
      }
      catch (Throwable e) {
        CrashUtil.logException(e);
        // Any other failure ends the loop unless keepRunning is set.
        if (!keepRunning) {
          stop = true;
        }
      }
    }
    // Cleared on exit so that the base class sees no live thread.
    t = null;
  }

  private String carregarStatus() {
    // Reloads the saved setup on every call, so the loop sees any status saved since the last
    // check.
    SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(this);
    if (solObj.getSolicitacao() != null && solObj.getSolicitacao().getStatusSolicitacao() != null) {
      return solObj.getSolicitacao().getStatusSolicitacao().getStatus();
    }
    return null;
  }

  private Notification createNotification(final String textNotification, final boolean flag, final boolean setColor) {
    // Começar o app
    Intent notificationIntent = new Intent(this, MainPassageiroActivity.class);
    notificationIntent.putExtra(MessageController.CHAMAR_LOGIN, true);
    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    // The small icon depends on the app type: a car for executive taxi, a motorcycle for moto
    // taxi, and a taxi otherwise.
    int smallIcon = Util.isTaxiExecutivo(this)?R.drawable.ic_carro_white_24:Util.isMotoTaxi(this)?R.drawable.ic_moto_machine_white_24:R.drawable.ic_taxi_white_24;

    // Request code 0 combined with FLAG_UPDATE_CURRENT means each rebuild updates the extras of
    // the same PendingIntent rather than creating a new one.
    PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "MCH_SOLICITACAO_STATUS_CHANNEL_ID")
            .setSmallIcon(smallIcon).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
            .setContentTitle(getString(R.string.app_name))
            .setAutoCancel(false).setContentIntent(intent)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(textNotification)).setContentText(textNotification)
            .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE).setOngoing(true);

    // flag selects an audible alert with vibration and private visibility. Otherwise the
    // notification is silent, which is how onCreate first posts it.
    if (flag) {
      builder.setSilent(false);
      if (setColor) {
        // setColor only adds the horn sound from the raw resource. It sets no color.
        builder.setSound(Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.machine_motor_horn));
      }
      builder.setVisibility(Notification.VISIBILITY_PRIVATE);
      // Android reads this pattern as alternating wait and vibrate durations in milliseconds,
      // starting with a 100 ms wait.
      long[] pattern = { 100, 200, 300, 400, 500, 400, 300, 200, 400 };
      builder.setVibrate(pattern);
    }
    else {
      builder.setSilent(true);
    }
    return builder.build();
  }

  public void updateNotification(final String title, final boolean flag, final boolean setColor) {
    // Atualiza a notificação
    final android.app.NotificationManager notificationManager = (android.app.NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
    // Reusing POLLING_SERVICE_ID replaces the foreground notification instead of adding a second
    // one.
    notificationManager.notify(POLLING_SERVICE_ID, createNotification(title, flag, setColor));
  }

}
