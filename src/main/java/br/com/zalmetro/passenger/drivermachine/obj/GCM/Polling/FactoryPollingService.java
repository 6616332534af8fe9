/*
 * A lazily built singleton that supplies the polling executor. Each getService call returns a new
 * passenger ride-details executor, whose base constructor loads the saved settings from the given
 * context.
 */
package br.com.zalmetro.passenger.drivermachine.obj.GCM.Polling;

import android.content.Context;

public class FactoryPollingService {

  private static FactoryPollingService instance = null;

  private FactoryPollingService() {
  }

  public static FactoryPollingService getInstance() {
    if (instance == null) {
      instance = new FactoryPollingService();
    }
    return instance;
  }

  public ServiceExecutor getService(Context c) {
    return getServicePassageiro(c);
  }

  private ServiceExecutor getServicePassageiro(Context c) {
    ServiceExecutor se = new SE_DetalhesCorridaPassageiro(c);
    return se;
  }
}
