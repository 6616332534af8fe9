/*
 * A base Android service that runs the subclass's run loop on a thread of its own and coordinates
 * shutdown through the stop and keepRunning flags. The loop only begins when startService is
 * called, which replaces any live thread. stopService ends the loop by setting stop and
 * interrupting the thread.
 */
package br.com.zalmetro.passenger.drivermachine.obj.GCM;

import android.app.Service;
import android.content.Intent;

import br.com.zalmetro.passenger.drivermachine.obj.enumerator.AppTypeEnum;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;

import java.io.Serializable;

public abstract class PollingService extends Service implements Runnable, ICallback {

  public static final int  TIME_WAITING_UNTIL_NEXT_POLLING_SECONDS   = 10;

  protected AppTypeEnum appType;
  protected boolean stop = false;
  protected boolean keepRunning = false;
  protected Thread t = null;

  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    // START_STICKY asks the system to recreate the service after it is killed. The polling thread
    // itself is started only through startService.
    return START_STICKY;
  }

  public void stopService() {
    stop = true;
    keepRunning = false;
    if (t != null && t.isAlive()) {
      t.interrupt();
    }
  }

  public void startService(final AppTypeEnum appType) {
    this.appType = appType;
    if (!stop && t != null && t.isAlive()) {
      CrashUtil.logException(new Exception("Polling service sendo iniciado novamente"));
      keepRunning = true;
      t.interrupt();
    }
    try {
    stop = false;
    keepRunning = false;
    t = new Thread(this);
    t.start();
    }
    catch (Throwable throwable) {
    CrashUtil.logException(throwable);
    }
  }

  @Override
  public void callback(final String actionName, final Serializable obj) {
    // Repassando a atualização para o MessageController
    if (obj != null) {
      // Null results are dropped here, whereas the ride-details executor forwards them.
      MessageController.getInstance(this).notificationFromPollingArrived(obj);
    }

  }

  public boolean isActive() {
    // Returns true even before any startService call, because stop starts out false.
    return !stop;
  }

}
